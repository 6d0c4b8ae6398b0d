/*
 * Posts multi-value maps to the story server for package info, avatar upload and package
 * publishing, decoding each JSON reply into the matching result type. The constructor builds one
 * RestTemplate with the base address and converters, and all three calls share it. Each call wraps
 * its map as the request body and returns only the response body.
 */
package com.jalnerix.api;

import android.content.Context;

import com.jalnerix.entity.GetStoryState;
import com.jalnerix.entity.GetUpdateStoryVersion;
import com.jalnerix.entity.StringResult;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class PackageApiImpl implements PackageApi {

    private RestTemplate client;
    private String baseUrl;

    public PackageApiImpl(Context context) {
        baseUrl = ServerAddress.of("https://story-api.example");
        client = new RestTemplate();

        // add form converter
        client.getMessageConverters().add(new FormHttpConverter());

        // add message converter
        client.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    }

    @Override
    public GetUpdateStoryVersion fetchPackageInfo(MultiValueMap<String, Object> params, int storyId) {
        // No headers are set, so the content type comes from whichever converter accepts the map
        // body.
        HttpEntity<MultiValueMap<String, Object>> requestHttpEntity = new HttpEntity<>(params);

        Map<String, Object> urlVars = new HashMap<>();
        // The key must match the {storyIndex} placeholder in the address; a storyId of 42 expands
        // it to /v6/j/stories/42/package/info.
        urlVars.put("storyIndex", storyId);

        return client.exchange(
                baseUrl + "/v6/j/stories/{storyIndex}/package/info",
                HttpMethod.POST, requestHttpEntity,
                GetUpdateStoryVersion.class, urlVars
        ).getBody();
    }

    @Override
    public StringResult uploadAvatar(MultiValueMap<String, Object> params) {
        HttpEntity<MultiValueMap<String, Object>> requestHttpEntity = new HttpEntity<>(params);

        // Same POST pattern as fetchPackageInfo but without path variables, so the params map
        // carries the whole request.
        return client.exchange(
                baseUrl + "/v1/j/account/avatar",
                HttpMethod.POST, requestHttpEntity,
                StringResult.class
        ).getBody();
    }

    @Override
    public GetStoryState publishPackage(MultiValueMap<String, Object> params) {
        HttpEntity<MultiValueMap<String, Object>> requestHttpEntity = new HttpEntity<>(params);

        return client.exchange(
                baseUrl + "/v6/j/stories/package/publish",
                HttpMethod.POST, requestHttpEntity,
                GetStoryState.class
        ).getBody();
    }

}
