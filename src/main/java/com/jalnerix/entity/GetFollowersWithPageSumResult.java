/*
 * Envelope typing Data as GetFollowersWithPageSum, hiding the inherited Object Data.
 */
package com.jalnerix.entity;

public class GetFollowersWithPageSumResult extends AjaxResultBase{
    public GetFollowersWithPageSum Data;
}
