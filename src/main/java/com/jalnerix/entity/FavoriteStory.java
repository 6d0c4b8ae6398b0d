/*
 * Story subtype adding update information: consume time, new chapter count and latest chapter
 * title.
 */
package com.jalnerix.entity;

public class FavoriteStory extends Story{
    public FavoriteStory(){

    };

    public String UpdatedConsumeTime;
    public int UpdatedChaptersNum;
    public String LatestChapterTitle;

    /**
     * Copies thirteen base fields from story; the three fields declared here keep their defaults,
     * null and 0, until set.
     */
    public FavoriteStory(Story story) {

        super.Index = story.Index;
        super.Title = story.Title;
        super.CoverURL = story.CoverURL;
        super.Author = story.Author;
        super.Summary = story.Summary;
        super.Tags = story.Tags;
        super.ViewCount = story.ViewCount;
        super.BarrageCount = story.BarrageCount;
        super.ConsumeTime = story.ConsumeTime;
        super.UpdateTime = story.UpdateTime;
        super.Category = story.Category;
        super.IsOriginal = story.IsOriginal;
        super.IsFavorited = story.IsFavorited;
    }
}
