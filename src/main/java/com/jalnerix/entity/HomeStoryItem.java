/*
 * List row: a tag-header flag, SectorType defaulting to 0, two StoryV3 slots and search strings.
 */
package com.jalnerix.entity;

import java.util.List;

public class HomeStoryItem {
    public boolean IsTagHeader;

    public int SectorType = 0;
    public StoryV3 PrimaryStory;
    public StoryV3 SecondaryStory;
    public List<String> searchList;
}
