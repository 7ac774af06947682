/*
 * Classifies the device's location mode as "high", "sensorsOnly" or "batterySaving", or as null
 * when it cannot be determined. From KitKat it maps the secure location-mode integer directly.
 * Before KitKat it infers the mode from which providers appear in the allowed-providers setting.
 * The strategy is fixed once at class load, and getAccuracy forwards to it.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

/**
 * Compat class for retrieving device location accuracy mode, on supported platforms
 */
public final class LocationAccuracyCompat {


  /**
   * Public so that tests can compare against the exact strings that getAccuracy returns.
   */
  @VisibleForTesting
  public static final String HIGH = "high";
  @VisibleForTesting
  public static final String SENSORS_ONLY = "sensorsOnly";
  @VisibleForTesting
  public static final String BATTERY_SAVING = "batterySaving";


  @NonNull
  private static AccuracyReader delegate;


  static {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      delegate = new SecureModeImpl();
    } else {
      delegate = new ProvidersImpl();
    }
  }


  private LocationAccuracyCompat() {
  }


  /**
   * @return device's Location accuracy mode,
   * or {@code null} if it cannot be determined
   */
  @Nullable
  public static String getAccuracy(@NonNull final Context context) {
    return delegate.readAccuracy(context);
  }


  interface AccuracyReader {
    /**
     * @return device's Location mode,
     * or {@code null} if it cannot be determined
     */
    @Nullable
    String readAccuracy(Context context);
  }

  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  static final class SecureModeImpl implements AccuracyReader {

    @Nullable
    @Override
    public String readAccuracy(@NonNull Context context) {
      // Stays null when the setting is missing or holds any value other than the three mapped
      // modes, such as the off mode.
      String result = null;
      try {
        final int locationMode =
            Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
          result = HIGH;
        } else if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
          result = SENSORS_ONLY;
        } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
          result = BATTERY_SAVING;
        }

      } catch (Settings.SettingNotFoundException e) {
        // do nothing
      }
      return result;
    }

  }

  static final class ProvidersImpl implements AccuracyReader {

    @Nullable
    @Override
    public String readAccuracy(@NonNull Context context) {
      String result = null;

      @SuppressWarnings("deprecation")
      final String locationProviders =
          Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

      // A null or empty provider string means no providers are allowed, which leaves the result
      // null.
      if (!TextUtils.isEmpty(locationProviders)) {
        // the device has at least one location provider
        if (locationProviders.contains(LocationManager.GPS_PROVIDER)
            && locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
          result = HIGH;
        } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
          result = SENSORS_ONLY;
        } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
          result = BATTERY_SAVING;
        }
      }

      return result;
    }

  }


}
