package com.jalnerix.api;

import android.content.Context;

import com.jalnerix.entity.GetAnnouncementResult;

public final class AnnouncementApiImpl implements AnnouncementApi {

    private org.c.e.a.k client;
    private String baseUrl;

    /**
     * The context argument is accepted but not read here.
     */
    public AnnouncementApiImpl(Context context) {
        // init client
        baseUrl = "https://v3.app-data.example";
        client = new org.c.e.a.k();

        // add message converter
        client.c().add(new org.c.c.b.b.a_2());
    }

    @Override
    public GetAnnouncementResult getAnnouncement() {
        // A GET with a null entity, so no request body is sent.
        return client.a(
                baseUrl + "/games.json",
                org.c.c.f.GET, null,
                GetAnnouncementResult.class
        ).b();
    }

}
