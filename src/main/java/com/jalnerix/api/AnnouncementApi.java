/*
 * Declares one call that returns the announcement result as a GetAnnouncementResult.
 */
package com.jalnerix.api;

import com.jalnerix.entity.GetAnnouncementResult;

public interface AnnouncementApi {

    GetAnnouncementResult getAnnouncement();

}
