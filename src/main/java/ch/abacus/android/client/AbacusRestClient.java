/*
 * Configures the REST client used for the service calls. It uses Gson-based JSON with a fixed date
 * pattern, plus resource, form and byte-array converters. Its error handler turns 4xx, 5xx and
 * other error statuses into Spring exceptions whose message comes from the server's error headers.
 * postForStream posts a body with the first converter that can write it and copies the response
 * straight into a caller's OutputStream. The static createErrorMessage and appendErrorHeaders
 * helpers build the messages from X-Server-Error-Message, falling back to X-Server-Error.
 */
package ch.abacus.android.client;

import ch.abacus.android.rest.rest.RestClient;

import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;

public class AbacusRestClient extends RestClient {

    /**
     * This shared Gson is used by the no-argument constructor. Dates are written and read as
     * year-month-day, a literal T, hours:minutes:seconds.milliseconds and a numeric zone offset
     * such as +0100.
     */
    public static final Gson DEFAULT_GSON;

    static {
        DEFAULT_GSON = createGsonBuilder().create();
    }

    private static GsonBuilder createGsonBuilder() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    public AbacusRestClient(
            final Gson gson
    ) {
        List<HttpMessageConverter<?>> messageConverters = new LinkedList<>();

        // Order matters wherever converters are searched in turn, as in postForStream, where a
        // body is written by the first converter in this list whose canWrite matches.
        messageConverters.add(new ResourceHttpMessageConverter());
        messageConverters.add(new FormHttpMessageConverter());
        messageConverters.add(new ByteArrayHttpMessageConverter());
        // The anonymous subclass sets the given Gson in an instance initializer and answers
        // canRead with true for every class and media type. JSON parsing is therefore attempted
        // even when the server sends another content type or none.
        GsonHttpMessageConverter gsonHttpMessageConverter = new GsonHttpMessageConverter() {
            {
                setGson(gson);
            }

            @Override
            public boolean canRead(Class<?> clazz, MediaType mediaType) {
                return true;
            }
        };
        messageConverters.add(gsonHttpMessageConverter);

        // converters
        setMessageConverters(ImmutableList.copyOf(messageConverters));

        // error handler
        setErrorHandler(new AbacusResponseErrorHandler());
    }

    public AbacusRestClient() {
        this(DEFAULT_GSON);
    }

    /**
     * This is a performance optimized method to copy a server response to an output stream, instead of materializing the stream into memory.
     *
     * DON'T rely on the headers in case of an error.
     *
     * @param restUrl       the URL to post to
     * @param requestEntity the request body and headers
     * @param outputStream  receives the response body
     * @return the response headers
     * @throws RestClientException
     */
    public HttpHeaders postForStream(URI restUrl, HttpEntity requestEntity, OutputStream outputStream
    ) throws RestClientException {

        // Writes the body with the first converter from getMessageConverters() whose canWrite
        // accepts the body's class and its Content-Type header. The entity's headers are copied to
        // the request only once such a converter is found.
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void doWithRequest(ClientHttpRequest clientHttpRequest) throws IOException {
                // write the request body with the first suitable converter
                Object requestBody = requestEntity.getBody();
                Class<?> requestType = requestBody.getClass();
                HttpHeaders requestHeaders = requestEntity.getHeaders();
                MediaType requestContentType = requestHeaders.getContentType();
                for (HttpMessageConverter<?> messageConverter : getMessageConverters()) {
                    if (messageConverter.canWrite(requestType, requestContentType)) {
                        // adding other requestHeaders to request headers
                        if (!requestHeaders.isEmpty()) {
                            clientHttpRequest.getHeaders().putAll(requestHeaders);
                        }

                        @SuppressWarnings("unchecked")
                        HttpMessageConverter<Object> objectHttpMessageConverter = (HttpMessageConverter<Object>) messageConverter;
                        objectHttpMessageConverter.write(requestBody, requestContentType, clientHttpRequest);
                        return;
                    }
                }
                // When no converter matches, nothing is written, and the RestClientException names
                // the body type and, if set, the content type.
                String message = "Could not write request: no suitable HttpMessageConverter found for request type [" + requestType.getName() + "]";
                if (requestContentType != null) {
                    message += " and content type [" + requestContentType + "]";
                }
                throw new RestClientException(message);
            }
        };

