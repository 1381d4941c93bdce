package com.lorrovio.lib.helper;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.sdk.thread.ThreadPool;
import com.lorrovio.sdk.util.StringUtils;
import com.lorrovio.sdk.util.hash.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files, such as a gift's GIF animation, into the download directory on a background
 * thread. Once the file is there, DOWNLOAD_COMPLETED is posted with {url, local path, tag}, the tag
 * telling what the file is for (LiveActivity plays the ones whose tag is a gift message). A file
 * downloaded before is not fetched again; a failed download posts nothing.
 */
public final class FileDownloader {

    private static final int TIMEOUT_MS = 15000;
    private static final ThreadPool sPool = new ThreadPool("download");

    private FileDownloader() {
    }

    public static void download(final String url, final Object tag) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final File file = new File(ApiConfig.getDownloadDir(), HashUtils.md5(url));
        sPool.submit(new Runnable() {
            @Override
            public void run() {
                if (file.isFile() || fetch(url, file)) {
                    EventBus.getInstance().post(EventType.DOWNLOAD_COMPLETED,
                            new Object[] { url, file.getPath(), tag });
                }
            }
        });
    }

    /**
     * Writes to a temporary file first, so a broken download never looks complete.
     */
    private static boolean fetch(String url, File target) {
        HttpURLConnection connection = null;
        File temp = new File(target.getPath() + ".tmp" + Thread.currentThread().getId());
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(target) || target.isFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
