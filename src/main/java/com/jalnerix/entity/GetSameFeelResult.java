/*
 * Envelope carrying one int in Data, which hides the base field.
 */
package com.jalnerix.entity;

public class GetSameFeelResult extends AjaxResultBase {
    public int Data;
}
