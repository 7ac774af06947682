/*
 * Saves any install referrer that, once trimmed, does not start with "utm_source=google-play"
 * under the preference "refererReferralKey". It then always passes the same intent to the
 * Analytics CampaignTrackingReceiver, so campaign tracking runs whether or not a key was stored.
 */
package com.company.qbucks.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.company.qbucks.utils.Common;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CustomCampaignTrackingReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {

        if (intent.hasExtra("referrer")) {

            if (intent.getStringExtra("referrer") != null && intent.getStringExtra("referrer").trim().startsWith("utm_source=google-play")) {
                // Google Play's own referrer carries no referral key

            } else if (intent.getStringExtra("referrer") != null && !intent.getStringExtra("referrer").trim().startsWith("utm_source=google-play")) {
                Common.savePref(context, "refererReferralKey", intent.getStringExtra("referrer").trim());
            }

        }
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
