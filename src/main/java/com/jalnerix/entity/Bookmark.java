/*
 * Reading position by chapter and paragraph index, with rating, completion flags and read time.
 */
package com.jalnerix.entity;

public class Bookmark {
    public int chapterIndex;
    public int paragraphIndex;
    public boolean rated;
    public int rateValue;
    public boolean finished;
    public boolean finishedBefore;
    public long readTime;

    public Bookmark() {}

    /**
     * Copies each argument into its same-named field; the empty constructor instead leaves all of
     * them at 0 or false.
     */
    public Bookmark(int chapterIndex, int paragraphIndex, boolean rated, int rateValue,
                    boolean finished, boolean finishedBefore, long readTime) {
        this.chapterIndex = chapterIndex;
        this.paragraphIndex = paragraphIndex;
        this.rated = rated;
        this.rateValue = rateValue;
        this.finished = finished;
        this.readTime = readTime;
        this.finishedBefore = finishedBefore;
    }
}
