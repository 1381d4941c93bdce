package com.lorrovio.lib.helper;

import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.sdk.image.ImageCallbackHolder;
import com.lorrovio.sdk.thread.ThreadPool;
import com.lorrovio.sdk.util.StringUtils;
import com.lorrovio.sdk.util.hash.HashUtils;

import java.io.File;

/**
 * Downloads files, such as a gift's GIF animation, into the download directory on a background
 * thread. Once the file is there, DOWNLOAD_COMPLETED is posted with {url, local path, tag}, the tag
 * telling what the file is for (LiveActivity plays the ones whose tag is a gift message). A file
 * downloaded before is not fetched again; a failed download posts nothing.
 */
public final class FileDownloader {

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
                if (file.isFile() || ImageCallbackHolder.download(url, file)) {
                    EventBus.getInstance().post(EventType.DOWNLOAD_COMPLETED,
                            new Object[] { url, file.getPath(), tag });
                }
            }
        });
    }
}
