/*
 * A page of comments and hot comments, with page and comment totals.
 */
package com.jalnerix.entity;

public class GetAllTypeStoryCommentWithPageSum {
    public Comment[] Comments;
    public Comment[] HotComments;
    public int PageSum;
    public int CommentsCount;
}
