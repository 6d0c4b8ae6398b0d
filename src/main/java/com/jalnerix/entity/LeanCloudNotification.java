/*
 * One stored notification: LeanCloudData payload, ids, timestamps, inbox type and message id.
 */
package com.jalnerix.entity;

public class LeanCloudNotification {

    public LeanCloudData data;
    public String objectId;
    public String updatedAt;
    public String createdAt;

    public String inboxType;
    public int messageId;
}
