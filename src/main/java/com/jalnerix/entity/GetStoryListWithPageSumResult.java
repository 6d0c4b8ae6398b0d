/*
 * Envelope typing Data as StoryListWithPageSum, hiding the inherited Object Data.
 */
package com.jalnerix.entity;

public class GetStoryListWithPageSumResult extends AjaxResultBase {
  public StoryListWithPageSum Data;
}
