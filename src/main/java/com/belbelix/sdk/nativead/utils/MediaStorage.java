package com.belbelix.sdk.nativead.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.belbelix.sdk.utils.FileUtils;
import com.belbelix.sdk.utils.HashUtils;
import com.belbelix.sdk.utils.IOUtils;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class for storing and retrieving external urls in the cache directory
 */

public class MediaStorage {

    @NonNull
    private final Context context;

    @NonNull
    private final File cacheDirectory;

    @NonNull
    private final SharedPreferences preferences;

    private final long ttlMillis;

    /**
     * A constructor for MediaStorage instances
     * @param context the context to be used
     * @param ttlMillis the time to live of cache files in milliseconds
     */
    public MediaStorage(@NonNull Context context, long ttlMillis) {
        this.context = context;
        // Cache files live in their own subdirectory of the app cache dir, and the expiry sweep
        // never leaves it.
        this.cacheDirectory = new File(this.context.getCacheDir(), "mediaCache");
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.ttlMillis = ttlMillis;
    }

    @VisibleForTesting
    private static long getLastModified(@NonNull SharedPreferences prefs, @NonNull String filepath) {
        // Timestamps are keyed by absolute path. A file with no recorded timestamp reads as 0, so
        // any sweep treats it as expired.
        return prefs.getLong("avo_core_cache_last_modified_" + filepath, 0L);
    }

    @VisibleForTesting
    private static void setLastModified(@NonNull SharedPreferences prefs, @NonNull String filepath) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("avo_core_cache_last_modified_" + filepath, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Recurses into subdirectories but deletes only plain files; the directories themselves are
     * kept.
     */
    private void deleteExpiredFiles(@NonNull File directory) {
        if (directory.exists()) {
            final File[] files = directory.listFiles();
            if (files != null) {
                for (final File file : files) {
                    if (file.isDirectory()) {
                        deleteExpiredFiles(file);
                    } else {
                        final long lastModified = getLastModified(preferences, file.getAbsolutePath());
                        // Strictly greater than, so a file exactly ttlMillis old survives. With a
                        // ttl of 60000, a file stamped 60001 ms ago is deleted.
                        if ((System.currentTimeMillis() - lastModified) > ttlMillis) {
                            if (!file.delete()) {
                                VASTLog.d("Failed to delete file: " + file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the cache url for a given media url
     * @param url the url to look
     * @return the cache url of the given url, otherwise null
     */
    @Nullable
    public String getCacheUrl(@NonNull String url) {
        // Hashing gives a fixed-length file name. save() called with the same string as its key
        // produces the same file.
        final String cacheKey = HashUtils.asMD5(url);
        final File file = new File(cacheDirectory, cacheKey);
        String cacheUrl = null;
        if (file.exists()) {
            // The stamp must be refreshed before the sweep, or the sweep could delete the very
            // file being returned.
            setLastModified(preferences, file.getAbsolutePath()); // mark it as recently used
            deleteExpiredFiles(cacheDirectory);
            cacheUrl = file.getAbsolutePath();
        }
        return cacheUrl;
    }

    /**
     * Save the {@link InputStream} to be passed with the given cache key
     *
     * @param inputStream the {@link InputStream} to be saved
     * @param key the key of the {@link InputStream}
     * @return the cache url
     * @throws IOException if something went wrong while persisting the {@link InputStream}
     */
    @Nullable
    public String save(@NonNull InputStream inputStream, @NonNull String key) throws IOException {
        if (!cacheDirectory.exists()) {
            // mkdirs() also returns false if the directory appeared meanwhile, so only a
            // non-directory counts as failure.
            if (!cacheDirectory.mkdirs() && !cacheDirectory.isDirectory()) {
                throw new IOException("[" + cacheDirectory + "] is not a directory");
            }
        } else {
            if (!cacheDirectory.isDirectory()) {
                throw new IOException("[" + cacheDirectory + "] is not a directory");
            }
        }

        final String cacheKey = HashUtils.asMD5(key);
        // Data is written to a ".temp" name first; lookups only check the bare hash name.
        final File tempFile = FileUtils.createTempFile(cacheDirectory, cacheKey + ".temp");
        IOUtils.writeTo(tempFile, inputStream);

        final File file = FileUtils.createFile(cacheDirectory, cacheKey);
        FileUtils.renameFile(file, tempFile);

        // Stamp before sweeping; a fresh file with no stamp would read 0 and be deleted at once.
        setLastModified(preferences, file.getAbsolutePath()); // mark it as recently used

        deleteExpiredFiles(cacheDirectory);

        return file.getAbsolutePath();
    }
}
