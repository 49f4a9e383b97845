/*
 * Logs each outgoing REST call at debug level, then passes it on to the next step of the Spring
 * request chain. The request and body are not changed. The log line holds the method and URI and,
 * when the body is not empty, the body as formatted by RestResponseInterceptor.printPrettyJson
 * using the request headers.
 */
package ch.abacus.android.rest.rest.request;

import android.util.Log;

import ch.abacus.android.rest.rest.response.RestResponseInterceptor;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * This interceptor logs requests (if debug logging is enabled)
 * before executing them.
 */
public class RestRequestInterceptor implements ClientHttpRequestInterceptor {

    private static final String TAG = RestRequestInterceptor.class.getSimpleName();

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            StringBuilder sb = new StringBuilder();
            sb.append("REST request: ").append(request.getMethod()).append(' ').append(request.getURI());
            if (body.length > 0) {
                // Decodes with the platform default charset. This text goes only into the log
                // line; the bytes that are sent stay as they were.
                String bodyAsString = new String(body);
                String printableBodyAsString = RestResponseInterceptor.printPrettyJson(request.getHeaders(), bodyAsString);
                sb.append(' ').append(printableBodyAsString);
            }
            Log.d(TAG, sb.toString());
        }

        // Runs whether or not logging is on, so turning debug logging off never changes what is
        // sent.
        return execution.execute(request, body);
    }
}
