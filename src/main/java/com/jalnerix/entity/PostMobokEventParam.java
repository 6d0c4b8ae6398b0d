/*
 * Groups an array of PostBarrageSwitchEvent records under one data field.
 */
package com.jalnerix.entity;

public class PostMobokEventParam {
    public PostBarrageSwitchEvent[] data;           // 事件&状态集合
}
