package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for the media cache.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * An empty file of that name in the directory, replacing one that was there.
     */
    @NonNull
    public static File createTempFile(@NonNull File directory, @NonNull String name) throws IOException {
        final File file = new File(directory, name);
        if (file.exists() && !file.delete() || !file.createNewFile()) {
            throw new IOException("Can't create " + file);
        }
        return file;
    }

    /**
     * The file of that name in the directory (not created).
     */
    @NonNull
    public static File createFile(@NonNull File directory, @NonNull String name) {
        return new File(directory, name);
    }

    /**
     * Moves source to destination, replacing it.
     */
    public static void renameFile(@NonNull File destination, @NonNull File source) throws IOException {
        if (destination.exists() && !destination.delete() || !source.renameTo(destination)) {
            throw new IOException("Can't move " + source + " to " + destination);
        }
    }
}
