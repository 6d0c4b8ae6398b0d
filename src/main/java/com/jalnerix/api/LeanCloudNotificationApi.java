/*
 * Fetches a user's notification statuses and unread count over REST with Spring's RestTemplate,
 * and maps the JSON replies into entity classes through a Jackson converter. Both fetch methods
 * copy the application id and key, stored earlier through setHeader, into each request, so those
 * should be set before fetching. A client passed to setClient replaces the default one and does
 * not receive the converter that the constructor adds.
 */
package com.jalnerix.api;

import android.content.Context;

import com.jalnerix.entity.GetLeanCloudNotifications;
import com.jalnerix.entity.GetUnreadNum;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * 消息数据，未读数量
 * 
 */
public final class LeanCloudNotificationApi implements NotificationApi {

	private RestTemplate client = new RestTemplate();

	/** header */
	private HashMap<String, String> headers = new HashMap<>();

	private String baseUrl = ServerAddress.of("https://leancloud.cn/1.1");

	public LeanCloudNotificationApi(Context context) {
		// Adds JSON conversion to the default client so that reply bodies can be read as the
		// entity classes.
		this.client.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
	}

	/** 消息数据  */
	@Override
	public GetLeanCloudNotifications fetchNotifications(String username,
			int minId, int maxId) {

		HttpHeaders requestHeaders = new HttpHeaders();

		requestHeaders.set("X-AVOSCloud-Application-Id",
				headers.get("X-AVOSCloud-Application-Id"));
		requestHeaders.set("X-AVOSCloud-Application-Key",
				headers.get("X-AVOSCloud-Application-Key"));

		HttpEntity<Object> entity = new HttpEntity<Object>(requestHeaders);
		// Placeholders are filled by name from uriVariables, so the order of the puts doesn't
		// matter, and minId feeds sinceId. For example, user amy with minId 10 and maxId 20 gives
		// owner="amy"&sinceId=10&maxId=20, with the owner value wrapped in quotes.
		String url = baseUrl
				.concat("/subscribe/statuses?owner=\"{owner}\"&sinceId={sinceId}&maxId={maxId}");
		HashMap<String, Object> uriVariables = new HashMap<>();
		uriVariables.put("owner", username);
		uriVariables.put("maxId", maxId);
		uriVariables.put("sinceId", minId);
		// Under RestTemplate's default error handler, 4xx and 5xx replies throw instead of
		// returning a body.
		return client.exchange(url, HttpMethod.GET, entity,
				GetLeanCloudNotifications.class, uriVariables).getBody();
	}

	/** 未读消息数量 */
	@Override
	public GetUnreadNum fetchUnreadCount(String username) {
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.set("X-AVOSCloud-Application-Id",
				headers.get("X-AVOSCloud-Application-Id"));
		httpHeaders.set("X-AVOSCloud-Application-Key",
				headers.get("X-AVOSCloud-Application-Key"));
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
		// The owner is quoted the same way as in fetchNotifications.
		String url = baseUrl
				.concat("/subscribe/statuses/count?owner=\"{owner}\"");
		HashMap<String, Object> uriVariables = new HashMap<>();
		uriVariables.put("owner", username);
		return client.exchange(url, HttpMethod.GET, requestEntity,
				GetUnreadNum.class, uriVariables).getBody();
	}

	@Override
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public void setClient(RestTemplate client) {
		this.client = client;
	}

}
