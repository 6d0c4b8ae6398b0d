/*
 * Envelope typing Data as RequestStoryIndex, hiding the inherited Object field.
 */
package com.jalnerix.entity;

public class GetRequestStoryIndex extends AjaxResultBase{
    public RequestStoryIndex Data;
}
