/*
 * Pairs a long size with an all-chapters flag, 0 and false until set.
 */
package com.jalnerix.entity;

public class StoryCacheStatus {
    public long CachedSize;                 // 已缓存的大小
    public boolean AllChapterCached;        // 是否已缓存所有章节
}
