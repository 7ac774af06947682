// Stand-in for Google Mobile Ads (not served): the ad callbacks, all no-ops to override.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
