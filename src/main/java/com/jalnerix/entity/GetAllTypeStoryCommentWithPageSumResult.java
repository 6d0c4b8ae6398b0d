/*
 * Envelope whose Data hides the base field with a GetAllTypeStoryCommentWithPageSum.
 */
package com.jalnerix.entity;

public class GetAllTypeStoryCommentWithPageSumResult extends AjaxResultBase{
    public GetAllTypeStoryCommentWithPageSum Data;
}
