package com.company.qbucks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Telephony;

import com.company.qbucks.utils.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import qbucks.StubServer;

/**
 * What tests and the start share: the stub server, the device the app runs on (a signed
 * package, an SMS from the server), and a way to follow the app from screen to screen.
 */
public final class Backend {

    private Backend() {
    }

    /** Starts the stub server with its seed data, on a device where the app is installed signed. */
    public static StubServer start() throws Exception {
        installSigned();
        return StubServer.start("stubs/server/data.json");
    }

    /** The seed user of data.json, signed in on this device. */
    public static void signInSeedUser() {
        Context app = RuntimeEnvironment.getApplication();
        Common.savePref(app, "userId", "1");
        Common.savePref(app, "accessToken", "seed-token-1");
        Common.saveBooleanPref(app, "isOtpVerified", true);
    }

    /** The app as a device holds it: installed with a signature, which the dashboard reads. */
    public static void installSigned() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.company.qbucks").signatures = new Signature[]{new Signature("00")};
    }

    /** Runs the main looper, where Volley answers, until the condition holds or 10 s pass. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
    }

    /** The activity the app asked to start last, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that an intent of the app names, as the system would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** An incoming SMS, as the phone broadcasts it: one GSM 7-bit SMS-DELIVER PDU. */
    public static Intent sms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        pdu.write(body.length());
        int bits = 0;
        int count = 0;
        for (char c : body.toCharArray()) {
            bits |= (c & 0x7F) << count;
            count += 7;
            while (count >= 8) {
                pdu.write(bits & 0xFF);
                bits >>>= 8;
                count -= 8;
            }
        }
        if (count > 0) {
            pdu.write(bits & 0xFF);
        }
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }
}
