/*
 * One page of Comment entries plus its PageSum counter.
 */
package com.jalnerix.entity;

public class GetStoryCommentWithPageSum {
    public Comment[] Comments;
    public int PageSum;
}
