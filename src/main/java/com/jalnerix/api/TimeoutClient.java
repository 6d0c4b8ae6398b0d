package com.jalnerix.api;

/**
 * A client whose constructor applies one timeout value before any request is made.
 */
public class TimeoutClient extends org.c.e.a.k {

    /**
     * The same timeoutMillis goes to both setters on either recognised type; any other type is
     * left as it was.
     */
    public TimeoutClient(int timeoutMillis) {
        // set timeout

        if (this.a() instanceof org.c.c.a.p) {
            org.c.c.a.p clientHttpRequestFactory = (org.c.c.a.p) this.a();

            clientHttpRequestFactory.a(timeoutMillis);
            clientHttpRequestFactory.b(timeoutMillis);
        } else if (this.a() instanceof org.c.c.a.k) {
            org.c.c.a.k clientHttpRequestFactory = (org.c.c.a.k) this.a();
            clientHttpRequestFactory.b(timeoutMillis);
            clientHttpRequestFactory.a(timeoutMillis);
        }

        // add message converter
        this.c().add(new org.c.c.b.b.a_2());
    }
}
