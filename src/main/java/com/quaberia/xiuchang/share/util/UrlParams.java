package com.quaberia.xiuchang.share.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the parameters of a URL, from its query and from its fragment (where OAuth redirects put
 * the token).
 */
public final class UrlParams {

    private UrlParams() {
    }

    /**
     * The decoded parameters of {@code url}, query first, then fragment (which wins on a clash);
     * an empty bundle when there are none. E.g. "http://h/cb#access_token=a&expires_in=60" gives
     * access_token=a, expires_in=60.
     */
    public static Bundle parse(String url) {
        Bundle bundle = new Bundle();
        if (url == null) {
            return bundle;
        }
        int hash = url.indexOf('#');
        String beforeHash = hash >= 0 ? url.substring(0, hash) : url;
        int question = beforeHash.indexOf('?');
        if (question >= 0) {
            putAll(bundle, beforeHash.substring(question + 1));
        }
        if (hash >= 0) {
            putAll(bundle, url.substring(hash + 1));
        }
        return bundle;
    }

    private static void putAll(Bundle bundle, String params) {
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            if (key.length() > 0) {
                bundle.putString(key, value);
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
