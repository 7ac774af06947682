/*
 * Measures the free bytes on the filesystem at a given path using StatFs. At class load it chooses
 * between the byte-count call available from API 18 and a block-count calculation for older
 * releases. getBytes forwards the path to whichever provider was chosen.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

/**
 * Compat class for obtaining the available space on a system partition, on supported platforms.
 */
public final class AvailableSpaceCompat {


  @NonNull
  private static SpaceProvider delegate;


  static {
    // getAvailableBytes exists only from API 18 (JELLY_BEAN_MR2), so earlier releases fall back to
    // the block arithmetic.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      delegate = new GlobalStatFsImpl();
    } else {
      delegate = new LegacyStatFsImpl();
    }
  }


  private AvailableSpaceCompat() {
  }


  /**
   * @return The available space on a system partition, in bytes.
   */
  public static long getBytes(@NonNull final Context context, @NonNull final String systemPartition) {
    return delegate.measureBytes(context, systemPartition);
  }


  interface SpaceProvider {
    long measureBytes(@NonNull Context context, @NonNull String systemPartition);
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  static final class GlobalStatFsImpl implements SpaceProvider {

    @Override
    public long measureBytes(@NonNull Context context, @NonNull String systemPartition) {
      return new StatFs(systemPartition).getAvailableBytes();
    }

  }

  static final class LegacyStatFsImpl implements SpaceProvider {

    @Override
    @SuppressWarnings("deprecation")
    public long measureBytes(@NonNull Context context, @NonNull String systemPartition) {
      final StatFs sf = new StatFs(systemPartition);
      // The cast to long happens before the multiply, so the product is computed in 64 bits. For
      // example, 2,000,000 blocks of 4,096 bytes is 8,192,000,000, which would overflow an int.
      return (long) sf.getAvailableBlocks() * sf.getBlockSize();
    }

  }


}
