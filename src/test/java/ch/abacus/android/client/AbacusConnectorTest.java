/*
 * Checks the directory client against a local DirectoryStub seeded with one client entry and one
 * app configuration, using the request paths the stub records. setUp points the directory URL
 * system property at the stub, builds the connector and turns off SSL enforcement for the stub's
 * address; tearDown clears the property and stops the stub. The failover test runs the same lookup
 * through Failover.callWithFailover over lists of unreachable and live addresses.
 */
package ch.abacus.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.auth.client.Settings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.springframework.web.client.HttpClientErrorException;

import java.net.URI;
import java.util.List;

import stubs.server.DirectoryStub;

/**
 * The directory client against the directory replacement on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbacusConnectorTest {

    private DirectoryStub directory;
    private AbacusConnector connector;

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Before
    public void setUp() throws Exception {
        // The entry's config reference and the stored config share tag t1, which the cache check
        // in the first test relies on.
        directory = new DirectoryStub(
                ImmutableMap.of("A1 2", json("{client: 'A1 2', description: 'Test AG', appConfigs: {mobile: ["
                        + "{description: 'Main', primary: true, uniqueId: 'cfg/1', tag: 't1'}]}}")),
                ImmutableMap.of("cfg/1", json("{tag: 't1', theme: 'dark'}")));
        System.setProperty(Configuration.DIRECTORY_URL_PROPERTY, directory.getBaseUrl());
        connector = new AbacusConnector();
        Settings settings = new Settings();
        // The stub's base URL is plain http, so SSL enforcement is turned off for this rest
        // client.
        settings.enforceSsl = false;
        connector.getRestClient().applySettings(settings);
    }

    @After
    public void tearDown() {
        System.clearProperty(Configuration.DIRECTORY_URL_PROPERTY);
        directory.stop();
    }

    @Test
    public void readsClientEntryAndAppConfigs() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        DirectoryClientResponse entry = connector.getClientEntry(context, Configuration.Environment.PROD, "A1 2");
        assertEquals("Test AG", entry.description);
        // The space in the client id is sent as '+' in the path.
        assertEquals("/directory/v1/clients/A1+2", directory.getRequests().get(0));

        List<DirectoryClientResponse.AppConfigRef> refs = entry.appConfigs.get("mobile");
        URI base = URI.create(directory.getBaseUrl());
        AccountConfig config = connector.getAccountConfig(base, refs, null);
        assertEquals("dark", config.getActiveAppConfiguration().get("theme").getAsString());
        // The slash in uniqueId is encoded as %2F so the id stays a single path segment.
        assertEquals("/directory/v1/appConfigs/cfg%2F1", directory.getRequests().get(1));
        // a cached config with the same tag is not fetched again
        connector.getAccountConfig(base, refs, config);
        // The count stays at two because the passed-in config has the same tag, so no third
        // request is made.
        assertEquals(2, directory.getRequests().size());

        try {
            connector.getClientEntry(context, Configuration.Environment.PROD, "ZZZZZ");
            fail();
        } catch (HttpClientErrorException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such entry"));
        }
    }

    @Test
    public void failoverTriesEachAddressAndReportsTheLastFailure() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Nothing is expected to listen on port 1 here, so every call to this address fails.
        String dead = "http://127.0.0.1:1/directory/v1/";
        // The dead address is tried first and fails, the live one answers, and the trailing dead
        // one is never reached.
        DirectoryClientResponse entry = Failover.callWithFailover(context, ImmutableList.of(dead, directory.getBaseUrl(), dead),
                uri -> connector.getClientEntry(uri, "A1 2"));
        assertEquals("Test AG", entry.description);

        try {
            Failover.callWithFailover(context, ImmutableList.of(dead, dead), uri -> connector.getClientEntry(uri, "A1 2"));
            fail();
        } catch (Exception e) {
            // Both addresses fail; the exception thrown is the last failure with the earlier one
            // attached as its single suppressed exception.
            assertEquals(1, e.getSuppressed().length);
        }
    }
}
