/*
 * Builds a tracking URL from a template by replacing the bracketed macros with values set on the
 * builder. Each macro is replaced only when its value is set, except the cache buster, which build
 * always fills with a fresh random number.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.VASTLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Expands the macros [ERRORCODE], [CONTENTPLAYHEAD], [ASSETURI] and [CACHEBUSTING]
 * in a tracking URL.
 */
public class TrackingUrlBuilder {

  @NonNull
  private final String urlTemplate;
  @Nullable
  private Integer contentPlayhead;
  @Nullable
  private String assetUri;
  /**
   * Package-private with no setter here, so only code in this package can set the error code.
   */
  @Nullable
  Integer errorCode;

  @NonNull
  public static TrackingUrlBuilder create(@NonNull final String url) {
    return new TrackingUrlBuilder(url);
  }

  private TrackingUrlBuilder(@NonNull final String url) {
    urlTemplate = url;
  }

  @NonNull
  private static String formatOffset(final int millis) {
    // Example: 3723456 ms gives hours 1, minutes 62 % 60 = 2, seconds 3723 % 60 = 3 and millis
    // 456, printed as 01:02:03.456.
    return String.format(Locale.US, "%02d:%02d:%02d.%03d",
        TimeUnit.MILLISECONDS.toHours(millis),
        TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
        TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1),
        (millis % 1000)
    );
  }

  @NonNull
  private static String randomCacheBuster() {
    // Math.random() * 100_000_000 rounds to a value from 0 to 100000000; %08d pads smaller values
    // with zeros to eight digits, so 42 becomes 00000042.
    return String.format(Locale.US, "%08d", Math.round(Math.random() * 100_000_000));
  }

  @NonNull
  public String build() {
    String url = urlTemplate;

    if (errorCode != null) {
      // replaceAll treats the pattern as a regex, which is why the brackets are escaped, and it
      // replaces every occurrence.
      url = url.replaceAll("\\[ERRORCODE\\]", String.valueOf(errorCode));
    }

    if (contentPlayhead != null) {
      final String formattedOffset = formatOffset(contentPlayhead);
      url = url.replaceAll("\\[CONTENTPLAYHEAD\\]", formattedOffset);
    }

    // If encoding fails, the error is logged and the [ASSETURI] macro is left in the URL as is.
    if (assetUri != null) {

      try {
        final String encodedUrl = URLEncoder.encode(assetUri, "UTF-8");
        url = url.replaceAll("\\[ASSETURI\\]", encodedUrl);
      } catch (UnsupportedEncodingException e) {
        VASTLog.e("Failed to encode url", e);
      }

    }

    // The random number is computed once per build call, so every [CACHEBUSTING] in one URL gets
    // the same value, while separate calls get different ones.
    return url.replaceAll("\\[CACHEBUSTING\\]", randomCacheBuster());
  }

  @NonNull
  public TrackingUrlBuilder setContentPlayhead(@Nullable final Integer contentPlayhead) {
    this.contentPlayhead = contentPlayhead;
    return this;
  }

  @NonNull
  public TrackingUrlBuilder setAssetUri(@Nullable final String assetUri) {
    this.assetUri = assetUri;
    return this;
  }
}
