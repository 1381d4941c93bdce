package com.lorrovio.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lorrovio.sdk.thread.ThreadPool;
import com.lorrovio.sdk.util.BitmapLoader;
import com.lorrovio.sdk.util.FileUtils;
import com.lorrovio.sdk.util.StringUtils;
import com.lorrovio.sdk.util.hash.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK image cache. Downloaded images are kept as files under the cache directory, named by
 * the MD5 of their URL, and decoded bitmaps are kept in memory per URL and size. A width or
 * height of Integer.MAX_VALUE means the image is not scaled. Loads run on a background thread and
 * call back on the main thread.
 */
public final class ImageCallbackHolder {

    /**
     * Told on the main thread when an image has been loaded. A failed load does not call back.
     */
    public interface ImageLoadListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    private final File mCacheDir;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final ThreadPool mThreadPool = new ThreadPool("image");
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Listeners of the loads in progress, by memory key, so one image is fetched once. */
    private final HashMap<String, List<ImageLoadListener>> mPendingLoads =
            new HashMap<String, List<ImageLoadListener>>();

    private ImageCallbackHolder(File cacheDir) {
        mCacheDir = cacheDir;
        // An eighth of the heap, counted in kilobytes.
        int maxKb = (int) Math.max(1024, Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * Opens the cache in cacheDirPath, creating the directory when needed.
     *
     * @throws IOException when the directory cannot be created
     */
    public static ImageCallbackHolder create(String cacheDirPath) throws IOException {
        if (StringUtils.isEmpty(cacheDirPath)) {
            throw new IllegalArgumentException("cacheDirPath must not be empty!");
        }
        File dir = new File(cacheDirPath);
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create image cache dir " + cacheDirPath);
        }
        return new ImageCallbackHolder(dir);
    }

    public String getCachePath() {
        return mCacheDir.getAbsolutePath();
    }

    /**
     * Looks the image up without going to the network: first in memory, then the cached file,
     * which is named key, or the MD5 of url when key is empty. Returns null when it is not cached.
     */
    public Bitmap getBitmap(String url, String key, int width, int height) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        String memoryKey = memoryKey(url, width, height);
        Bitmap bitmap = mMemoryCache.get(memoryKey);
        if (bitmap == null) {
            File file = new File(mCacheDir, StringUtils.isEmpty(key) ? HashUtils.md5(url) : key);
            if (file.isFile()) {
                bitmap = decode(file, width, height);
                if (bitmap != null) {
                    mMemoryCache.put(memoryKey, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Like {@link #getBitmap(String, String, int, int)}, but downloads the image on the calling
     * thread when it is not cached. Returns null when that fails.
     */
    public Bitmap getBitmap(String url, int width, int height) {
        Bitmap bitmap = getBitmap(url, null, width, height);
        if (bitmap == null && !StringUtils.isEmpty(url)) {
            bitmap = fetch(url, width, height);
        }
        return bitmap;
    }

    /**
     * Loads the image from the cache or the network on a background thread and gives it to
     * listener on the main thread.
     */
    public void loadBitmap(final String url, final int width, final int height,
                           final ImageLoadListener listener) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final String memoryKey = memoryKey(url, width, height);
        final Bitmap cached = mMemoryCache.get(memoryKey);
        if (cached != null) {
            if (listener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(url, cached);
                    }
                });
            }
            return;
        }

        synchronized (mPendingLoads) {
            List<ImageLoadListener> listeners = mPendingLoads.get(memoryKey);
            if (listeners != null) {
                // Already being fetched: wait for that load.
                if (listener != null) {
                    listeners.add(listener);
                }
                return;
            }
            listeners = new ArrayList<ImageLoadListener>();
            if (listener != null) {
                listeners.add(listener);
            }
            mPendingLoads.put(memoryKey, listeners);
        }

        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmap(url, null, width, height);
                if (bitmap == null) {
                    bitmap = fetch(url, width, height);
                }
                final Bitmap loaded = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<ImageLoadListener> listeners;
                        synchronized (mPendingLoads) {
                            listeners = mPendingLoads.remove(memoryKey);
                        }
                        if (loaded != null && listeners != null) {
                            for (ImageLoadListener l : listeners) {
                                l.onImageLoaded(url, loaded);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the image of this size from memory and its file from disk, so the next load fetches
     * it again.
     */
    public void remove(String url, int width, int height) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        mMemoryCache.remove(memoryKey(url, width, height));
        File file = new File(mCacheDir, HashUtils.md5(url));
        if (file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * Empties the memory cache; the files stay.
     */
    public void clear() {
        mMemoryCache.evictAll();
    }

    /**
     * Empties the memory cache and deletes the cached files older than olderThanMs; 0 deletes
     * them all.
     */
    public void clearCache(long olderThanMs) {
        mMemoryCache.evictAll();
        if (olderThanMs <= 0) {
            File[] files = mCacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    FileUtils.deleteRecursively(file);
                }
            }
        } else {
            FileUtils.deleteFilesOlderThan(mCacheDir, olderThanMs);
        }
    }

    /**
     * Downloads url into its cache file and decodes it. Returns null on any failure.
     */
    private Bitmap fetch(String url, int width, int height) {
        File file = new File(mCacheDir, HashUtils.md5(url));
        if (!file.isFile() && !download(url, file)) {
            return null;
        }
        Bitmap bitmap = decode(file, width, height);
        if (bitmap != null) {
            mMemoryCache.put(memoryKey(url, width, height), bitmap);
        }
        return bitmap;
    }

    /** Downloads url into the target file; false when it could not. Also used for other files (FileDownloader). */
    public static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Written to a temporary file first, so a broken download never looks cached.
            File temp = new File(target.getPath() + ".tmp" + Thread.currentThread().getId());
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } catch (IOException e) {
                temp.delete();
                throw e;
            } finally {
                output.close();
                input.close();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                return target.isFile();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Decodes file, scaled to width x height unless one of them is Integer.MAX_VALUE or not
     * positive.
     */
    private static Bitmap decode(File file, int width, int height) {
        try {
            boolean scale = width > 0 && height > 0
                    && width != Integer.MAX_VALUE && height != Integer.MAX_VALUE;
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (scale) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                options.inSampleSize = BitmapLoader.calculateSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap != null && scale
                    && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static String memoryKey(String url, int width, int height) {
        return url + '#' + width + 'x' + height;
    }
}
