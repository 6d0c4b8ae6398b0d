/*
 * A page of StoryV3 Stories with PageSum and a SpecialEdition called Compliation.
 */
package com.jalnerix.entity;

public class GetCompliationStoryWithPageSum {
    public StoryV3[] Stories;
    public int PageSum;

    public SpecialEdition Compliation;
}
