/*
 * Holds one page of Story results, the page total and the overall match count.
 */
package com.jalnerix.entity;

public class StoryListWithPageSumAndMatchCount {
    public Story[] Stories;                 // 故事集合
    public int PageSum;                     // 页码总数
    public int MatchCount;                  // 匹配结果数量
}
