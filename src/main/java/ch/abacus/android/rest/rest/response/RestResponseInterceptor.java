/*
 * Request interceptor that logs each REST response when debug logging is enabled for its tag. It
 * first executes the request. If debug logging is off, it returns the untouched response.
 * Otherwise it reads the body into a BufferedResponse and logs the method, URI, raw status and
 * body (decoded, and pretty-printed if it is JSON). It then returns the buffered wrapper so later
 * readers still get the full body.
 */
package ch.abacus.android.rest.rest.response;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * This interceptor logs responses (if debug logging is enabled for its tag).
 * The body of a logged response is read into memory and handed on from there.
 */
public class RestResponseInterceptor implements ClientHttpRequestInterceptor {

    /**
     * A single mapper, used only to parse and re-print JSON bodies for the log.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final String tag;

    public RestResponseInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        ClientHttpResponse response = execution.execute(request, body);
        // Returning early means the body is read into memory only when it will actually be logged.
        if (!Log.isLoggable(this.tag, Log.DEBUG)) {
            return response;
        }

        // Building the wrapper consumes the original stream, so the wrapper, not the response,
        // must be returned at the end.
        BufferedResponse bufferedResponse = new BufferedResponse(response);
        StringBuilder sb = new StringBuilder();
        sb.append("REST response: ").append(request.getMethod()).append(' ').append(request.getURI())
                .append(" -> ").append(bufferedResponse.getRawStatusCode());
        // An empty body, including a null stream, logs only the method, URI and status.
        if (bufferedResponse.body.length > 0) {
            MediaType contentType = bufferedResponse.getHeaders().getContentType();
            // The charset falls back to UTF-8 when there is no content type or no charset
            // parameter, for example a plain "application/json".
            Charset charset = contentType != null && contentType.getCharset() != null
                    ? contentType.getCharset() : StandardCharsets.UTF_8;
            sb.append(' ').append(printPrettyJson(bufferedResponse.getHeaders(), new String(bufferedResponse.body, charset)));
        }
        Log.d(this.tag, sb.toString());
        return bufferedResponse;
    }

    /**
     * Returns a JSON body indented for printing; any other body (or JSON that does not parse) as
     * it is.
     */
    public static String printPrettyJson(HttpHeaders headers, String body) {
        MediaType contentType = headers != null ? headers.getContentType() : null;
        // A null body or content type is returned as is. Only application/json-compatible types or
        // subtypes ending in "+json", such as application/problem+json, are parsed.
        if (body == null || contentType == null
                || !(contentType.isCompatibleWith(MediaType.APPLICATION_JSON) || contentType.getSubtype().endsWith("+json"))) {
            return body;
        }
        try {
            JsonNode node = OBJECT_MAPPER.readTree(body);
            return OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(node);
        } catch (IOException e) {
            return body;
        }
    }

    /**
     * Response whose body was read into memory, so that it can be logged and still be read.
     */
    private static class BufferedResponse implements ClientHttpResponse {
        private final ClientHttpResponse response;
        private final byte[] body;

        BufferedResponse(ClientHttpResponse response) throws IOException {
            this.response = response;
            InputStream in = response.getBody();
            // A null stream becomes an empty array, so body.length is always defined.
            this.body = in != null ? ByteStreams.toByteArray(in) : new byte[0];
        }

        @Override
        public HttpStatus getStatusCode() throws IOException {
            return response.getStatusCode();
        }

        @Override
        public int getRawStatusCode() throws IOException {
            return response.getRawStatusCode();
        }

        @Override
        public String getStatusText() throws IOException {
            return response.getStatusText();
        }

        @Override
        public HttpHeaders getHeaders() {
            return response.getHeaders();
        }

        @Override
        public InputStream getBody() {
            // A new stream over the same bytes on every call lets the body be read more than once.
            return new ByteArrayInputStream(body);
        }

        @Override
        public void close() {
            // Closing goes to the wrapped response; the buffered bytes stay in this object.
            response.close();
        }
    }
}
