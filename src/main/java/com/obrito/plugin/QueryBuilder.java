package com.obrito.plugin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query string of a request, "?key=value&...", in the order the parameters were put; empty when
 * there are none.
 */
public class QueryBuilder {

    public final Map<String, String> params = new LinkedHashMap<>();

    public String build() {
        return join(false);
    }

    public String buildEncoded() {
        return join(true);
    }

    private String join(boolean encode) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.append(builder.length() == 0 ? '?' : '&')
                    .append(encode ? encode(param.getKey()) : param.getKey())
                    .append('=')
                    .append(encode ? encode(param.getValue()) : param.getValue());
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
