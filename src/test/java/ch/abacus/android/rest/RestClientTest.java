/*
 * Exercises RestClient against local stub servers. One test fetches the issuer's OpenID discovery
 * document and reads back, through Robolectric's ShadowLog, the request line that
 * RestRequestInterceptor logs and the formatted response that RestClient logs. The other expects a
 * plain http URI to be refused with a SecurityException. Only the first test starts the stubs, and
 * it stops them in finally so a failed assertion leaves no server running.
 */
package ch.abacus.android.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Log;

import ch.abacus.android.rest.rest.RestClient;
import ch.abacus.android.rest.rest.request.RestRequestInterceptor;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StubServers;

/**
 * RestClient logs requests and responses through its interceptors and refuses plain http.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// the JDK's TLS (which trusts the stand-in's certificate via javax.net.ssl.trustStore), not Conscrypt's
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RestClientTest {

    @Test
    public void requestAndResponseAreLogged() {
        StubServers.start();
        try {
            // ShadowLog records a tag's messages only at or above the level made loggable for it,
            // so both tags are raised to DEBUG.
            ShadowLog.setLoggable(RestRequestInterceptor.class.getSimpleName(), Log.DEBUG);
            ShadowLog.setLoggable(RestClient.class.getSimpleName(), Log.DEBUG);
            URI uri = URI.create(StubServers.getIssuerUrl() + "/.well-known/openid-configuration");

            String body = new RestClient().getForObject(uri, String.class);

            // the logged body is still handed on
            assertTrue(body.contains("\"token_endpoint\""));
            List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag(RestRequestInterceptor.class.getSimpleName());
            // Only the first entry under each tag is checked, so this GET must be the first
            // request logged in the test.
            assertEquals("REST request: GET " + uri, requests.get(0).msg);
            String response = ShadowLog.getLogsForTag(RestClient.class.getSimpleName()).get(0).msg;
            // The response is logged pretty-printed with two-space indents and a newline after the
            // opening brace, not as the body was received.
            assertTrue(response, response.startsWith("REST response: GET " + uri + " -> 200 {\n"));
            assertTrue(response, response.contains("  \"issuer\" : \"" + StubServers.getIssuerUrl() + "\""));
        } finally {
            StubServers.stop();
        }
    }

    @Test
    public void plainHttpIsRefused() {
        try {
            // No server runs for this test, so it passes only if the scheme is refused with this
            // exact message.
            new RestClient().getForObject(URI.create("http://127.0.0.1:9/"), String.class);
            fail();
        } catch (SecurityException e) {
            assertEquals("Connection using the protocol http is prohibited", e.getMessage());
        }
    }
}
