/*
 * User entry with a read-all flag and a story count.
 */
package com.jalnerix.entity;

public class Follower {
    public SimpleUser User;
    public boolean IsHadReadAll;
    public int StoryCount;
}
