/*
 * One page of ShortStory entries plus its PageSum counter.
 */
package com.jalnerix.entity;

public class GetShortStoryList {
    public ShortStory[] Stories;
    public int PageSum;
}
