package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Exposes methods to open streams for given URLs
 */
public abstract class UrlStreams {

  /**
   * Opens a {@link InputStream} for given URL
   *
   * @param url the URL to open {@link InputStream} for
   * @return an {@link InputStream} associated with given {@code url}
   */
  @NonNull
  public static InputStream openStream(@NonNull String url) throws IOException {
    try {
      return new URL(url).openStream();
    } catch (Throwable thrown) {
      // Checked exceptions such as IOException propagate unchanged and unwrapped. This line never
      // completes normally.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Rethrows the given {@link Throwable} without declaring it
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so any Throwable is rethrown as-is without being declared.
    throw (T) thrown;
  }
}
