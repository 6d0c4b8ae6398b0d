/*
 * Groups a LocalEditStory and a StoryV3 into one list entry; both fields start null.
 */
package com.jalnerix.entity;

public class MyStoryItem {
    public LocalEditStory LocalStory;    // 本地创作的故事
    public StoryV3 Story;            // 已发布的故事
}
