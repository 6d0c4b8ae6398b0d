/*
 * A batch of LeanCloudNotification records in results, with a boolean end marker.
 */
package com.jalnerix.entity;

public class GetLeanCloudNotifications {
    public LeanCloudNotification[] results;
    public boolean end;
}
