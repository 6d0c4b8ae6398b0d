/*
 * Envelope typing Data as GetUserInfo, hiding the inherited Object field.
 */
package com.jalnerix.entity;

public class GetUserInfoResult extends AjaxResultBase{
    public GetUserInfo Data;
}
