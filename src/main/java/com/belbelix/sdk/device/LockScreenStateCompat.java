/*
 * Reports whether a lock screen is set up, as a Boolean that is null when the answer is unknown.
 * From API 23 it asks KeyguardManager whether the device is secured; earlier releases read the
 * lock-pattern setting instead. The implementation is chosen once at class load, and isEnabled
 * forwards to it.
 */
package com.belbelix.sdk.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

/**
 * Compat class for retrieving device's lock screen state, on supported platforms.
 */
public final class LockScreenStateCompat {


  @NonNull
  private static LockChecker delegate;


  static {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      delegate = new KeyguardImpl();
    } else {
      delegate = new AutolockImpl();
    }
  }


  private LockScreenStateCompat() {
  }


  /**
   * @return {@code true} if lock screen is enabled
   */
  @Nullable
  public static Boolean isEnabled(@NonNull final Context context) {
    return delegate.isLocked(context);
  }


  interface LockChecker {
    /**
     * @return {@code true} if lock screen is enabled
     */
    @Nullable
    Boolean isLocked(@NonNull Context context);
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  static final class KeyguardImpl implements LockChecker {

    @Nullable
    @Override
    public Boolean isLocked(@NonNull Context context) {
      // isDeviceSecure returns a primitive boolean that is boxed here, so this path never yields
      // null.
      return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
    }

  }

  static final class AutolockImpl implements LockChecker {

    @Nullable
    @Override
    public Boolean isLocked(@NonNull Context context) {
      // Stays null when the setting does not exist. Otherwise the result is true only for the
      // value 1 and false for any other value.
      Boolean result = null;
      try {
        result = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED) == 1;
      } catch (Settings.SettingNotFoundException e) {
        // do nothing
      }
      return result;
    }

  }


}
