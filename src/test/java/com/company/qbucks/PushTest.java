/*
 * Robolectric tests of the app's push handling, each run against a fresh stub backend with the
 * seed user signed in. register() replays the dashboard's start-up, runs the registration service
 * it queued, and waits for the topic subscription. push() hands a message straight to the listener
 * service and returns the notification it posts. Tests then read the notification's pending intent
 * for the screen it opens and its extras, the prefs the app writes, or the user record the stub
 * server holds. tearDown stops the server after each test.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.company.qbucks.activity.DCAndHCActivity;
import com.company.qbucks.activity.LoginActivity;
import com.company.qbucks.activity.MainDashboardActivity;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.activity.PointsActivity;
import com.company.qbucks.activity.RewardsActivity;
import com.company.qbucks.activity.RewardsRedeemHistoryActivity;
import com.company.qbucks.activity.SupportActivity;
import com.company.qbucks.gcm.MyGcmListenerService;
import com.company.qbucks.gcm.RegistrationIntentService;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application context; every pref read and broadcast in these tests goes through
     * it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before the seed user signs in, and each test gets a new one.
        server = Backend.start();
        Backend.signInSeedUser();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's Backend.start bring up a server of its own.
        server.stop();
    }

    /** Runs the token registration as the dashboard starts it; the token it keeps. */
    private String register() throws Exception {
        // setup() takes the dashboard through create, start and resume, so it queues the services
        // it starts without running them.
        Robolectric.buildActivity(MainDashboardActivity.class).setup();
        Intent registration = null;
        // Drains the whole started-service queue and keeps the last RegistrationIntentService
        // intent; other services are dropped, and registration stays null if none was started.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                registration = started;
            }
        }
        // Robolectric does not run a started service by itself, so the registration service is
        // created and its start command is invoked directly.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // The dummyPn topic entry is empty until the subscription has stored the token, so this
        // waits for registration to finish.
        idleUntil(() -> !app.getSharedPreferences("GcmPubSub", Context.MODE_PRIVATE).getString("/topics/dummyPn", "").isEmpty());
        return Common.getStringPref(app, "gcmRegistrationToken", "");
    }

    @Test
    public void theTokenIsRegisteredWithTheTopicsAndSentOnceSignedIn() throws Exception {
        // Removing userId leaves no signed-in user, so the first registration must not send the
        // token.
        Common.deletePref(app, "userId");
        String token = register();
        for (String topic : RegistrationIntentService.TOPICS) {
            // Each topic in TOPICS is stored under "/topics/" plus its name, with the token as the
            // value.
            assertEquals(token, app.getSharedPreferences("GcmPubSub", Context.MODE_PRIVATE).getString("/topics/" + topic, ""));
        }
        // The default is true, so this passes only if the pref exists and holds false.
        assertFalse(Common.getBooleanPerf(app, "sentTokenToServer", true));

        // After signing in again, a second registration must keep the same token and now send it.
        Backend.signInSeedUser();
        assertEquals(token, register());
        // The default here is false, so the wait keeps polling until the pref is written as true.
        idleUntil(() -> Common.getBooleanPerf(app, "sentTokenToServer", false));
        // The seed user's record on the stub server, looked up by its phone number, must now carry
        // the token as deviceToken.
        assertEquals(token, server.user("9876543210").get("deviceToken").getAsString());
    }

    /** Delivers a push message to the app's listener, as the push service does. */
    private static Notification push(String from, String... data) {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications means the result can only be one posted by this message.
        notifications.cancelAll();
        Intent message = new Intent().putExtra("from", from);
        // Data comes as key, value pairs, e.g. ("pnType", "bonus") becomes the extra pnType=bonus;
        // an odd count throws when data[i + 1] is read.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Creates the listener service and runs its start command with the message, as the push
        // service would deliver it.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Null when the message posted nothing; otherwise the first notification shown.
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static String opens(Notification notification) {
        // Class name of the activity that the notification's content intent would start.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void eachMessageShowsTheScreenItNamesAndTheNewPoints() throws Exception {
        List<Object> heard = new ArrayList<>();
        // Records the argument of every event the application reports, so the test can check the
        // point totals it was told of.
        AppObserver points = (event, arg) -> heard.add(arg);
        MyApplication.getInstance().addObserver(points);

        // A referral message passes its referalPoints value on to the screen it opens.
        Notification referral = push("1234", "pnType", "referralUpdate", "message", "Ravi joined", "totalPoints", "110", "referalPoints", "25");
        assertEquals("25", shadowOf(referral.contentIntent).getSavedIntent().getStringExtra("referalPoints"));
        // Each row pairs a pnType with the activity its notification should open.
        String[][] direct = {{"points update", PointsActivity.class.getName()}, {"redeem", RewardsRedeemHistoryActivity.class.getName()},
                {"support", SupportActivity.class.getName()}, {"campaign", MainDashboardActivity.class.getName()},
                {"rewards", RewardsActivity.class.getName()}};
        for (String[] kind : direct) {
            // Each kind is pushed once without an image and once with imageUrl, and both must open
            // the same screen; the kind is the assertion message.
            assertEquals(kind[0], kind[1], opens(push("1234", "pnType", kind[0], "message", "A " + kind[0], "totalPoints", "90")));
            assertEquals(kind[0], kind[1], opens(push("1234", "pnType", kind[0], "message", "A " + kind[0], "totalPoints", "90",
                    "imageUrl", "http://api.example:8080/images/push.png")));
        }
        // Eleven messages were pushed, but the observer heard only three totals: 110 from the
        // referral and 90 twice from the ten direct messages.
        assertEquals(Arrays.asList("110", "90", "90"), heard);


        // Messages from these topics carry no pnType and must still open the dashboard.
        for (String topic : new String[]{"updates", "offers", "customPn"}) {
            assertEquals(MainDashboardActivity.class.getName(), opens(push("/topics/" + topic, "message", "News")));
        }
        assertEquals(MainDashboardActivity.class.getName(), opens(push("/topics/new_campaign", "pnType", "New campaign",
                "message", "Drive Time", "imageUrl", "http://api.example:8080/images/campaign-8.png")));
        assertEquals(RewardsActivity.class.getName(), opens(push("/topics/new_rewards", "pnType", "New reward",
                "message", "Headphones", "imageUrl", "http://api.example:8080/images/reward-4a.png")));
        // Unregisters the observer so it does not outlive this test.
        MyApplication.getInstance().deleteObserver(points);
    }

    @Test
    public void aPageOrPictureMessageOpensTheDashboardAtOnceOrByItsNotification() throws Exception {
        // With isWeb true, imageUrl is a page address; the notification opens the dashboard and
        // passes that address as the url extra.
        Intent page = shadowOf(push("/topics/dummyPn", "message", "See this", "imageUrl", "http://api.example:8080/offer.html", "isWeb", "true")
                .contentIntent).getSavedIntent();
        assertEquals(MainDashboardActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.example:8080/offer.html", page.getStringExtra("url"));

        // Fakes a running task whose top activity is the dashboard, as if the app were in the
        // foreground.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainDashboardActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push("1234", "pnType", "dummyPn", "message", "See this", "imageUrl", "http://api.example:8080/images/offer.png", "isWeb", "false");
        // In that state the message starts the dashboard at once, so the started-activity queue is
        // read rather than the notification.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainDashboardActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("false", shown.getStringExtra("isWeb"));
    }

    @Test
    public void aBonusMessageOpensTheBonusCardsOverTheDashboardAndASignedOutUserSignsIn() throws Exception {
        Notification bonus = push("1234", "pnType", "bonus", "message", "A bonus card for you");
        // The content intent holds a stack of intents: the dashboard at index 0, with the bonus
        // cards screen above it at index 1.
        Intent[] stack = shadowOf(bonus.contentIntent).getSavedIntents();
        assertEquals(MainDashboardActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(DCAndHCActivity.class.getName(), stack[1].getComponent().getClassName());
        // moveTo is passed as the string "2".
        assertEquals("2", stack[1].getStringExtra("moveTo"));

        // Once userId is removed, the same page message opens the login screen instead of the
        // dashboard.
        Common.deletePref(app, "userId");
        assertEquals(LoginActivity.class.getName(), opens(push("1234", "pnType", "dummyPn", "message", "See this",
                "imageUrl", "http://api.example:8080/offer.html", "isWeb", "true")));
    }

    @Test
    public void anInstallReferrerKeyIsSentWithTheSignIn() throws Exception {
        Common.deletePref(app, "userId");
        // The referral broadcast is limited to the app's own package, so only its receiver gets
        // it.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "ASHA1234"));
        // Waits until the receiver has stored the referrer value under refererReferralKey.
        idleUntil(() -> !Common.getStringPref(app, "refererReferralKey", "").isEmpty());
        assertEquals("ASHA1234", Common.getStringPref(app, "refererReferralKey", ""));

        // The login screen is built with the country extras, then a new number is entered and
        // submitted.
        Activity form = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra("countryCode", "91").putExtra("countryNameCode", "IN")).setup().get();
        ((android.widget.EditText) form.findViewById(R.id.inputLogin)).setText("9812345678");
        form.findViewById(R.id.btnLogin).performClick();
        // The server has no record for this number until the sign-in request arrives, so user()
        // returns null until then.
        idleUntil(() -> server.user("9812345678") != null);
        // The stored referral key must reach the server as the new user's referredBy.
        assertEquals("ASHA1234", server.user("9812345678").get("referredBy").getAsString());
    }
}
