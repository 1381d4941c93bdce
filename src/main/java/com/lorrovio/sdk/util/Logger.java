/*
 * Logs messages to stdout and logcat. When URL printing is enabled, it also appends them to
 * wan.txt at the external storage root.
 */
package com.lorrovio.sdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

public final class Logger
{
    private static final String logFilePath = new StringBuilder(
        Environment.getExternalStorageDirectory().getAbsolutePath())
        .append("/wan.txt").toString();
    
    /**
     * Read once when Logger is first loaded, so AppConfig.load must already have run for
     * url_print_enable to take effect.
     */
    private static final boolean debugEnabled = AppEnvironment.AppConfig.getUrlPrintEnabled();
    
    public static void log(final String cls, final String msg)
    {
        System.out.println("url:" + msg);
        Log.d(cls, msg);
        final boolean debug = debugEnabled;
        try
        {
            if (debug)
            {
                // Opened in append mode on each call. Tag and message are written with no
                // separator between them.
                FileWriter mFileWriter = new FileWriter(logFilePath, true);
                try
                {
                    mFileWriter.write(cls);
                    mFileWriter.write(msg != null ? msg : "");
                    mFileWriter.write("\n");
                    mFileWriter.flush();
                }
                finally
                {
                    mFileWriter.close();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
