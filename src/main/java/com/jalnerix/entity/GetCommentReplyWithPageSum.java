/*
 * One page of CommentReply entries together with its PageSum counter.
 */
package com.jalnerix.entity;

public class GetCommentReplyWithPageSum {
    public CommentReply[] Replies;
    public int PageSum;
}
