/*
 * Reports whether developer options are turned on, using one of three strategies chosen once at
 * class load by SDK level. From API 17 it reads the global setting, on exactly API 16 it reads the
 * secure setting, and below that it always answers false. Both reading paths treat a missing
 * setting as 0 and any nonzero value as enabled.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

/**
 * Compat class for retrieving developer options state, on supported platforms.
 */
public final class DeveloperOptionsCompat {


  @NonNull
  private static DeveloperOptionsChecker delegate;


  static {
    // The >= check must come first so that API 17 and later never fall into the exact-equality
    // branch meant only for API 16.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      delegate = new GlobalSettingsImpl();
    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
      delegate = new SecureSettingsImpl();
    } else {
      delegate = new DisabledImpl();
    }
  }


  private DeveloperOptionsCompat() {
  }


  /**
   * @return {@code true} if developer options are enabled
   */
  public static boolean isDeveloperOptionsEnabled(@NonNull final Context context) {
    return delegate.isEnabled(context);
  }


  interface DeveloperOptionsChecker {
    boolean isEnabled(@NonNull Context context);
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
  static final class GlobalSettingsImpl implements DeveloperOptionsChecker {

    @Override
    public boolean isEnabled(@NonNull Context context) {
      return Settings.Global.getInt(
          context.getContentResolver(),
          Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
          0) != 0;
    }

  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  static final class SecureSettingsImpl implements DeveloperOptionsChecker {

    @Override
    public boolean isEnabled(@NonNull Context context) {
      return Settings.Secure.getInt(
          context.getContentResolver(),
          Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED,
          0) != 0;
    }

  }

  /**
   * Used on releases below API 16. Here false means "cannot tell" as well as "disabled", and
   * callers have no way to separate the two.
   */
  static final class DisabledImpl implements DeveloperOptionsChecker {

    @Override
    public boolean isEnabled(@NonNull Context context) {
      // not possible to determine if developer options are enabled
      return false;
    }

  }


}
