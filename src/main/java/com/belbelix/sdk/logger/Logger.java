/*
 * Each method writes one line to android.util.Log at its level. The varargs forms pass through
 * format first, and the Throwable forms hand the exception to logcat so its stack trace is
 * printed.
 */
package com.belbelix.sdk.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * The SDK's log: each level goes to logcat under one tag; args, if any, fill the message's %s.
 */
public final class Logger {

    private static final String TAG = "BelbelixSDK";

    private Logger() {
    }

    @NonNull
    private static String format(@NonNull String message, @Nullable String[] args) {
        // With no args the message is logged unparsed, so a literal % is kept; with args, ("ad %s
        // failed", "42") logs "ad 42 failed".
        return args == null || args.length == 0 ? message : String.format(message, (Object[]) args);
    }

    public static void debug(@NonNull String message, @Nullable String... args) {
        Log.d(TAG, format(message, args));
    }

    public static void verbose(@NonNull String message, @Nullable String... args) {
        Log.v(TAG, format(message, args));
    }

    public static void info(@NonNull String message, @Nullable String... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(@NonNull String message, @Nullable String... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(@NonNull String message, @Nullable String... args) {
        Log.e(TAG, format(message, args));
    }

    /**
     * Java picks this overload when the second argument is a Throwable; the message is not
     * formatted.
     */
    public static void error(@NonNull String message, @Nullable Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void error(@NonNull String message, @Nullable String[] args, @Nullable Throwable throwable) {
        Log.e(TAG, format(message, args), throwable);
    }
}
