package com.lorrovio.lib.cache;

import com.lorrovio.sdk.util.hash.HashUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The app's object cache: values by key in memory, each with the time it was saved and an
 * optional time to live. Serializable values are also written, with Java serialization, to one
 * file per key under the cache directory, so they outlive the process; a key missing from memory
 * is looked up there.
 */
public final class AppCache {

    /** One cached value with its save time and expiry (0 = never expires). */
    private static final class Entry implements Serializable {
        private static final long serialVersionUID = 1L;

        final String key;
        final Object value;
        final long saveTime;
        final long expireTime;

        Entry(String key, Object value, long saveTime, long expireTime) {
            this.key = key;
            this.value = value;
            this.saveTime = saveTime;
            this.expireTime = expireTime;
        }

        boolean isExpired(long now) {
            return expireTime > 0 && now >= expireTime;
        }
    }

    private static final String FILE_SUFFIX = ".cache";

    private final File mDir;
    private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

    private AppCache(File dir) {
        mDir = dir;
    }

    /**
     * Opens the cache kept in dirPath, creating the directory when needed.
     *
     * @throws IOException when the directory cannot be created
     */
    public static AppCache create(String dirPath) throws IOException {
        if (dirPath == null || dirPath.length() == 0) {
            throw new IllegalArgumentException("dirPath must not be empty!");
        }
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create app cache dir " + dirPath);
        }
        return new AppCache(dir);
    }

    /**
     * Stores value under key with no expiry. A null value removes the key.
     */
    public void put(String key, Object value) {
        put(key, value, 0L);
    }

    /**
     * Stores value under key for ttlMs milliseconds (0 or less: no expiry). A null value removes
     * the key.
     */
    public synchronized void put(String key, Object value, long ttlMs) {
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(key);
            return;
        }
        long now = System.currentTimeMillis();
        Entry entry = new Entry(key, value, now, ttlMs > 0 ? now + ttlMs : 0L);
        mEntries.put(key, entry);
        writeEntry(entry);
    }

    /**
     * The value under key, or null when there is none or it has expired.
     */
    public synchronized Object get(String key) {
        Entry entry = getEntry(key);
        return entry != null ? entry.value : null;
    }

    /**
     * The value under key as text (its toString), or null.
     */
    public String getString(String key) {
        Object value = get(key);
        return value != null ? value.toString() : null;
    }

    public synchronized boolean contains(String key) {
        return getEntry(key) != null;
    }

    /**
     * When the value under key was stored, in milliseconds since the epoch; 0 when there is none.
     */
    public synchronized long getSaveTime(String key) {
        Entry entry = getEntry(key);
        return entry != null ? entry.saveTime : 0L;
    }

    public synchronized void remove(String key) {
        if (key == null) {
            return;
        }
        mEntries.remove(key);
        deleteFile(fileFor(key));
    }

    /**
     * Removes every value, from memory and from disk.
     */
    public synchronized void clear() {
        mEntries.clear();
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(FILE_SUFFIX)) {
                    deleteFile(file);
                }
            }
        }
    }

    /**
     * Frees the memory copy. Values written to disk are read back on their next use.
     */
    public synchronized void release() {
        mEntries.clear();
    }

    private Entry getEntry(String key) {
        if (key == null) {
            return null;
        }
        Entry entry = mEntries.get(key);
        if (entry == null) {
            entry = readEntry(key);
            if (entry != null) {
                mEntries.put(key, entry);
            }
        }
        if (entry != null && entry.isExpired(System.currentTimeMillis())) {
            remove(key);
            entry = null;
        }
        return entry;
    }

    private File fileFor(String key) {
        return new File(mDir, HashUtils.md5(key) + FILE_SUFFIX);
    }

    /**
     * Writes a Serializable entry to its file; any other value is kept in memory only, and an
     * older file for the key is dropped.
     */
    private void writeEntry(Entry entry) {
        File file = fileFor(entry.key);
        if (!(entry.value instanceof Serializable)) {
            deleteFile(file);
            return;
        }
        File temp = new File(file.getPath() + ".tmp");
        ObjectOutputStream output = null;
        boolean written = false;
        try {
            output = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
            output.writeObject(entry);
            output.close();
            output = null;
            written = temp.renameTo(file);
        } catch (IOException e) {
            // e.g. NotSerializableException from a field of the value: memory only.
            e.printStackTrace();
        } finally {
            closeQuietly(output);
            if (!written) {
                deleteFile(temp);
                deleteFile(file);
            }
        }
    }

    /**
     * Reads the entry for key from disk; null when there is no file or it cannot be read (for
     * example written by an older version of the class), in which case the file is dropped.
     */
    private Entry readEntry(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            Object object = input.readObject();
            if (object instanceof Entry && key.equals(((Entry) object).key)) {
                return (Entry) object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(input);
        }
        deleteFile(file);
        return null;
    }

    private static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
