/*
 * Envelope whose Data is a StoryV3 array, hiding the base field.
 */
package com.jalnerix.entity;

public class GetStoryInfoResult extends AjaxResultBase {
  public StoryV3[] Data;
}
