/*
 * Envelope typing Data as GetCompliationsWithPageSum, hiding the base class field.
 */
package com.jalnerix.entity;

public class GetCompliationsResult extends AjaxResultBase{
    public GetCompliationsWithPageSum Data;
}
