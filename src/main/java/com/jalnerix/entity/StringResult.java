/*
 * Adds one String payload, Data, to what AjaxResultBase holds.
 */
package com.jalnerix.entity;

public class StringResult extends AjaxResultBase {
    public String Data;
}
