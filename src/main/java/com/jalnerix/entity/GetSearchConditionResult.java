/*
 * Envelope typing Data as SearchCondition, hiding the inherited Object field.
 */
package com.jalnerix.entity;

public class GetSearchConditionResult extends AjaxResultBase {
    public SearchCondition Data;
}
