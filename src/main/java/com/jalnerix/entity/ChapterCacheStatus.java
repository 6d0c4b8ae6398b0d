/*
 * Download state of one StoryV3 chapter: chapter index, cached and total sizes, version, and
 * downloading and completed flags.
 */
package com.jalnerix.entity;

public class ChapterCacheStatus {
    public StoryV3 Story;
    public int ChapterIndex;
    public long CachedSize;
    public long TotalSize;
    public boolean Downloading;
    public boolean Completed;

    public long Version;

    public ChapterCacheStatus() {

    }

    /**
     * Parameters come as Story, ChapterIndex, Version, TotalSize, CachedSize, not in declaration
     * order; callers must pass Version third and TotalSize before CachedSize.
     */
    public ChapterCacheStatus(StoryV3 Story, int ChapterIndex, long Version, long TotalSize, long CachedSize, boolean Downloading, boolean Completed) {
        this.Story = Story;
        this.ChapterIndex = ChapterIndex;
        this.TotalSize = TotalSize;
        this.CachedSize = CachedSize;
        this.Downloading = Downloading;
        this.Completed = Completed;
        this.Version = Version;
    }
}
