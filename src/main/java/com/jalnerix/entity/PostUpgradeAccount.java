/*
 * Extends AjaxResultBase with an UpgradeAccountResponse object as its Data payload.
 */
package com.jalnerix.entity;

public class PostUpgradeAccount extends AjaxResultBase {
    public UpgradeAccountResponse Data;           //响应数据
}
