package com.company.qbucks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belbelix.sdk.nativead.StreamAdSource;
import com.belbelix.sdk.nativead.recyclerview.StreamAdRecyclerAdapter;
import com.company.qbucks.activity.MainDashboardActivity;
import com.company.qbucks.adapters.CompaignsAdapter;
import com.company.qbucks.models.CompaignDetails;
import com.company.qbucks.utils.Common;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import qbucks.StubServer;

/**
 * What tests and the start share: the stub server, the device the app runs on (a signed
 * package, an SMS from the server), and a way to follow the app from screen to screen.
 */
public final class Backend {

    private Backend() {
    }

    /**
     * Starts the stub server with its seed data, on a device where the app is installed signed
     * and, as in a new process, the SDK's ad pools are empty (their ads released).
     */
    public static StubServer start() throws Exception {
        installSigned();
        Map<String, StreamAdSource> pools = ReflectionHelpers.getStaticField(StreamAdSource.class, "INSTANCES");
        for (StreamAdSource pool : pools.values()) {
            ReflectionHelpers.callInstanceMethod(pool, "clear");
        }
        pools.clear();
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
        return launch(intent).get();
    }

    /** The same, with the screen's lifecycle at hand. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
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

    /** Shows the dashboard's tab and waits for its first page; the tab's fragment. */
    public static Fragment tab(MainDashboardActivity dashboard, int index) throws InterruptedException {
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(index);
        Fragment tab = dashboard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        idleUntil(() -> items(tab).size() > 0 || tab.getView().findViewById(R.id.noCampaigns).getVisibility() == View.VISIBLE);
        return tab;
    }

    public static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.recyclerview);
    }

    /** The rows of a tab's campaign list. */
    public static List<CompaignDetails> items(Fragment tab) {
        List<CompaignDetails> items = new ArrayList<>();
        CompaignsAdapter adapter = ReflectionHelpers.getField(tab, "adapter");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /** Taps the campaign's picture in the tab, as the user does. */
    public static void play(Fragment tab, String name) throws InterruptedException {
        int position = 0;
        while (items(tab).get(position).getViewType() == 0 || !items(tab).get(position).getName().equals(name)) {
            position++;
        }
        RecyclerView list = list(tab);
        int shown = position;
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        // Ads placed meanwhile move the row on: it is looked up again until it is laid out.
        idleUntil(() -> {
            list.scrollToPosition(row(tab, shown));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (holder[0] = list.findViewHolderForAdapterPosition(row(tab, shown))) != null;
        });
        holder[0].itemView.findViewById(R.id.imgCampaign).performClick();
    }

    /** The row of the list that shows the campaign at that position, the native ads placed before it counted. */
    public static int row(Fragment tab, int position) {
        StreamAdRecyclerAdapter rows = (StreamAdRecyclerAdapter) list(tab).getAdapter();
        int row = 0;
        while (rows.getItemViewType(row) < 0 || rows.getOriginalPosition(row) != position) {
            row++;
        }
        return row;
    }

    /** Waits for the app to start an activity; its intent. */
    public static Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }
}
