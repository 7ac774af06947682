// Stand-in for Google Play services (not served): the stand-ins in stubs/ are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    public static GoogleApiAvailability getInstance() {
        return new GoogleApiAvailability();
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
