// Stand-in for Google Cloud Messaging's topics (not served): there is no push service to
// subscribe with, so the device keeps the topics it subscribed to, with the token, in its prefs.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private final SharedPreferences subscriptions;

    private GcmPubSub(Context context) {
        subscriptions = context.getSharedPreferences("GcmPubSub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        subscriptions.edit().putString(topic, registrationToken).apply();
    }
}
