package com.jalnerix.api;

import android.content.Context;

import com.jalnerix.entity.GetStoryState;
import com.jalnerix.entity.GetUpdateStoryVersion;
import com.jalnerix.entity.StringResult;

import java.util.HashMap;
import java.util.Map;

import org.c.c.b_2;

/**
 * Each instance builds its own client, so converters added here affect no other API object.
 */
public final class PackageApiImpl implements PackageApi {

    private org.c.e.a.k client;
    private String baseUrl;

    public PackageApiImpl(Context context) {
        // A different host from AnnouncementApiImpl, so each class keeps its own base address.
        baseUrl = "https://story-api.example";
        client = new org.c.e.a.k();

        // add form converter
        client.c().add(new FormMessageConverter());

        // add message converter
        client.c().add(new org.c.c.b.b.a_2());
    }

    @Override
    public GetUpdateStoryVersion fetchPackageInfo(org.c.d.g<String, Object> params, int storyId) {
        // The parameter map becomes the request body; the story id travels only in the path.
        b_2<org.c.d.g<String, Object>> requestHttpEntity = new b_2<>(params);

        Map<String, Object> urlVars = new HashMap<>();
        // The key must match the {storyIndex} placeholder, e.g. storyId 42 gives
        // ".../v6/j/stories/42/package/info".
        urlVars.put("storyIndex", storyId);

        return client.a(
                baseUrl + "/v6/j/stories/{storyIndex}/package/info",
                org.c.c.f.POST, requestHttpEntity,
                GetUpdateStoryVersion.class, urlVars
        ).b();
    }

    @Override
    public StringResult uploadAvatar(org.c.d.g<String, Object> params) {
        b_2<org.c.d.g<String, Object>> requestHttpEntity = new b_2<>(params);

        return client.a(
                baseUrl + "/v1/j/account/avatar",
                org.c.c.f.POST, requestHttpEntity,
                StringResult.class
        ).b();
    }

    @Override
    public GetStoryState publishPackage(org.c.d.g<String, Object> params) {
        b_2<org.c.d.g<String, Object>> requestHttpEntity = new b_2<>(params);

        return client.a(
                baseUrl + "/v6/j/stories/package/publish",
                org.c.c.f.POST, requestHttpEntity,
                GetStoryState.class
        ).b();
    }

}
