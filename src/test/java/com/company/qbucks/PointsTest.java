/*
 * Covers the points screen against the stub server: the total and its breakdown, sharing points
 * with another user's mobile, the form's refusals, filling the number from a picked contact, the
 * tiles and the referral push, and the referral screen's share links. setUp starts the server,
 * signs in the seed user and stores the user's own mobile number and referral key. The own-number
 * refusal and the link check depend on those two values. points() waits until both point requests
 * have answered so that a late answer cannot overwrite what a test then reads.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static com.company.qbucks.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.activity.NewReferralPolicyActivity;
import com.company.qbucks.activity.PointsActivity;
import com.company.qbucks.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signInSeedUser();
        // The user's own number, which the share form must refuse.
        Common.savePref(app, "mobileNumber", "9876543210");
        // The key expected at the end of the referral link.
        Common.savePref(app, "referralKey", "ASHA1234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Activity points(Intent intent) throws Exception {
        Activity points = Robolectric.buildActivity(PointsActivity.class, intent).setup().get();
        // The screen asks for the points in onCreate and again in onResume: both answers are in
        // before the test acts, or a late one overwrites what the action shows.
        Set<?> requests = ReflectionHelpers.getField(MyApplication.getInstance().getRequestQueue(), "mCurrentRequests");
        // A filled earnedPnts field shows at least one answer has arrived; an empty request set
        // shows none is still in flight.
        idleUntil(() -> !text(points, R.id.earnedPnts).isEmpty() && requests.isEmpty());
        return points;
    }

    /** Fills the share form and taps Share; the error the form shows, if any. */
    private static CharSequence share(Activity points, String mobile, String amount) {
        // Opens the share form. The phone error is cleared before new values are typed, so an
        // error from a previous call cannot leak into this one.
        points.findViewById(R.id.shareIconLayout).performClick();
        ((EditText) points.findViewById(R.id.input_phone)).setError(null);
        ((EditText) points.findViewById(R.id.input_phone)).setText(mobile);
        ((EditText) points.findViewById(R.id.input_number_of_points)).setText(amount);
        points.findViewById(R.id.sharepointsBtn).performClick();
        // The phone field's error is returned first, so a phone error hides any points error; null
        // means neither field complained.
        CharSequence phoneError = ((EditText) points.findViewById(R.id.input_phone)).getError();
        return phoneError != null ? phoneError : ((EditText) points.findViewById(R.id.input_number_of_points)).getError();
    }

    @Test
    public void thePointsScreenShowsTheTotalAndItsBreakdown() throws Exception {
        Activity points = points(new Intent());
        assertEquals("Total Points : 85", text(points, R.id.tvPoints));
        assertEquals("85", text(points, R.id.txt_points));
        assertEquals("20", text(points, R.id.earnedPnts));
        assertEquals("15", text(points, R.id.bonusPoints));
        assertEquals("60", text(points, R.id.referralPnts));
        assertEquals("10", text(points, R.id.txtReedemPoints));
        assertEquals("0", text(points, R.id.sharePnts));
    }

    @Test
    public void pointsAreSharedWithAnotherUsersMobile() throws Exception {
        Activity points = points(new Intent());
        // Null means the form accepted the input and the request went to the server.
        assertEquals(null, share(points, "9123456780", "30"));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.youhaveText) != null);
        assertEquals("You have successfully shared 30 points",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.youhaveText)).getText().toString());
        // The new share total arrives in a later answer. 85 minus 30 gives the 55 that must be
        // shown on screen and stored in preferences.
        idleUntil(() -> text(points, R.id.sharePnts).equals("30"));
        assertEquals("Total Points : 55", text(points, R.id.tvPoints));
        assertEquals("55", Common.getStringPref(RuntimeEnvironment.getApplication(), "points", ""));
    }

    @Test
    public void aShareIsRefusedForABadOrOwnNumberTooManyPointsOrAStranger() throws Exception {
        Activity points = points(new Intent());
        // Five digits is not a valid phone number.
        assertEquals("Enter a valid Phone Number", share(points, "12345", "10").toString());
        // The number stored as the user's own in setUp.
        assertEquals("Please check the number", share(points, "9876543210", "10").toString());
        // 86 is one more than the 85 points held.
        assertEquals(points.getString(R.string.you_dont_have_enough_points), share(points, "9123456780", "86").toString());
        // 99999999999 is beyond the range of an int and is refused as invalid, not as too many
        // points.
        assertEquals("Please enter valid points", share(points, "9123456780", "99999999999").toString());
        // A well-formed number that passes the form; the server's answer that no user has it must
        // appear in a dialog.
        share(points, "9000000000", "10");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        assertEquals("No QBucks user has the number 9000000000",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        // A refused share leaves the stored points at 85.
        assertEquals("85", Common.getStringPref(RuntimeEnvironment.getApplication(), "points", ""));
    }

    /** The phone's contacts, with one contact. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{"+91 91234 56780", "Ravi Kumar"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedContactFillsInItsLastTenDigits() throws Exception {
        // Registered under the contacts authority so the screen's lookup of the picked URI reaches
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity points = points(new Intent());
        points.findViewById(R.id.contactsImg).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a phone data URI as the picker's result.
        shadowOf(points).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        // "+91 91234 56780" reduced to its digits is 919123456780, and its last ten digits are
        // 9123456780.
        assertEquals("9123456780", text(points, R.id.input_phone));
        assertEquals("Ravi Kumar", text(points, R.id.input_name));
    }

    @Test
    public void theTilesOpenCheckInsAndRewardsAndAReferralPushShowsItsPoints() throws Exception {
        // The referral extra makes the screen show a dialog with those points.
        Activity points = points(new Intent().putExtra("referalPoints", "50"));
        // The referral dialog is found by its points view, not by its position among the shown
        // dialogs.
        Dialog referral = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_points) != null).findFirst().get();
        // The exact text, including its padding spaces and line break.
        assertEquals("50   \nPoints   ", ((TextView) referral.findViewById(R.id.tv_points)).getText().toString());
        points.findViewById(R.id.checkInLayout).performClick();
        assertEquals("com.company.qbucks.activity.DCAndHCActivity", nextStarted().getComponent().getClassName());
        points.findViewById(R.id.redeemIconLayout).performClick();
        assertEquals("com.company.qbucks.activity.DealsAndRewardsActivity", nextStarted().getComponent().getClassName());
    }

    /**
     * Registers a share activity of the given package for plain-text send intents, so the referral
     * screen sees that app as installed.
     */
    private static void installApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void theReferralLinkCarriesTheKeyToTheAppChosen() throws Exception {
        installApp("com.twitter.android");
        installApp("com.whatsapp");
        Activity referral = Robolectric.buildActivity(NewReferralPolicyActivity.class).setup().get();
        String link = "https://play.google.com/store/apps/details?id=com.company.qbucks&referrer=ASHA1234";
        int[] icons = {R.id.twitterIcon, R.id.whatsappIcon, R.id.facebookIcon};
        // The third icon's app is not registered, so its send intent must carry no package.
        String[] apps = {"com.twitter.android", "com.whatsapp", null};
        for (int i = 0; i < icons.length; i++) {
            referral.findViewById(R.id.LLStartReferring).performClick();
            ShadowDialog.getLatestDialog().findViewById(icons[i]).performClick();
            // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
            Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(apps[i], shared.getPackage());
            assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        }
        referral.findViewById(R.id.LLStartReferring).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mailIcon).performClick();
        // The mail icon starts nothing.
        assertEquals(null, nextStarted());
    }
}
