package com.lorrovio.sdk.util;

import com.b.a.f;
import com.b.a.g;
import com.b.a.n;
import com.b.a.t;

import java.io.StringWriter;

public final class JsonUtils
{
    private static f gson = new g().a();
    
    /**
     * Returns null when parsing throws t.
     */
    public static<T> T fromJson(final String json, final Class<T> cls)
    {
        T result = null;
        try
        {
            result = (T) gson.a(json, cls);
        }
        catch (t ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns "" if an ArrayIndexOutOfBoundsException occurs. A null result is written through n.a
     * instead of through its class.
     */
    public static String toJson(Object result)
    {
        String json = "";
        try
        {
            f g = gson;
            if (result != null)
            {
                StringWriter writer = new StringWriter();
                g.a(result, result.getClass(), writer);
                json = writer.toString();
            }
            else
            {
                StringWriter writer = new StringWriter();
                g.a(n.a, writer);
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
        String body = StringUtils.join(",", array);
        // The capacity adds 2 for the brackets around the joined body.
        StringBuilder builder = new StringBuilder(body.length() + 2);
        return builder.append('[').append(body).append(']').toString();
    }
}
