/*
 * Envelope typing Data as GetCompliationStoryWithPageSum, hiding the inherited Object field.
 */
package com.jalnerix.entity;

public class GetCompliationStoryResult extends AjaxResultBase{
    public GetCompliationStoryWithPageSum Data;
}
