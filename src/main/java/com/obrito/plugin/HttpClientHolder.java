/*
 * Builds one OkHttpClient at construction, with 60-second connect, read and write timeouts and a
 * cookie jar backed by a CookieManager whose policy accepts no cookies.
 */
package com.obrito.plugin;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
  public final OkHttpClient client;

  public HttpClientHolder() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // configure runs inside the constructor, so an overriding subclass sees its own fields not yet
    // initialized.
    configure(builder);
    client = builder.build();
  }

  public void configure(OkHttpClient.Builder builder) {
    CookieManager cookieManager = new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
    builder.connectTimeout(60, TimeUnit.SECONDS);
    builder.readTimeout(60, TimeUnit.SECONDS);
    builder.writeTimeout(60, TimeUnit.SECONDS);
    builder.cookieJar(new CookieJarAdapter(cookieManager));
  }

  public OkHttpClient getClient() {
    return client;
  }
}
