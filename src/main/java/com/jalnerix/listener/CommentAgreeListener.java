/*
 * Callback fired with a CommentAgreeBinder when a comment agree action happens.
 */
package com.jalnerix.listener;

import com.jalnerix.entity.CommentAgreeBinder;

public interface CommentAgreeListener {
    public void onAgree(CommentAgreeBinder agreeBinder);
}
