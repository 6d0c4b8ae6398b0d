/*
 * Envelope typing Data as UpdateStoryVersionResult, hiding the inherited Object field.
 */
package com.jalnerix.entity;

public class GetUpdateStoryVersion extends AjaxResultBase{
    public UpdateStoryVersionResult Data;
}
