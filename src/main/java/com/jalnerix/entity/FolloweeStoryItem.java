/*
 * An Author paired with an array of StoryV3 Stories.
 */
package com.jalnerix.entity;

public class FolloweeStoryItem {
    public SimpleUser Author;
    public StoryV3[] Stories;
}
