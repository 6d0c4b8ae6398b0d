/*
 * Envelope whose Data is a Paragraph array, hiding the base field.
 */
package com.jalnerix.entity;

public class GetParagraphListResult extends AjaxResultBase {
    public Paragraph[] Data;
}
