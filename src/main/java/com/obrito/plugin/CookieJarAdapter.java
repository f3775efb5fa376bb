/*
 * Lets OkHttp read and write cookies through a java.net.CookieHandler. loadForRequest asks the
 * handler for the cookie headers of a URL and parses each "Cookie" or "Cookie2" value into OkHttp
 * cookies with parseCookies, which relies on the static index and trim helpers. saveFromResponse
 * turns OkHttp cookies back into Set-Cookie strings for the handler. IOExceptions from the handler
 * are absorbed on both paths: loading yields no cookies and saving is dropped.
 */
package com.obrito.plugin;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarAdapter implements CookieJar {

    public final CookieHandler cookieHandler;

    public CookieJarAdapter(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, List<String>> headers = Collections.emptyMap();
        Map<String, List<String>> cookieHeaders;
        try {
            // The handler is given an empty request-header map, so the result depends on the URI
            // alone.
            cookieHeaders = cookieHandler.get(url.uri(), headers);
        } catch (IOException e) {
            return Collections.emptyList();
        }

        List<Cookie> cookies = null;

        for (Map.Entry<String, List<String>> entry : cookieHeaders.entrySet()) {
            String key = entry.getKey();
            if (("Cookie".equalsIgnoreCase(key) || "Cookie2".equalsIgnoreCase(key))
                    && !entry.getValue().isEmpty()) {
                for (String header : entry.getValue()) {
                    // The list is created on the first matching header, so a URL with none returns
                    // Collections.emptyList without allocating.
                    if (cookies == null) {
                        cookies = new ArrayList<>();
                    }
                    cookies.addAll(parseCookies(url, header));
                }
            }
        }

        return cookies != null
                ? Collections.unmodifiableList(cookies)
                : Collections.<Cookie>emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookieHandler != null) {
            List<String> cookieStrings = new ArrayList<>();
            for (Cookie cookie : cookies) {
                cookieStrings.add(cookie.toString());
            }
            Map<String, List<String>> multimap = Collections.singletonMap(
                    "Set-Cookie", cookieStrings);
            try {
                cookieHandler.put(url.uri(), multimap);
            } catch (IOException e) {
                // Ignore.
            }
        }
    }

    public final List<Cookie> parseCookies(HttpUrl url, String header) {
        final List<Cookie> cookies = new ArrayList<>();

        String name;
        String value;
        int pos;
        int nextPos;

        // Going through the header and retrieving all the Cookie values
        for (int idx = 0, headerLen = header.length(); idx < headerLen; idx = pos + 1) {
            // pos ends this pair at the next ';' or ',' (or at the header end), and nextPos is the
            // first '=' inside the pair, or pos when there is none. For 'a=1; b="x"; $Path=/' the
            // pairs are a=1, then b=x with its quotes stripped, then $Path, which is skipped. A
            // bare 'flag' gives value ''.
            pos = indexOfAny(header, idx, headerLen, ";,");
            nextPos = indexOfAny(header, idx, pos, "=");

            name = trimmedSubstring(header, idx, nextPos);
            if (name.startsWith("$")) {
                continue;
            }

            value = nextPos < pos
                    ? trimmedSubstring(header, nextPos + 1, pos)
                    : "";
            if (value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }

            // Every cookie is scoped to the request host, since no domain attribute is read from
            // the header.
            cookies.add(new Cookie.Builder().name(name).value(value).domain(url.host()).build());
        }

        return cookies;
    }

    public static int indexOfAny(String source,
                                 int start,
                                 int end,
                                 String chars) {
        for (int i = start; i < end; i++) {
            if (chars.indexOf(source.charAt(i)) != -1) {
                return i;
            }
        }
        // Returning end when nothing matches lets callers treat the segment as running to the
        // limit.
        return end;
    }

    public static String trimmedSubstring(String source,
                                          int start,
                                          int end) {
        // Trims tab, newline, form feed, carriage return and space from both ends. For example, '
        // ab ' over 0..5 gives start 2, end 4 and 'ab', while an all-whitespace range gives ''.
        start = skipWhitespace(source, start, end);
        end = trimEnd(source, start, end);
        return source.substring(start, end);
    }

    public static int skipWhitespace(String source,
                                     int start,
                                     int limit) {
        for (int i = start; i < limit; i++) {
            char c = source.charAt(i);
            if (c != '\t' && c != '\n' && c != '\f' && c != '\r' && c != ' ') {
                return i;
            }
        }
        return limit;
    }

    public static int trimEnd(String source, int start, int end) {
        for (int i = end - 1; i >= start; i--) {
            char c = source.charAt(i);
            if (c != '\t' && c != '\n' && c != '\f' && c != '\r' && c != ' ') {
                return i + 1;
            }
        }
        return start;
    }
}
