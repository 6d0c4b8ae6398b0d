/*
 * Rewrites request URLs so one system property can redirect every named server at once.
 */
package com.jalnerix.api;

/**
 * Points the named servers at another address: the system property "mobok.server" (for example
 * "http://127.0.0.1:8080") takes the place of each named URL's scheme and host, and the path
 * stays. Unset, the named URLs stay as they are.
 */
public final class ServerAddress {

    public static String of(String url) {
        String server = System.getProperty("mobok.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The anchored pattern swaps only the leading scheme and host. For example, a URL with
        // path /a.jpg becomes the property value followed by /a.jpg.
        return url.replaceFirst("^https?://[^/]+", server);
    }
}
