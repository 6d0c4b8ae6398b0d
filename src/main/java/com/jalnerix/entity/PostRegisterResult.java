/*
 * Extends AjaxResultBase with a TokenAndAvatarUrl object as its Data payload.
 */
package com.jalnerix.entity;

public class PostRegisterResult extends AjaxResultBase {
    public TokenAndAvatarUrl Data;            // 注册信息
}
