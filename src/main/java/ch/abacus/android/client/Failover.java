package ch.abacus.android.client;

import android.content.Context;

import ch.abacus.android.message.NetworkConnectivityException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper for re-trying a failable operation against more than one address.
 */
public class Failover {


    private static final String TAG = Failover.class.getName();
    private static final boolean LOGGING = false;

    public interface Operation<R, Arg> {
        R call(Arg arg) throws Exception;
    }


    /**
     * Calls the operation with a random address from the provided set until the operation succeeds.
     * The exception of the last failure is passed along (potentially with suppressed exceptions of the other tries).
     * Throws a NetworkConnectivityException if no network is available; returns null if no address is given.
     */
    public static <R> R callWithFailover(Context androidContext,
                                         List<String> addressesL,
                                         Operation<R, URI> operation) throws Exception {

        // BEGIN CHECK INTERNET ACCESS
        if (!AbacusConnector.isNetworkAvailable(androidContext)) {
            throw new NetworkConnectivityException("no network available");
        }
        // END CHECK INTERNET ACCESS

        List<Exception> exceptions = new ArrayList<>();
        // The caller's list is copied so shuffling never reorders it; an empty list skips the loop
        // and yields null.
        List<String> addresses = new ArrayList<>(addressesL);
        Collections.shuffle(addresses);

        for (String address : addresses) {
            try {
                // The first success returns at once, so later addresses are never tried.
                // URI.create throws on a malformed address, which is caught and counted like any
                // other failure.
                return operation.call(URI.create(address));
            } catch (Exception e) {
                exceptions.add(e);
            }
        }

        if (!exceptions.isEmpty()) {
            // The last failure is thrown, with the earlier ones attached as suppressed, in
            // shuffled order.
            Exception head = exceptions.remove(exceptions.size() - 1);
            for (Exception e : exceptions) {
                head.addSuppressed(e);
            }
            throw head;
        }

        return null;
    }
}
