/*
 * Envelope typing Data as SearchStoryWithPageSum, hiding the inherited Object field.
 */
package com.jalnerix.entity;

public class GetSearchStoryWithPageSumResult extends AjaxResultBase {
    public SearchStoryWithPageSum Data;
}
