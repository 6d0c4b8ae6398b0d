/*
 * Envelope whose Data is a SimpleChapter array, hiding the inherited Data.
 */
package com.jalnerix.entity;

public class GetChapterListResult extends AjaxResultBase {
    public SimpleChapter[] Data;
}
