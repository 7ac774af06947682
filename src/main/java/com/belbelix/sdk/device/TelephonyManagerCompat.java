/*
 * Wraps the system TelephonyManager to turn its integer network type into a readable name. Callers
 * obtain an instance through from, which returns null when the telephony service is unavailable,
 * and then call getNetworkTypeName on it. Named constants and the raw values 16 through 19 map to
 * fixed labels. Any other value becomes "AND_NT_" followed by the number.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

/**
 * Compat class for {@link TelephonyManager TelephonyManager} {@code getNetworkType} method.
 */
public final class TelephonyManagerCompat {


  /**
   * Never null: the private constructor is reached only from from, after a null check.
   */
  @NonNull
  private final TelephonyManager telephonyManager;


  private TelephonyManagerCompat(@NonNull final TelephonyManager telephonyManager) {
    this.telephonyManager = telephonyManager;
  }


  /**
   * @return Compat instance reference that wraps the system {@code TelephonyManager}
   */
  @Nullable
  public static TelephonyManagerCompat from(@NonNull final Context context) {
    // Left null when the context has no telephony service, so callers of from must check the
    // result before use.
    TelephonyManagerCompat instance = null;

    final TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager != null) {
      instance = new TelephonyManagerCompat(telephonyManager);
    }

    return instance;
  }


  /**
   * @return the radio technology (network type) currently in use on the device.
   * @see TelephonyManager#getNetworkType()
   */
  @NonNull
  public final String getNetworkTypeName() {
    String connection;
    // Read fresh on every call, so the name reflects the network type at that moment rather than
    // when the wrapper was created.
    final int networkType = telephonyManager.getNetworkType();

    switch (networkType) {
      case TelephonyManager.NETWORK_TYPE_1xRTT:
        connection = "CDMA - 1xRTT";
        break;
      case TelephonyManager.NETWORK_TYPE_CDMA:
        connection = "CDMA";
        break;
      case TelephonyManager.NETWORK_TYPE_EDGE:
        connection = "EDGE";
        break;
      case TelephonyManager.NETWORK_TYPE_EHRPD:
        connection = "CDMA - eHRPD";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
        connection = "CDMA - EvDo rev. 0";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
        connection = "CDMA - EvDo rev. A";
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        connection = "CDMA - EvDo rev. B";
        break;
      case TelephonyManager.NETWORK_TYPE_GPRS:
        connection = "GPRS";
        break;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        connection = "HSDPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPA:
        connection = "HSPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        connection = "HSPA+";
        break;
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        connection = "HSUPA";
        break;
      case TelephonyManager.NETWORK_TYPE_IDEN:
        connection = "iDEN";
        break;
      case TelephonyManager.NETWORK_TYPE_LTE:
        connection = "LTE";
        break;
      case TelephonyManager.NETWORK_TYPE_UMTS:
        connection = "UMTS";
        break;
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        connection = "UNKNOWN";
        break;
      // Values 16 through 19 are matched as plain integers, each returning the label written in
      // its case.
      case 16:
        connection = "GSM";
        break;
      case 17:
        connection = "TD_SCDMA";
        break;
      case 18:
        connection = "IWLAN";
        break;
      case 19:
        connection = "LTE_CA";
        break;
      default:
        // Unlisted values keep their number in the name, so a type of 20 yields "AND_NT_20" and
        // distinct codes still produce distinct strings.
        connection = "AND_NT_" + networkType;
        break;
    }
    return connection;
  }


}
