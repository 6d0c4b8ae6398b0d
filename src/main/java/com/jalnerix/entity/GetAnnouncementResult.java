/*
 * Envelope whose Data field hides the base one with an Announcement array.
 */
package com.jalnerix.entity;

public class GetAnnouncementResult extends AjaxResultBase {
    public Announcement[] Data;
}
