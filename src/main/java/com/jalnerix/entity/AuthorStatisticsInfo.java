/*
 * Author counts for stories, followers and ratings, plus profile text and a follow flag.
 */
package com.jalnerix.entity;

public class AuthorStatisticsInfo {
    public int StoryCount;
    public int FollowerCount;
    public int RateNiceCount;

    public String Profile;
    public boolean IsHadFollowed;
}
