/*
 * Envelope typing Data as GetShortStoryList, hiding the inherited Object field.
 */
package com.jalnerix.entity;

public class GetShortStoryListResult extends AjaxResultBase{
    public GetShortStoryList Data;
}
