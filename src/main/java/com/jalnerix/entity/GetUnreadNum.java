/*
 * Two int counters, total and unread, without the usual result envelope.
 */
package com.jalnerix.entity;

public class GetUnreadNum {
    public int total;
    public int unread;
}
