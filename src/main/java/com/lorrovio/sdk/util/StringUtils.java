package com.lorrovio.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * String helpers: emptiness and equality checks, a literal split, a join, and reading a stream
 * into text.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Splits on every occurrence of separator, taken literally (not as a regular expression), so
     * "a.b" split on "." gives [a, b]. Empty pieces are kept. A null text gives an empty list and
     * an empty separator gives the whole text.
     */
    public static List<String> split(String text, String separator) {
        List<String> parts = new ArrayList<String>();
        if (text == null) {
            return parts;
        }
        if (isEmpty(separator)) {
            parts.add(text);
            return parts;
        }
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + separator.length();
        }
        parts.add(text.substring(start));
        return parts;
    }

    /**
     * Joins the elements of an array or a collection with separator, each through
     * String.valueOf. Any other object is returned as its String.valueOf, and null gives "".
     */
    public static String join(String separator, Object arrayOrCollection) {
        if (arrayOrCollection == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (arrayOrCollection.getClass().isArray()) {
            int length = Array.getLength(arrayOrCollection);
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    builder.append(separator);
                }
                builder.append(String.valueOf(Array.get(arrayOrCollection, i)));
            }
        } else if (arrayOrCollection instanceof Collection<?>) {
            Iterator<?> iterator = ((Collection<?>) arrayOrCollection).iterator();
            while (iterator.hasNext()) {
                builder.append(String.valueOf(iterator.next()));
                if (iterator.hasNext()) {
                    builder.append(separator);
                }
            }
        } else {
            builder.append(String.valueOf(arrayOrCollection));
        }
        return builder.toString();
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it. Returns null when the stream is
     * null or reading fails.
     */
    public static String readString(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
