/*
 * Hashes text with MD5 into a fixed-length lowercase hex string, which is the same for the same
 * text and can serve as a file name.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for file names.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * The MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits.
     */
    @NonNull
    public static String asMD5(@NonNull String text) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x formats a negative byte as unsigned, so -1 gives "ff" and 10 gives "0a";
                // every byte yields exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform requires MD5 support, so this is not expected; it is wrapped as
            // unchecked so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }
}
