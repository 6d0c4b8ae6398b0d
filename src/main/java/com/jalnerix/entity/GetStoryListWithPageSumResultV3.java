/*
 * Envelope typing Data as StoryListWithPageSumV3, hiding the inherited Object Data.
 */
package com.jalnerix.entity;

public class GetStoryListWithPageSumResultV3 extends AjaxResultBase{
    public StoryListWithPageSumV3 Data;
}
