/*
 * Envelope holding an array of Category in a Data field that hides the base one.
 */
package com.jalnerix.entity;

public class GetCategoryListResult extends AjaxResultBase {
    public Category[] Data;
}
