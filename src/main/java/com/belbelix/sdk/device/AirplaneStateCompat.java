/*
 * Reports whether airplane mode is on by reading the airplane-mode setting as an integer, with a
 * default of 0, and treating any nonzero value as on. A static initializer picks one of two
 * checker implementations once, when the class loads, based on the running SDK level. The public
 * isEnabled call then forwards to that checker.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

/**
 * Compat class for retrieving airplane mode state, on supported platforms.
 */
public final class AirplaneStateCompat {


  /**
   * Assigned exactly once, in the static block, before any caller can reach isEnabled.
   */
  @NonNull
  private static AirplaneStateChecker delegate;


  static {
    // Settings.Global exists only from API 17 (JELLY_BEAN_MR1), so earlier releases read the same
    // key through the System settings table.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      delegate = new GlobalSettingsImpl();
    } else {
      delegate = new SystemSettingsImpl();
    }
  }


  private AirplaneStateCompat() {
  }


  /**
   * @return {@code true} if airplane mode is on
   */
  public static boolean isEnabled(@NonNull final Context context) {
    return delegate.isEnabled(context);
  }


  interface AirplaneStateChecker {
    boolean isEnabled(@NonNull Context context);
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
  static final class GlobalSettingsImpl implements AirplaneStateChecker {

    @Override
    public boolean isEnabled(@NonNull Context context) {
      return Settings.Global.getInt(
          context.getContentResolver(),
          Settings.Global.AIRPLANE_MODE_ON,
          0) != 0;
    }

  }

  static final class SystemSettingsImpl implements AirplaneStateChecker {

    @Override
    public boolean isEnabled(@NonNull Context context) {
      return Settings.System.getInt(
          context.getContentResolver(),
          Settings.Global.AIRPLANE_MODE_ON,
          0) != 0;
    }

  }


}
