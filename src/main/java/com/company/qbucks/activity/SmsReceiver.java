/*
 * Joins all parts of a received SMS into one trimmed string and passes the trailing four-character
 * code to the subclass.
 */
package com.company.qbucks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Reads an incoming SMS; one that says "your otp is " hands its last four characters, the OTP,
 * to onOtpReceived.
 */
public abstract class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other broadcast is ignored.
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        StringBuilder body = new StringBuilder();
        // A long SMS arrives in several parts; appending them in order rebuilds the full text.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        String msg = body.toString().trim();
        // The match is case-sensitive and takes the last four characters, so "... your otp is
        // 4821" yields "4821"; any text after the code would be taken instead.
        if (msg.contains("your otp is ")) {
            onOtpReceived(msg.substring(msg.length() - 4));
        }
    }

    protected abstract void onOtpReceived(String otp);
}
