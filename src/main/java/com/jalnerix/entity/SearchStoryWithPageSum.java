/*
 * JSON-mapped search page holding StoryV3 results, a page total, a match count and a StoryTypeTag,
 * with unknown keys ignored.
 */
package com.jalnerix.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class SearchStoryWithPageSum {
    public StoryV3[] Stories;
    public int PageSum;
    public int MatchCount;
    public StoryTypeTag Tag;
}
