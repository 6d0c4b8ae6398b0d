/*
 * Envelope typing Data as GetStoryCommentWithPageSum, hiding the inherited Object Data.
 */
package com.jalnerix.entity;

public class GetStoryCommentWithPageSumResult extends AjaxResultBase{
    public GetStoryCommentWithPageSum Data;
}
