package com.obrito.plugin;

import android.net.Uri;

/**
 * Base URL of the service from a host name or a URL; a value without a scheme is taken as an
 * https host.
 */
public class UrlBuilder {

    public final Uri uri;

    public UrlBuilder(String hostOrUrl) {
        uri = Uri.parse(hostOrUrl.contains("://") ? hostOrUrl : "https://" + hostOrUrl);
    }

    public String getHost() {
        return uri.getHost();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
