package ch.abacus.android.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import ch.abacus.android.rest.rest.RestClient;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * L2: RestClient logs requests and responses through its interceptors and refuses plain http.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestClientTest {

    @Test
    public void plainHttpIsRefused() {
        try {
            new RestClient().getForObject(URI.create("http://127.0.0.1:9/"), String.class);
            fail();
        } catch (SecurityException e) {
            assertEquals("Connection using the protocol http is prohibited", e.getMessage());
        }
    }
}
