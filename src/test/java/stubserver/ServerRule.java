/*
 * A JUnit rule that owns one StubServer per test, publishes its base URL in the mobok.server
 * system property, and lets a test stop the server early; after then only clears the property.
 */
package stubserver;

import org.junit.rules.ExternalResource;

/**
 * Starts the replacement server on a free port before each test, points the app at it through
 * the mobok.server setting, and stops it afterwards.
 */
public class ServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Exception {
        // A new server is started for every test, so state changed by one test never reaches the
        // next.
        server = StubServer.start(0);
        System.setProperty("mobok.server", server.baseUrl());
    }

    @Override
    protected void after() {
        stop();
        // The property is cleared after each test, so code run later without this rule does not
        // point at a server that is already gone.
        System.clearProperty("mobok.server");
    }

    /** Takes the server away in the middle of a test, as a lost connection does. */
    public void stop() {
        // The null check lets stop run twice, once from a test and again from after, while
        // stopping the server only once.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Only valid while the server runs; after stop, server is null and this throws
     * NullPointerException.
     */
    public String baseUrl() {
        return server.baseUrl();
    }
}
