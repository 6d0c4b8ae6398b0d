package com.jalnerix.api;

import android.content.Context;

import com.jalnerix.entity.AjaxResultBase;

import java.util.HashMap;

import org.c.c.b_2;

public final class HttpEventApi implements EventApi {

    private org.c.e.a.k httpClient;

    private HashMap<String, String> headers;

    private String baseUrl;

    public HttpEventApi(Context context) {
        this.httpClient = new org.c.e.a.k();
        this.headers = new HashMap<String, String>();
        this.baseUrl = "http://api.example";
        this.httpClient.c().add(new org.c.c.b.i());
        this.httpClient.c().add(new org.c.c.b.b.a_2());
    }

    @Override
    public void setHeader(String name, String value) {
        this.headers.put(name, value);
    }

    @Override
    public AjaxResultBase logEvent(String event) {
        org.c.c.c headers = new org.c.c.c();
        headers.c("x-nickname", this.headers.get("x-nickname"));
        headers.c("x-installationid", this.headers.get("x-installationid"));
        headers.c("x-devicetype", this.headers.get("x-devicetype"));

        b_2<String> requestEntity = new b_2<String>(event, headers);

        // The raw event string is the POST body, sent to baseUrl plus "/v5/j/log/event".
        AjaxResultBase result = (AjaxResultBase) this.httpClient.a(this.baseUrl.concat("/v5/j/log/event"), org.c.c.f.POST, requestEntity, AjaxResultBase.class).b();
        return result;
    }

}
