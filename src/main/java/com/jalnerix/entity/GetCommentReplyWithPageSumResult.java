/*
 * Envelope typing Data as GetCommentReplyWithPageSum; the base Object Data is hidden.
 */
package com.jalnerix.entity;

public class GetCommentReplyWithPageSumResult extends AjaxResultBase{
    public GetCommentReplyWithPageSum Data;
}
