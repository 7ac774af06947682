package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belbelix.sdk.utils.Reflection;

/**
 * Utility class for VAST library logs.
 */
public final class VASTLog {

  @NonNull
  private static final Logger DEFAULT_LOGGER = new Logger() {
    @Override
    public void debug(@NonNull String message) {
      sendLog("debug", message);
    }

    @Override
    public void verbose(@NonNull String message) {
      sendLog("verbose", message);
    }

    @Override
    public void info(@NonNull String message) {
      sendLog("info", message);
    }

    @Override
    public void warn(@NonNull String message) {
      sendLog("warn", message);
    }

    @Override
    public void error(@NonNull String message) {
      sendLog("error", message);
    }

    @Override
    public void error(@NonNull String message, @Nullable Throwable throwable) {
      sendLog("error", message, throwable);
    }
  };

  private static boolean debugMode;

  @Nullable
  private static Logger customLogger;

  private VASTLog() {}

  @NonNull
  private static Logger getLogger() {
    // A custom logger fully replaces the default reflective forwarding.
    return customLogger == null ? DEFAULT_LOGGER : customLogger;
  }

  private static void sendLog(@NonNull String type, @NonNull String message) {
    // Every failure is swallowed so that logging never throws into the caller.
    try {
      buildCall(type, message).execute();
    } catch (Exception ignore) {
    }
  }

  private static void sendLog(@NonNull String type, @NonNull String message,
      @Nullable Throwable throwable) {
    try {
      buildCall(type, message)
          .addParam(Throwable.class, throwable)
          .execute();
    } catch (Exception ignore) {
    }
  }

  @NonNull
  private static Reflection.MethodBuilder buildCall(@NonNull String type, @NonNull String message)
      throws ClassNotFoundException {
    // Calls the method named after the level on that class with the message and a null String[]
    // argument. Class.forName throws ClassNotFoundException when the class isn't present.
    return new Reflection.MethodBuilder(null, type)
        .setStatic(Class.forName("com.belbelix.sdk.logger.Logger"))
        .addParam(String.class, message)
        .addParam(String[].class, null);
  }

  public static void d(@NonNull String message) {
    // Debug, info and verbose output requires debug mode or the "VAST" tag being loggable at that
    // level. Warn and error are always forwarded.
    if (debugMode || Log.isLoggable("VAST", Log.DEBUG)) {
      getLogger().debug("[VAST] " + message);
    }
  }

  public static void d(@NonNull String tag, @NonNull String message) {
    // The tag nests inside the prefix: d("Parser", "done") logs "[VAST] [Parser] done".
    d("[" + tag + "] " + message);
  }

  public static void e(@NonNull String message) {
    getLogger().error("[VAST] " + message);
  }

  public static void e(@NonNull String tag, @NonNull String message) {
    e("[" + tag + "] " + message);
  }

  public static void e(@NonNull String tag, @NonNull String message,
      @Nullable Throwable throwable) {
    e("[" + tag + "] " + message, throwable);
  }

  public static void e(@NonNull String message, @Nullable Throwable throwable) {
    getLogger().error("[VAST] " + message, throwable);
  }

  public static void i(@NonNull String message) {
    if (debugMode || Log.isLoggable("VAST", Log.INFO)) {
      getLogger().info("[VAST] " + message);
    }
  }

  public static void i(@NonNull String tag, @NonNull String message) {
    i("[" + tag + "] " + message);
  }


  public static boolean isDebugMode() {
    return debugMode;
  }

  public static void setDebugMode(boolean debugMode) {
    VASTLog.debugMode = debugMode;
  }

  public static void setLogger(@NonNull Logger logger) {
    customLogger = logger;
  }

  public static void v(@NonNull String message) {
    if (debugMode || Log.isLoggable("VAST", Log.VERBOSE)) {
      getLogger().verbose("[VAST] " + message);
    }
  }

  public static void v(@NonNull String tag, @NonNull String message) {
    v("[" + tag + "] " + message);
  }

  public static void w(@NonNull String message) {
    getLogger().warn("[VAST] " + message);
  }

  public static void w(@NonNull String tag, @NonNull String message) {
    w("[" + tag + "] " + message);
  }

  /**
   * An interface used to attach to VASTLibrary log events of different levels.
   */
  public interface Logger {
    /**
     * Logs a message for debug level
     *
     * @param message the message
     */
    void debug(@NonNull String message);

    /**
     * Logs a message for verbose level
     *
     * @param message the message
     */
    void verbose(@NonNull String message);

    /**
     * Logs a message for info level
     *
     * @param message the message
     */
    void info(@NonNull String message);

    /**
     * Logs a message for warn level
     *
     * @param message the message
     */
    void warn(@NonNull String message);

    /**
     * Logs a message for error level
     *
     * @param message the message
     */
    void error(@NonNull String message);

    /**
     * Logs a message for error level along with a {@link Throwable} for context
     *
     * @param message   the message
     * @param throwable a {@link Throwable} for context
     */
    void error(@NonNull String message, @Nullable Throwable throwable);
  }

}
