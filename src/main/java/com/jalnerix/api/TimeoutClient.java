/*
 * Builds a RestTemplate whose connect and read timeouts both use the given milliseconds and which
 * can decode JSON replies.
 */
package com.jalnerix.api;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class TimeoutClient extends RestTemplate {

    public TimeoutClient(int timeoutMillis) {
        // set timeout

        if (this.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
            // Only these two factory types are configured, and any other factory the superclass
            // installed keeps its own timeouts. With 15000, connecting and each wait for data may
            // take up to 15 seconds, and 0 means no limit.
            SimpleClientHttpRequestFactory clientHttpRequestFactory = (SimpleClientHttpRequestFactory) this.getRequestFactory();

            clientHttpRequestFactory.setConnectTimeout(timeoutMillis);
            clientHttpRequestFactory.setReadTimeout(timeoutMillis);
        } else if (this.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
            HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = (HttpComponentsClientHttpRequestFactory) this.getRequestFactory();
            clientHttpRequestFactory.setReadTimeout(timeoutMillis);
            clientHttpRequestFactory.setConnectTimeout(timeoutMillis);
        }

        // add message converter
        this.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    }
}
