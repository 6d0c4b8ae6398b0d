/*
 * Envelope whose Data is a StoryTypeTag array, hiding the base field.
 */
package com.jalnerix.entity;

public class GetStoryTypeTagResult extends AjaxResultBase {
  public StoryTypeTag[] Data;
}
