/*
 * Formats dates by picking a pattern from the table by level and replacing each dash with the
 * given delimiter.
 */
package com.lorrovio.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter
{
    private static final String[] formats = new String[] {
        "yyyy-MM-dd", "yyyy-MM-dd-HH", "yyyy-MM-dd-HH-mm", "yyyy-MM-dd-HH-mm-ss",
    };
    
    public static String formatMillis(long millis)
    {
        return format2(new Date(millis), 3, "");
    }
    
    public static String formatMillisWith(long millis, String delim)
    {
        return format2(new Date(millis), 0, delim);
    }
    
    public static String formatNow(String delim)
    {
        return format2(new Date(), 3, delim);
    }
    
    private static String format2(Date date, int defLevel, String delim)
    {
        // Check boundaries
        assert defLevel >= 0 && defLevel < formats.length;
        // Level 3 with "" gives "yyyyMMddHHmmss", which produces 14 digits. SimpleDateFormat uses
        // the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(formats[defLevel].replace("-", delim));
        return formatter.format(date);
    }
}
