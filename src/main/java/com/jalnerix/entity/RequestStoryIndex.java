/*
 * Holds a story index and a chapter index, both 0 until set.
 */
package com.jalnerix.entity;

public class RequestStoryIndex {
    public int StoryIndex;
    public int ChapterIndex;
}
