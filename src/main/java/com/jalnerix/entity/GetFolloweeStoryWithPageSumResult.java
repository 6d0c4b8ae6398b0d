/*
 * Envelope typing Data as GetFolloweeStoryWithPageSum, hiding the inherited Object field.
 */
package com.jalnerix.entity;

public class GetFolloweeStoryWithPageSumResult extends AjaxResultBase{
    public GetFolloweeStoryWithPageSum Data;
}
