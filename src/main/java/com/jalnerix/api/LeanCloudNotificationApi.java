package com.jalnerix.api;

import android.content.Context;

import com.jalnerix.entity.GetLeanCloudNotifications;
import com.jalnerix.entity.GetUnreadNum;

import java.util.HashMap;

import org.c.c.b_2;
import org.c.c.c;
import org.c.c.f;
import org.c.c.b.b.a_2;
import org.c.e.a.k;

/**
 * 消息数据，未读数量
 * 
 */
public final class LeanCloudNotificationApi implements NotificationApi {

	private k client = new k();

	/** header */
	private HashMap<String, String> headers = new HashMap<>();

	private String baseUrl = "https://leancloud.cn/1.1";

	public LeanCloudNotificationApi(Context context) {
		this.client.c().add(new a_2());
	}

	/** 消息数据  */
	@Override
	public GetLeanCloudNotifications fetchNotifications(String username,
			int minId, int maxId) {

		c requestHeaders = new c();

		// Id and key must be set through setHeader first. A name never set is looked up as null.
		requestHeaders.c("X-AVOSCloud-Application-Id",
				headers.get("X-AVOSCloud-Application-Id"));
		requestHeaders.c("X-AVOSCloud-Application-Key",
				headers.get("X-AVOSCloud-Application-Key"));

		b_2<Object> entity = new b_2<Object>(requestHeaders);
		String url = baseUrl
				.concat("/subscribe/statuses?owner=\"{owner}\"&sinceId={sinceId}&maxId={maxId}");
		HashMap<String, Object> t = new HashMap<>();
		t.put("owner", username);
		t.put("maxId", maxId);
		// minId is sent as the sinceId parameter.
		t.put("sinceId", minId);
		return client.a(url, f.GET, entity,
				GetLeanCloudNotifications.class, t).b();
	}

	/** 未读消息数量 */
	@Override
	public GetUnreadNum fetchUnreadCount(String username) {
		c httpHeaders = new c();
		httpHeaders.c("X-AVOSCloud-Application-Id",
				headers.get("X-AVOSCloud-Application-Id"));
		httpHeaders.c("X-AVOSCloud-Application-Key",
				headers.get("X-AVOSCloud-Application-Key"));
		b_2<Object> requestEntity = new b_2<Object>(httpHeaders);
		String url = baseUrl
				.concat("/subscribe/statuses/count?owner=\"{owner}\"");
		HashMap<String, Object> t = new HashMap<>();
		t.put("owner", username);
		return client.a(url, f.GET, requestEntity,
				GetUnreadNum.class, t).b();
	}

	@Override
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public void setClient(k client) {
		// Replaces the whole client, including what the constructor added to it.
		this.client = client;
	}

}
