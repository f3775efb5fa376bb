/*
 * Maps string keys to factories that wrap a RequestBuilder in a RequestCall. The map starts with
 * an HttpConnection factory under "defaultRequestBuilder". registerBuilders adds or replaces
 * entries, and newRequest looks up a factory by key and returns null when none exists. All map
 * access synchronizes on the map itself.
 */
package com.obrito.plugin;

import java.io.Closeable;
import java.util.Map;
import java.util.TreeMap;

public final class RequestRegistry {

    public static final Map<String, RequestBuilderFactory> requestBuilders;

    static {
        // A TreeMap keeps keys sorted and rejects null keys, so a null key passed to
        // registerBuilders throws.
        Map<String, RequestBuilderFactory> requestMap = new TreeMap<>();
        requestMap.put("defaultRequestBuilder", new HttpConnection.HttpConnectionFactory());
        requestBuilders = requestMap;
    }

    public static void registerBuilders(Map<String, RequestBuilderFactory> requestBuilders) {
        // Null or empty input is ignored; an existing key is overwritten, including the default
        // entry.
        if (requestBuilders != null && !requestBuilders.isEmpty()) {
            synchronized (RequestRegistry.requestBuilders) {
                RequestRegistry.requestBuilders.putAll(requestBuilders);
            }
        }
    }

    public static <T> RequestCall<T> newRequest(RequestBuilder<T> requestBuilder) {
        return newRequest("defaultRequestBuilder", requestBuilder);
    }

    public static <T> RequestCall<T> newRequest(String key, RequestBuilder<T> requestBuilder) {
        RequestBuilderFactory requestBuilderFactory;
        synchronized (requestBuilders) {
            requestBuilderFactory = requestBuilders.get(key);
        }
        // An unknown key yields null rather than an exception, so callers must check the result.
        return requestBuilderFactory == null ? null : requestBuilderFactory.create(requestBuilder);
    }


    public interface RequestBuilderFactory<T> {
        RequestCall<T> create(RequestBuilder<T> requestBuilder);
    }

    public interface RequestCall<T> extends Closeable {
        void enqueue(RequestBuilder<T> requestBuilder);
        ResponseData execute2() throws PluginException2;
        void cancel();
    }
}
