/*
 * Generic reply envelope: Result flag, ErrorMsg text and an untyped Data payload.
 */
package com.jalnerix.entity;

public class AjaxResultBase {
    public boolean Result;
    public String ErrorMsg;
    public Object Data;
}
