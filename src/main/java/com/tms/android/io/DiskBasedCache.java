/*
 * Each entry lives in its own file under the app's cache directory, and every public method finds
 * that file through getFileForKey. put writes the whole body and removes the file if writing
 * fails. get reads the whole file back, so a reader sees whatever the last successful put left.
 * All instance methods are synchronized on the one shared instance that getInstance hands out, so
 * reads and writes from different threads do not overlap.
 */
package com.tms.android.io;

import android.content.Context;
import android.util.Log;

import com.tms.android.lib.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache kept as one file per entry in the "http" folder of the app's cache directory, so cached
 * replies outlive the process and can be used offline. The file name is the SHA-256 of the key.
 */
public class DiskBasedCache implements Cache {

    private static final String CACHE_FOLDER = "http";

    private static DiskBasedCache sInstance;

    private final File mRootDirectory;

    private DiskBasedCache(File rootDirectory) {
        mRootDirectory = rootDirectory;
    }

    /**
     * Synchronized so two threads cannot each create an instance. A context whose cache directory
     * differs replaces the shared instance.
     */
    public static synchronized DiskBasedCache getInstance(Context context) {
        File rootDirectory = new File(context.getApplicationContext().getCacheDir(), CACHE_FOLDER);
        // One instance per cache directory.
        if (sInstance == null || !sInstance.mRootDirectory.equals(rootDirectory)) {
            sInstance = new DiskBasedCache(rootDirectory);
        }
        return sInstance;
    }

    /**
     * An entry holding the reply body as UTF-8 bytes.
     */
    public static Cache.Entry createCacheEntry(String body) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = body.getBytes(StandardCharsets.UTF_8);
        return entry;
    }

    /**
     * Creates the cache folder if it does not exist yet.
     */
    public synchronized void initialize() {
        // A failure is only logged. put then fails when it opens the file and logs that too.
        if (!mRootDirectory.exists() && !mRootDirectory.mkdirs()) {
            Log.e(Util.getTag(), "DiskBasedCache: unable to create " + mRootDirectory.getAbsolutePath());
        }
    }

    @Override
    public synchronized Cache.Entry get(String key) {
        File file = getFileForKey(key);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file's length. The loop is needed because one read may
        // return fewer bytes than asked; it ends when the buffer is full or the stream ends.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            int count;
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
        } catch (IOException e) {
            Log.e(Util.getTag(), "DiskBasedCache: unable to read entry for " + key, e);
            return null;
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        return entry;
    }

    @Override
    public synchronized void put(String key, Cache.Entry entry) {
        // Called on every put so the folder is made again if it was removed since, e.g. when the
        // system clears the app's cache.
        initialize();
        try (FileOutputStream out = new FileOutputStream(getFileForKey(key))) {
            out.write(entry.data);
        } catch (IOException e) {
            Log.e(Util.getTag(), "DiskBasedCache: unable to write entry for " + key, e);
            // Removes a partly written file so get cannot return it later as a cut-short entry.
            getFileForKey(key).delete();
        }
    }

    @Override
    public synchronized void remove(String key) {
        getFileForKey(key).delete();
    }

    @Override
    public synchronized void clear() {
        // Null when the folder does not exist, and then there is nothing to remove.
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File getFileForKey(String key) {
        try {
            // Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character
            // name; a byte of -1 gives "ff".
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(mRootDirectory, name.toString());
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
