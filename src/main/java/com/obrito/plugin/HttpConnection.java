package com.obrito.plugin;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Executes requests with OkHttp.
 */
public class HttpConnection<T> implements RequestRegistry.RequestCall<T> {
    public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");
    public RequestBuilder<T> callback = null;
    public Call call = null;
    public Response response = null;
    public final OkHttpClient client;

    /**
     * The builder only supplies the client. The request is still taken from the builder given to
     * enqueue.
     */
    public HttpConnection(RequestBuilder<T> callback) {
        HttpClientHolder config = buildConfig(callback);
        client = config.getClient();

        if (client == null) {
            throw new IllegalStateException("Http client is null");
        }
    }

    @Override
    public void enqueue(RequestBuilder<T> builder) {
        callback = builder;
    }

    /**
     * Returns the specified configuration if it is valid.
     *
     * @throws IllegalArgumentException if the argument does not represent a valid configuration.
     */
    public final HttpClientHolder buildConfig(RequestBuilder<T> callback) {
        Object configuration = callback.getSdk().getExtraData();
        // The instanceof test is also false for null, so this throws unless getExtraData returns an
        // HttpClientHolder.
        if (configuration == null || !(configuration instanceof HttpClientHolder)) {
            throw new IllegalArgumentException(
                    "Can not create connection without a valid Configuration");
        }

        return (HttpClientHolder) configuration;
    }

    /**
     * Cancels any outstanding call made by this connection.
     */
    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Closes the response associated with this connection.
     */
    @Override
    public void close() throws IOException {
        if (response != null) {
            response.close();
        }
    }

    /**
     * Executes the request and returns its response.
     *
     * @return the response of the query
     * @throws PluginException2 if it cannot make a call
     */
    @Override
    public ResponseData execute2() throws PluginException2 {
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(callback.buildUrl());

            Map<String, List<String>> headers = callback.getHeaders();
            // Headers with more than one value are added once per value.
            if (!headers.isEmpty()) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    for (String value : entry.getValue()) {
                        requestBuilder.addHeader(entry.getKey(), value);
                    }
                }
            }

            // Only POST gets a body. Any other method is sent as a GET by OkHttp's default.
            if (callback.getMethod() == RequestBuilder.HttpMethod.POST) {
                String contentType = callback.getContentType();
                MediaType content;
                if (!TextUtils.isEmpty(contentType)) {
                    content = MediaType.parse(contentType);
                } else {
                    // With no content type, the body is sent as text/plain.
                    content = HttpConnection.TEXT_PLAIN;
                }
                requestBuilder.post(RequestBody.create(content, callback.getBodyBytes()));
            }

            Request request = requestBuilder.build();
            call = client.newCall(request);
            // The response is kept, so close() can release it after the caller has read the
            // stream.
            response = call.execute();
            return new ResponseData(response.body().byteStream(), response.headers().toMultimap());
        } catch (Throwable t) {
            Logger.logException(t);
            throw new PluginException2(t);
        }
    }

    public static class HttpConnectionFactory<R> implements RequestRegistry.RequestBuilderFactory<R> {
        @Override
        public RequestRegistry.RequestCall create(RequestBuilder<R> callback) {
            return new HttpConnection<>(callback);
        }
    }
}
