/*
 * Sends each logged event as a POST body to a fixed path under a base address, attaching three
 * identity headers taken from a map that setHeader fills. The server's JSON reply is returned as
 * an AjaxResultBase.
 */
package com.jalnerix.api;

import android.content.Context;

import com.jalnerix.entity.AjaxResultBase;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class HttpEventApi implements EventApi {

    private RestTemplate httpClient;

    private HashMap<String, String> headers;

    private String baseUrl;

    public HttpEventApi(Context context) {
        this.httpClient = new RestTemplate();
        this.headers = new HashMap<String, String>();
        this.baseUrl = ServerAddress.of("http://api.example");
        // These converters are appended after RestTemplate's defaults, which are consulted first
        // in list order.
        this.httpClient.getMessageConverters().add(new StringHttpMessageConverter());
        this.httpClient.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    }

    @Override
    public void setHeader(String name, String value) {
        this.headers.put(name, value);
    }

    @Override
    public AjaxResultBase logEvent(String event) {
        // Only these three names are forwarded; other names passed to setHeader are stored but
        // never sent.
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("x-nickname", this.headers.get("x-nickname"));
        requestHeaders.set("x-installationid", this.headers.get("x-installationid"));
        requestHeaders.set("x-devicetype", this.headers.get("x-devicetype"));

        HttpEntity<String> requestEntity = new HttpEntity<String>(event, requestHeaders);

        // Under RestTemplate's default error handler, exchange throws on a 4xx or 5xx reply, so a
        // result is returned only on success.
        return this.httpClient.exchange(this.baseUrl.concat("/v5/j/log/event"), HttpMethod.POST, requestEntity, AjaxResultBase.class).getBody();
    }

}
