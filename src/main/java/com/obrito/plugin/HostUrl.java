package com.obrito.plugin;

/**
 * A host name as an HTTPS base URL: a host given without scheme gets "https://", and a trailing
 * slash is dropped so paths can be appended with "/".
 */
public final class HostUrl {
    private final String url;

    public HostUrl(String host) {
        String base = host.contains("://") ? host : "https://" + host;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        this.url = base;
    }

    @Override
    public String toString() {
        return url;
    }
}
