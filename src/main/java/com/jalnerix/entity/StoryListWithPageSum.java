/*
 * Holds one page of Story results together with the total page count.
 */
package com.jalnerix.entity;

public class StoryListWithPageSum {
    public Story[] Stories;                 // 故事集合
    public int PageSum;                     // 页码总数
}
