/*
 * Groups a Comment with an ImageView and a TextView so the three can be passed around as one
 * object.
 */
package com.jalnerix.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class CommentAgreeBinder {
    public Comment comment;
    public ImageView imageView;
    public TextView textView;

    public CommentAgreeBinder(Comment comment, ImageView imageView, TextView textView) {
        this.comment = comment;
        this.imageView = imageView;
        this.textView = textView;
    }
}
