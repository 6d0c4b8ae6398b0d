/*
 * Envelope with StoryListWithPageSum as Data, shadowing the inherited Object Data.
 */
package com.jalnerix.entity;

public class GetCategoryStoryListResult extends AjaxResultBase {
    public StoryListWithPageSum Data;
}
