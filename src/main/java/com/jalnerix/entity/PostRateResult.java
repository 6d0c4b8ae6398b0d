/*
 * Extends AjaxResultBase with a single integer as its Data payload.
 */
package com.jalnerix.entity;

public class PostRateResult extends AjaxResultBase {
    public int Data;            // 评价数目
}
