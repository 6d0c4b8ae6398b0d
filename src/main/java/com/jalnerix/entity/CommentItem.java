/*
 * Row model for a comment list: a comment, a reply, a header, a more-replies marker or a
 * write-comment row, told apart by its boolean flags.
 */
package com.jalnerix.entity;

public class CommentItem {
    public boolean IsReply = false;

    public Comment UserComment;
    public CommentReply UserReply;
    public boolean IsHotHeader;
    public boolean IsNewHeader;

    public boolean IsMoreReply;
    public int MoreNum;
    public boolean IsEnd;
    public boolean IsHighLight = false;
    public boolean IsWriteCommentView = false;
    public String CommentId;

    public CommentItem() {

    }

    /**
     * Arguments start with the two header flags and end with CommentId; IsHighLight and
     * IsWriteCommentView are not set here and stay false.
     */
    public CommentItem(boolean IsHotHeader, boolean IsNewHeader, boolean IsReply, boolean IsMoreReply, Comment UserComment, CommentReply UserReply, int MoreNum, boolean IsEnd, String commentId) {
        this.IsReply = IsReply;
        this.UserComment = UserComment;
        this.UserReply = UserReply;

        this.IsHotHeader = IsHotHeader;
        this.IsNewHeader = IsNewHeader;
        this.IsMoreReply = IsMoreReply;
        this.MoreNum = MoreNum;
        this.IsEnd = IsEnd;
        this.CommentId = commentId;
    }
}
