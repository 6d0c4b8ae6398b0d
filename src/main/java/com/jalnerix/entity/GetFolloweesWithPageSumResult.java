/*
 * Envelope typing Data as GetFolloweesWithPageSum, hiding the inherited Object Data.
 */
package com.jalnerix.entity;

public class GetFolloweesWithPageSumResult extends AjaxResultBase{
    public GetFolloweesWithPageSum Data;
}
