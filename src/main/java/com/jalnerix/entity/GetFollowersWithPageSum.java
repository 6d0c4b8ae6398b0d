/*
 * One page of Follower entries plus its PageSum counter.
 */
package com.jalnerix.entity;

public class GetFollowersWithPageSum {
    public Follower[] Followers;
    public int PageSum;
}
