/*
 * Extends AjaxResultBase with a paged story list plus an overall match count as its Data.
 */
package com.jalnerix.entity;

public class SearchResult extends AjaxResultBase {
    public StoryListWithPageSumAndMatchCount Data;          // 数据
}
