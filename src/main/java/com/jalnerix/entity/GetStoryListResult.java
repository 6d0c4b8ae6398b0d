/*
 * Envelope whose Data is a Story array, hiding the base field.
 */
package com.jalnerix.entity;

public class GetStoryListResult extends AjaxResultBase {
  public Story[] Data;
}
