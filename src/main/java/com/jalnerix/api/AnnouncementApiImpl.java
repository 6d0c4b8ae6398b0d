/*
 * Fetches the announcement document with a plain GET and decodes its JSON body into
 * GetAnnouncementResult. The constructor sets the base address and the RestTemplate once, and
 * every later getAnnouncement call reuses both.
 */
package com.jalnerix.api;

import android.content.Context;

import com.jalnerix.entity.GetAnnouncementResult;

import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class AnnouncementApiImpl implements AnnouncementApi {

    private RestTemplate client;
    private String baseUrl;

    public AnnouncementApiImpl(Context context) {
        // init client
        baseUrl = ServerAddress.of("https://v3.app-data.example");
        client = new RestTemplate();

        // add message converter
        client.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    }

    @Override
    public GetAnnouncementResult getAnnouncement() {
        // A 4xx or 5xx status makes RestTemplate's default error handler throw instead of
        // returning, and an empty body comes back as null.
        return client.exchange(
                baseUrl + "/games.json",
                HttpMethod.GET, null,
                GetAnnouncementResult.class
        ).getBody();
    }

}
