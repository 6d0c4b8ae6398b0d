/*
 * Action and Target ints, a LeanCloudWho, Content, TargetID and creation time.
 */
package com.jalnerix.entity;

public class LeanCloudData {
    public int Action;
    public int Target;

    public LeanCloudWho Who;
    public String Content;

    public String TargetID;
    public String CreatedAt;
}
