/*
 * Holds one page of StoryV3 results with the total page count.
 */
package com.jalnerix.entity;

public class StoryListWithPageSumV3 {
    public StoryV3[] Stories;                 // 故事集合
    public int PageSum;                     // 页码总数
}
