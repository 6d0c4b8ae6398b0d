/*
 * Extends AjaxResultBase with a TokenAndNickname object as its Data payload.
 */
package com.jalnerix.entity;

public class PostRegisterResultUM extends AjaxResultBase {
    public TokenAndNickname Data;            // 注册信息
}
