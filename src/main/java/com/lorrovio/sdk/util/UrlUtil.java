package com.lorrovio.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds request URLs.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * Appends params to url as "?k=v&..." ("&" when url already has a query), keys and values
     * URL-encoded as UTF-8. Null values are left out; arrays and collections are sent as JSON
     * array text. A null or empty map leaves url unchanged.
     */
    public static String buildUrl(String url, HashMap<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url != null ? url : "");
        boolean first = builder.indexOf("?") < 0;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value.getClass().isArray() || value instanceof Collection<?>) {
                value = JsonUtils.toJsonArray(value);
            }
            if (first) {
                builder.append('?');
                first = false;
            } else if (builder.charAt(builder.length() - 1) != '?'
                    && builder.charAt(builder.length() - 1) != '&') {
                builder.append('&');
            }
            builder.append(encode(entry.getKey())).append('=').append(encode(value.toString()));
        }
        return builder.toString();
    }

    private static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
