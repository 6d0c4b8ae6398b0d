package com.jalnerix.listener;

/**
 * Two overloads: one takes a position and total seconds, the other takes lengths, a time and a
 * done flag.
 */
public interface ProgressListener {
    public void onProgress(int currentPos, int totalSecs);
    public void onProgress(int totalLen, int downloadLen, long time, boolean done);
}
