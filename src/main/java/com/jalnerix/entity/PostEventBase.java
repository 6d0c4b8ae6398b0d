/*
 * Base payload with a single event name string, null until set.
 */
package com.jalnerix.entity;

public class PostEventBase {
    public String event;//事件
}