        ResponseExtractor<HttpHeaders> responseEntityResponseExtractor = new ResponseExtractor<HttpHeaders>() {
            @Override
            public HttpHeaders extractData(ClientHttpResponse clientHttpResponse) throws IOException {
                HttpHeaders headers = clientHttpResponse.getHeaders();
                // A response carrying X-Server-Error-Message is not copied and leaves outputStream
                // untouched. Callers must inspect the returned headers to tell an error from data.
                if (!headers.containsKey(SERVER_ERROR_MESSAGE_HEADER)) {
                    InputStream body = clientHttpResponse.getBody();
                    // ByteStreams.copy moves the body through a fixed buffer, so a large response
                    // is never held in memory as a whole.
                    ByteStreams.copy(body, outputStream);
                }

                return headers;
            }
        };
        return execute(restUrl, HttpMethod.POST, requestCallback, responseEntityResponseExtractor);
    }

    public static final String SERVER_ERROR_HEADER = "X-Server-Error";
    public static final String SERVER_ERROR_MESSAGE_HEADER = "X-Server-Error-Message";

    /**
     * @param errorResponse the error response
     * @return the message
     * @throws IOException if the response cannot be read
     */
    public static String createErrorMessage(ClientHttpResponse errorResponse
    ) throws IOException {
        HttpHeaders headers = errorResponse.getHeaders();
        HttpStatus statusCode = errorResponse.getStatusCode();

        StringBuilder buffer = new StringBuilder();
        // Client and server errors both start with the status text, while other series show the
        // status code in brackets. The " : " separator and the error header values follow.
        switch (statusCode.series()) {
            case CLIENT_ERROR:
                buffer.append(errorResponse.getStatusText());
                break;
            case SERVER_ERROR:
                buffer.append(errorResponse.getStatusText());
                break;
            default:
                buffer.append("Unknown status code [");
                buffer.append(statusCode);
                buffer.append("]");
                break;
        }
        buffer.append(" : ");
        appendErrorHeaders(buffer, headers);

        return buffer.toString();
    }

    /**
     * @param response the response
     * @param <T>      the entity type
     * @return the message
     */
    public static <T> String createErrorMessage(HttpEntity<T> response
    ) {
        // A message built from headers alone contains only the server's error header values,
        // without any status text.
        return createErrorMessage(response.getHeaders());
    }

    /**
     * @param headers the headers of the response
     * @return the message
     */
    public static <T> String createErrorMessage(HttpHeaders headers
    ) {
        StringBuilder result = new StringBuilder();
        appendErrorHeaders(result, headers);
        return result.toString();
    }

    public static void appendErrorHeaders(StringBuilder result, HttpHeaders headers
    ) {
        // X-Server-Error-Message wins, and X-Server-Error is read only when the first header is
        // absent or has no values. Example: with no message header and X-Server-Error values "a"
        // and "b", an empty builder ends as "a, b".
        List<String> headerValues = headers.get(SERVER_ERROR_MESSAGE_HEADER);
        if (headerValues == null || headerValues.isEmpty()) {
            headerValues = headers.get(SERVER_ERROR_HEADER);
        }
        if (headerValues != null && !headerValues.isEmpty()) {
            for (String headerValue : headerValues) {
                // The separator is added whenever the builder already holds text, including text
                // written before this call.
                if (result.length() != 0) {
                    result.append(", ");
                }
                result.append(headerValue);
            }
        }
    }

    /**
     * Replaces the default handler's messages with ones built by createErrorMessage while keeping
     * Spring's exception type for each status series.
     */
    public static class AbacusResponseErrorHandler extends DefaultResponseErrorHandler {

        /**
         * @param response a response
         */
        @Override
        public void handleError(ClientHttpResponse response
        ) throws IOException {
            // handleError never returns normally, because every path throws. 4xx maps to
            // HttpClientErrorException, 5xx to HttpServerErrorException, and anything else to
            // RestClientException.
            HttpStatus statusCode = response.getStatusCode();
            switch (statusCode.series()) {
                case CLIENT_ERROR:
                    throw new HttpClientErrorException(statusCode, AbacusRestClient.createErrorMessage(response));
                case SERVER_ERROR:
                    throw new HttpServerErrorException(statusCode, AbacusRestClient.createErrorMessage(response));
                default:
                    throw new RestClientException(AbacusRestClient.createErrorMessage(response));
            }
        }
    }
}
