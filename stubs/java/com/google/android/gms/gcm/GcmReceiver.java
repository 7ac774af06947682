// Stand-in for Google Cloud Messaging's receiver (not served): hands a received message on to
// the app's listener service that takes the same action.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(intent);
        message.setComponent(null);
        message.setPackage(context.getPackageName());
        context.startService(message);
    }
}
