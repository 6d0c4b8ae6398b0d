/*
 * Profile text with story, follower, followee, rating and new-follower counts.
 */
package com.jalnerix.entity;

public class GetUserInfo {
    public String Profile;

    public int StoryCount;
    public int FollowerCount;
    public int FolloweeCount;
    public int RateNiceCount;
    public int NewFollowerCount;
}
