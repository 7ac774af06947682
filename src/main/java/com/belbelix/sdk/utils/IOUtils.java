package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Writes the rest of the stream into the file, replacing what it held.
     */
    public static void writeTo(@NonNull File file, @NonNull InputStream in) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
