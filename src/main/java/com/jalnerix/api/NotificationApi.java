/*
 * Contract for fetching a user's notifications and unread count, with request headers and the
 * RestTemplate client supplied from outside.
 */
package com.jalnerix.api;

import com.jalnerix.entity.GetLeanCloudNotifications;
import com.jalnerix.entity.GetUnreadNum;

import org.springframework.web.client.RestTemplate;

public interface NotificationApi {
	public GetLeanCloudNotifications fetchNotifications(String username,
			int minId, int maxId);

	public GetUnreadNum fetchUnreadCount(String username);

	public void setHeader(String name, String value);

	public void setClient(RestTemplate client);

}
