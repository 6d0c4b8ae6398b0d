/*
 * User entry with profile text and follower and story counts.
 */
package com.jalnerix.entity;

public class Followee {
    public SimpleUser User;
    public String Profile;

    public int FollowerCount;
    public int StoryCount;
}
