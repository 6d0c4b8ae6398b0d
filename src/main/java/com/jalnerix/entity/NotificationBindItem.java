/*
 * Binds a LeanCloudNotification to an integer item type. The no-argument constructor leaves type 0
 * and a null notification, while the other constructor sets both.
 */
package com.jalnerix.entity;

public class NotificationBindItem {
    public int ItemType;                                // 类型
    public LeanCloudNotification Notification;          // 对象

    public NotificationBindItem(){

    }

    public NotificationBindItem(int itemType, LeanCloudNotification notify){
        this.ItemType = itemType;
        this.Notification = notify;
    }
}
