/*
 * Wraps one shared Gson instance for parsing and serializing, catching one exception type in each
 * direction instead of propagating it.
 */
package com.lorrovio.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.io.StringWriter;

public final class JsonUtils
{
    private static Gson gson = new GsonBuilder().create();
    
    /**
     * Returns null when parsing throws JsonSyntaxException.
     */
    public static<T> T fromJson(final String json, final Class<T> cls)
    {
        T result = null;
        try
        {
            result = gson.fromJson(json, cls);
        }
        catch (JsonSyntaxException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns "" if an ArrayIndexOutOfBoundsException occurs. A null result is written through JsonNull.INSTANCE
     * instead of through its class.
     */
    public static String toJson(Object result)
    {
        String json = "";
        try
        {
            Gson g = gson;
            if (result != null)
            {
                StringWriter writer = new StringWriter();
                // Uses the runtime class, so fields of a subclass passed as a supertype are
                // written too. A null input yields the JSON literal null.
                g.toJson(result, result.getClass(), writer);
                json = writer.toString();
            }
            else
            {
                StringWriter writer = new StringWriter();
                g.toJson(JsonNull.INSTANCE, writer);
                json = writer.toString();
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        return json;
    }
    
    public static String toJsonArray(Object array)
    {
        // Wraps the comma-joined elements in brackets without quoting or escaping them, so joined
        // text 1,2 becomes [1,2].
        String body = StringUtils.join(",", array);
        StringBuilder builder = new StringBuilder(body.length() + 2);
        return builder.append('[').append(body).append(']').toString();
    }
}
