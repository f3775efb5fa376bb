/*
 * A lazily created, process-wide singleton hands out an HTTP client configuration whose configure
 * step only defers to the base HttpClientHolder.
 */
package com.obrito.plugin;

import okhttp3.OkHttpClient;

public class ClientFactory {

    public static ClientFactory instance;

    public static ClientFactory getInstance() {
        if (instance == null) {
            instance = new ClientFactory();
        }
        return instance;
    }

    public HttpClientHolder createClientConfig() {
        return new HttpClientHolder() {
            @Override
            public void configure(OkHttpClient.Builder builder) {
                super.configure(builder);
            }
        };
    }
}
