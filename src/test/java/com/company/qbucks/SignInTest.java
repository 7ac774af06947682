/*
 * Robolectric tests for the sign-in flow against a fresh stub server per test. The flow runs
 * launch screen, country picker, login form, OTP screen, dashboard, and the stored preferences
 * decide where a later launch resumes. requestOtp types a number or e-mail and waits for the form
 * to finish, then opens the OTP screen it started. The server records each sent message, and
 * otpSentTo reads the OTP back from the end of the last one. Wrong, short and resent OTPs are
 * covered, and so are an OTP read from an incoming SMS, an expired session and the terms link.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static com.company.qbucks.Backend.nextStarted;
import static com.company.qbucks.Backend.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.company.qbucks.activity.LoginActivity;
import com.company.qbucks.activity.MainDashboardActivity;
import com.company.qbucks.activity.OtpVerificationActivity;
import com.company.qbucks.activity.TermsAndCondtionsActivity;
import com.company.qbucks.activity.WelComeWithCountryActivity;
import com.company.qbucks.utils.Common;
import com.hbb20.CountryCodePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Ten digits; the malformed-entry test uses 0, 5 and 11 digits against it.
     */
    private static final String MOBILE = "9812345678";

    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Starts the form as the country picker would, with the calling code and the two-letter
     * country code as extras.
     */
    private Activity signInForm(String countryCode, String countryNameCode) throws Exception {
        Intent chosen = new Intent(app, LoginActivity.class)
                .putExtra("countryCode", countryCode).putExtra("countryNameCode", countryNameCode);
        return Robolectric.buildActivity(LoginActivity.class, chosen).setup().get();
    }

    /** Fills the form, asks for the OTP and opens the OTP screen the app goes to. */
    private Activity requestOtp(Activity form, String login) throws Exception {
        ((EditText) form.findViewById(R.id.inputLogin)).setText(login);
        form.findViewById(R.id.btnLogin).performClick();
        // The form finishes itself when it moves on, so a refused entry would keep this wait from
        // being met.
        idleUntil(() -> form.isFinishing());
        return open(nextStarted());
    }

    private void typeOtp(Activity otpScreen, String otp) {
        // Fills one box per character; an OTP longer than four characters would index past this
        // array, a shorter one leaves boxes empty.
        int[] boxes = {R.id.Otp1, R.id.Otp2, R.id.Otp3, R.id.Otp4};
        for (int i = 0; i < otp.length(); i++) {
            ((EditText) otpScreen.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
        otpScreen.findViewById(R.id.RLVerify).performClick();
    }

    private String otpSentTo(String recipient) {
        String message = server.lastMessageTo(recipient);
        // Takes the last four characters of the message as the OTP, so a message shorter than four
        // throws.
        return message.substring(message.length() - 4);
    }

    private Intent dashboardAfter(Activity otpScreen) throws Exception {
        // The OTP screen finishes when verification succeeds, so the next started intent is the
        // one it launched.
        idleUntil(() -> otpScreen.isFinishing());
        return nextStarted();
    }

    @Test
    public void firstStartChoosesTheCountryThenSignsInThere() throws Exception {
        // With no stored state the launcher forwards to the country screen instead of showing the
        // form.
        launch();
        Activity welcome = open(nextStarted());
        assertTrue(welcome instanceof WelComeWithCountryActivity);
        CountryCodePicker picker = welcome.findViewById(R.id.country_code_picker_activity);
        assertEquals("91", picker.getSelectedCountryCode());
        // Selects by the item's label; India (91) is the default before the loop.
        for (int i = 0; i < picker.getCount(); i++) {
            if (picker.getItemAtPosition(i).toString().startsWith("United Kingdom")) {
                picker.setSelection(i);
            }
        }
        welcome.findViewById(R.id.btn_getStarted).performClick();

        Activity form = open(nextStarted());
        assertEquals("United Kingdom (+44)", ((TextView) form.findViewById(R.id.txtCountry)).getText().toString());
        // After choosing a country other than India the form asks for an e-mail, as the hint
        // shows.
        assertEquals(app.getString(R.string.hint_email), ((EditText) form.findViewById(R.id.inputLogin)).getHint().toString());
    }

    @Test
    public void signInSendsAnOtpToTheNumberOrTheEmail() throws Exception {
        Activity india = requestOtp(signInForm("91", "IN"), MOBILE);
        assertTrue(india instanceof OtpVerificationActivity);
        // A mobile number is shown with its calling code, "+91-" plus the number, while an e-mail
        // below is shown as typed.
        assertEquals("+91-" + MOBILE, ((TextView) india.findViewById(R.id.tvphone)).getText().toString());
        assertNotNull(server.lastMessageTo(MOBILE));

        // Clears the in-progress flag before the second sign-in.
        Common.saveBooleanPref(app, "isOtpVerificationInProgress", false);
        Activity abroad = requestOtp(signInForm("44", "GB"), "sam@mail.example");
        assertEquals("sam@mail.example", ((TextView) abroad.findViewById(R.id.tvphone)).getText().toString());
    }

    @Test
    public void anEmptyOrMalformedEntryIsRefusedOnTheForm() throws Exception {
        Activity form = signInForm("91", "IN");
        EditText input = form.findViewById(R.id.inputLogin);
        for (String entry : new String[]{"", "12345", "98123456789"}) {
            input.setText(entry);
            form.findViewById(R.id.btnLogin).performClick();
            // Each of the three entries gets the mobile error and nothing is sent.
            assertEquals(app.getString(R.string.err_msg_mobile), input.getError().toString());
        }
        Activity abroad = signInForm("44", "GB");
        EditText email = abroad.findViewById(R.id.inputLogin);
        email.setText("sam@");
        abroad.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.err_msg_email), email.getError().toString());
        // A condition that is already true lets pending work run once, so a late request or screen
        // change would show up in the checks below.
        idleUntil(() -> true);
        assertNull(nextStarted());
        assertNull(server.lastMessageTo("sam@"));
    }

    @Test
    public void theRightOtpOpensTheDashboardAndAWrongOneStays() throws Exception {
        Activity otpScreen = requestOtp(signInForm("91", "IN"), MOBILE);
        String otp = otpSentTo(MOBILE);

        typeOtp(otpScreen, "12");
        assertEquals("Please Enter a Valid OTP", ShadowToast.getTextOfLatestToast());

        // Chooses a four-digit code that surely differs from the real one.
        typeOtp(otpScreen, otp.equals("0000") ? "1111" : "0000");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        assertTrue(message.getText().toString().startsWith("The OTP is not valid"));
        // A wrong OTP only shows the message dialog; the screen stays open for another try.
        assertFalse(otpScreen.isFinishing());

        typeOtp(otpScreen, otp);
        assertEquals(MainDashboardActivity.class.getName(), dashboardAfter(otpScreen).getComponent().getClassName());
        // A successful check marks the user verified and clears the in-progress flag.
        assertTrue(Common.getBooleanPerf(app, "isOtpVerified", false));
        assertFalse(Common.getBooleanPerf(app, "isOtpVerificationInProgress", true));
    }

    @Test
    public void resendIssuesANewOtpAndTheOldOneNoLongerWorks() throws Exception {
        Activity otpScreen = requestOtp(signInForm("91", "IN"), MOBILE);
        String first = otpSentTo(MOBILE);
        String message = server.lastMessageTo(MOBILE);
        otpScreen.findViewById(R.id.RLResend).performClick();
        // Compares the message by reference, so any newly recorded message ends the wait, even one
        // with the same text.
        idleUntil(() -> server.lastMessageTo(MOBILE) != message);
        String second = otpSentTo(MOBILE);

        // If the new code happens to equal the old one the old-code check could not tell them
        // apart, so it is skipped.
        if (!first.equals(second)) {
            typeOtp(otpScreen, first);
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
            assertFalse(otpScreen.isFinishing());
        }
        typeOtp(otpScreen, second);
        assertNotNull(dashboardAfter(otpScreen));
    }

    @Test
    public void anSmsWithTheOtpVerifiesByItself() throws Exception {
        Activity otpScreen = requestOtp(signInForm("91", "IN"), MOBILE);
        // Broadcasts the server's message as an SMS; the OTP screen is expected to read it and
        // verify without any typing.
        app.sendBroadcast(Backend.sms("5556", server.lastMessageTo(MOBILE)));
        assertEquals(MainDashboardActivity.class.getName(), dashboardAfter(otpScreen).getComponent().getClassName());
    }

    @Test
    public void nextStartGoesOnWhereTheUserLeft() throws Exception {
        // Stopping at the OTP screen makes the next launch return there.
        requestOtp(signInForm("91", "IN"), MOBILE);
        launch();
        assertEquals(OtpVerificationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once verified, a launch goes straight to the dashboard.
        Common.saveBooleanPref(app, "isOtpVerified", true);
        launch();
        assertEquals(MainDashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionLogsOut() throws Exception {
        Common.savePref(app, "userId", "1");
        // A token the server does not accept, so the dashboard's first request should end the
        // session.
        Common.savePref(app, "accessToken", "stale");
        Common.saveBooleanPref(app, "isOtpVerified", true);
        Activity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        idleUntil(() -> dashboard.isFinishing());
        Intent next = nextStarted();
        // Skips any other intents started on the way until the login screen is found; null means
        // none was.
        while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            next = nextStarted();
        }
        assertNotNull(next);
        assertEquals("", Common.getStringPref(app, "userId", ""));
        // The clear-task flag makes the login screen replace the whole stack instead of sitting
        // above the dashboard.
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void theTermsOpenFromTheSignInForm() throws Exception {
        signInForm("91", "IN").findViewById(R.id.txtTerms).performClick();
        assertTrue(open(nextStarted()) instanceof TermsAndCondtionsActivity);
    }
}
