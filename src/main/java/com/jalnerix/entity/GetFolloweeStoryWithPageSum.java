/*
 * A page of FolloweeStoryItem groups, each pairing an author with stories, plus PageSum.
 */
package com.jalnerix.entity;

public class GetFolloweeStoryWithPageSum {
    public FolloweeStoryItem[] Followees;
    public int PageSum;
}
