/*
 * Envelope whose Data is a FavoriteStory array, hiding the base field.
 */
package com.jalnerix.entity;

public class GetFavoriteStoryListResult extends AjaxResultBase {
  public FavoriteStory[] Data;
}
