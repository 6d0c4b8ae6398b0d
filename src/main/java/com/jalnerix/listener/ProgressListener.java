package com.jalnerix.listener;

/**
 * Two overloads: one is called when a chapter of a story ends its download, the other passes the
 * bytes downloaded so far and a done flag.
 */
public interface ProgressListener {
    public void onProgress(int storyIndex, int chapterIndex);
    public void onProgress(int storyIndex, int chapterIndex, long downloaded, boolean done);
}
