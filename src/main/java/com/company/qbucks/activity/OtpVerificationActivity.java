/*
 * Runs a four-digit OTP check. On creation it marks verification as in progress and reads the
 * contact details from the launching intent, or falls back to a saved number. It then shows either
 * the phone number or the email as where the code was sent. A code can reach otpVerfication in
 * three ways: typed into four one-character boxes and submitted with Verify, passed to the
 * SmsReceiver subclass's onOtpReceived callback, or found by a Timer task that polls the SMS
 * inbox. Static fields hold the intent values so the request builders can read them. The
 * Handler-driven timeCounter runnable and the Timer poll share timerTask/tickCount state, and all
 * of it is torn down in onDestroy.
 */
package com.company.qbucks.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerificationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * any other code is ignored there.
     */
    final int permissionRequestCode = 101;
    /**
     * These statics are assigned only when the intent carries all six extras; otherwise they keep
     * whatever an earlier instance of this activity stored. otpVerfication, callLoginDetials and
     * the resend button read them directly.
     */
    public static String emailID = "";
    public static String phoneNumberGiven = "";
    public static String countryCodeGiven = "";
    public static String countryGiven = "";
    public static String extUserOtpVerified = "";
    public static String otpVerified = "";
    Context context;
    Typeface mediumTypeface, regularTypeface;
    private TextView tvEnterOtp, tvPhoneNumber;
    private RelativeLayout verifyOTP, resendOTP;
    private TextView tv_Resend, tv_Verify, otptext;
    private EditText ed1, ed2, ed3, ed4;
    private Timer myTimer;
    private TimerTask timerTask;
    private MyApplication myApp;
    /**
     * Countdown runnable that reposts itself on the shared handler; it is built in onCreate and
     * posted after a successful requestOTP response.
     */
    public Runnable timeCounter = null;
    Handler handler = new Handler();
    /**
     * Number of countdown ticks so far; the resend button resets it to 0, which restarts the fast
     * phase if the countdown is running.
     */
    int tickCount = 0;
    /**
     * Held in a field so every path that finishes the OTP flow, and onDestroy, can unregister the
     * same receiver.
     */
    private BroadcastReceiver optReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_otp_layout);
        context = this;

        // Clears any stored referral key and raises the in-progress flag; the flag is lowered only
        // after the server accepts an OTP.
        Common.savePref(context, "refererReferralKey", "");
        Common.saveBooleanPref(context, "isOtpVerificationInProgress", true);

        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_regular.otf");
        initViews();
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("OTPVerificationActivity");
        Intent intent = getIntent();

        // All six extras must be present; if any one is missing, the else branch shows a saved
        // number and none of the statics are touched.
        if (intent != null && intent.hasExtra("number") && intent.hasExtra("email") && intent.hasExtra("countryCode") && intent.hasExtra("country") && intent.hasExtra("extUserOtpVerified") && intent.hasExtra("otpVerified")) {
            extUserOtpVerified = intent.getStringExtra("extUserOtpVerified");
            otpVerified = intent.getStringExtra("otpVerified");
            countryCodeGiven = intent.getStringExtra("countryCode");
            countryGiven = intent.getStringExtra("country");
            emailID = intent.getStringExtra("email");
            phoneNumberGiven = intent.getStringExtra("number");
            // Removes all whitespace so that a value such as " 9 1 " compares equal to "91" below.
            countryCodeGiven = countryCodeGiven.replaceAll("\\s+", "");
            // Any code other than "91" means the OTP went to email, so the email is shown. For
            // "91" the display reads e.g. "+91-9876543210", and the number is saved as
            // otpVerificationNumber for later launches without extras.
            if (countryCodeGiven != null && !countryCodeGiven.equalsIgnoreCase("91")) {
                otptext.setText("OTP has been sent to your Email");
                tvPhoneNumber.setText(intent.getStringExtra("email"));
            } else {
                tvPhoneNumber.setText("+" + countryCodeGiven + "-" + intent.getStringExtra("number"));
                Common.savePref(OtpVerificationActivity.this, "otpVerificationNumber", intent.getStringExtra("number"));
            }
        } else {
            // Fallback display always uses the +91 prefix with the number saved by an earlier
            // launch, or an empty number if none was saved.
            String phoneNumber = Common.getStringPref(OtpVerificationActivity.this, "otpVerificationNumber", "");
            tvPhoneNumber.setText("+91-" + phoneNumber);
        }
        // The permission prompt is asynchronous; the receiver below is registered whether or not
        // the permissions end up granted.
        checkPermissions();
        // When the receiver hands over a code, it unregisters itself and stops the inbox poll, so
        // polling ends once this path has the code.
        optReceiver = new SmsReceiver() {
            @Override
            protected final void onOtpReceived(String otp) {
                try {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is no
                    // longer registered, which can happen because several paths unregister it.
                    unregisterReceiver(optReceiver);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // timerTask exists only after initializeTimerTask has run, hence the null check
                // before cancelling.
                if (timerTask != null) {
                    timerTask.cancel();
                }
                stoptimertask();
                otpVerfication(otp);
            }
        };
        IntentFilter mIntentFilter = new IntentFilter();
        // Filters on the raw SMS_RECEIVED action string, so the receiver sees every incoming SMS
        // broadcast delivered to the app.
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(optReceiver, mIntentFilter);
        timeCounter = new Runnable() {

            @Override
            public void run() {
                // Timing worked through: runs that bring tickCount to 1..75 each wait 750 ms
                // (56.25 s in total), and runs that bring it to 76..99 wait 1500 ms (36 s). The
                // run that reaches 100 stops, about 92 s after the first post.
                tickCount++;
                if (tickCount <= 75) {
                    handler.postDelayed(timeCounter, 750);
                } else if(tickCount>75&&tickCount<100){
                    handler.postDelayed(timeCounter, 1500);
                }
                else if (tickCount >= 100 ) {
                    handler.removeCallbacks(timeCounter);
                    timerTask.cancel();
                    stoptimertask();
                    ed1.setText("");
                    ed2.setText("");
                    ed3.setText("");
                    ed4.setText("");
                }
            }
        };
    }

    /**
     * Must run after the typefaces are loaded in onCreate, because every setTypeface call here
     * uses mediumTypeface. Each box gets its own MyTextWatcher, and the activity handles clicks on
     * the Verify and Resend layouts.
     */
    private void initViews() {
        tv_Verify = (TextView) findViewById(R.id.tv_Verify);
        tv_Verify.setTypeface(mediumTypeface);
        tv_Resend = (TextView) findViewById(R.id.tv_Resend);
        tv_Resend.setTypeface(mediumTypeface);
        otptext = (TextView) findViewById(R.id.otptext);
        otptext.setTypeface(mediumTypeface);
        tvEnterOtp = (TextView) findViewById(R.id.tvEnterOtp);
        tvEnterOtp.setTypeface(mediumTypeface);
        tvPhoneNumber = (TextView) findViewById(R.id.tvphone);
        tvPhoneNumber.setTypeface(mediumTypeface);
        verifyOTP = (RelativeLayout) findViewById(R.id.RLVerify);
        resendOTP = (RelativeLayout) findViewById(R.id.RLResend);
        ed1 = (EditText) findViewById(R.id.Otp1);
        ed2 = (EditText) findViewById(R.id.Otp2);
        ed3 = (EditText) findViewById(R.id.Otp3);
        ed4 = (EditText) findViewById(R.id.Otp4);
        ed1.setTypeface(mediumTypeface);
        ed2.setTypeface(mediumTypeface);
        ed3.setTypeface(mediumTypeface);
        ed4.setTypeface(mediumTypeface);
        ed1.addTextChangedListener(new MyTextWatcher(ed1));
        ed2.addTextChangedListener(new MyTextWatcher(ed2));
        ed3.addTextChangedListener(new MyTextWatcher(ed3));
        ed4.addTextChangedListener(new MyTextWatcher(ed4));
        verifyOTP.setOnClickListener(this);
        resendOTP.setOnClickListener(this);
    }

    /**
     * Runtime permission checks exist only from API 23; below that, the manifest grant applies and
     * nothing is requested.
     */
    @SuppressLint("InlinedApi")
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECEIVE_SMS);
            int permissionCheck2 = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_SMS);

            // Both permissions are requested together if either one is missing; the answer arrives
            // in onRequestPermissionsResult.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED ||
                    permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                System.out.println("requesting permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, permissionRequestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // Only the first result is checked, which is RECEIVE_SMS by request order. An
                // empty array, as when the dialog is interrupted, counts as denied. Denial only
                // shows a toast, and manual entry keeps working.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("permission was granted, yay!");
                } else {
                    System.out.println("permission denied");
                    Toast.makeText(this, "Please Grant permissions", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops the countdown, the SMS receiver and the inbox poll, then clears the boxes.
            case R.id.btnskip:
                handler.removeCallbacks(timeCounter);
                try {
                    unregisterReceiver(optReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                timerTask.cancel();
                stoptimertask();
                ed1.setText("");
                ed2.setText("");
                ed3.setText("");
                ed4.setText("");
                break;

            case R.id.RLVerify:
                closeKeyboard();
                // All four boxes must be non-empty. The code is joined in box order, e.g.
                // "4","7","0","2" gives "4702".
                if (!ed1.getText().toString().isEmpty() && !ed2.getText().toString().isEmpty() && !ed3.getText().toString().isEmpty() && !ed4.getText().toString().isEmpty()) {
                    otpVerfication(ed1.getText().toString() + ed2.getText().toString() + ed3.getText().toString() + ed4.getText().toString());
                } else {
                    Toast.makeText(OtpVerificationActivity.this, "Please Enter a Valid OTP", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.RLResend:
                tickCount = 0;
                // Requests a fresh OTP with the static phone and email. No new inbox poll is
                // started here; only the countdown restart comes from tickCount being reset.
                callLoginDetials(phoneNumberGiven, emailID);
                ed1.setText("");
                ed2.setText("");
                ed3.setText("");
                ed4.setText("");
                break;
        }
    }

    /**
     * Cancelling the Timer discards its scheduled task, and nulling the field makes a second call
     * do nothing.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
    }

    private void otpVerfication(final String otp) {
        // Builds the body from stored prefs and the statics. Any JSONException is ignored, so the
        // request goes out with whatever keys were set before it.
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(OtpVerificationActivity.this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(OtpVerificationActivity.this, "userId", ""));
            // If the activity was opened without extras, phoneNumberGiven may be empty, so the
            // number saved as otpVerificationNumber is sent instead.
            reqJson.put("mobileNumber", phoneNumberGiven.isEmpty() ? Common.getStringPref(OtpVerificationActivity.this, "otpVerificationNumber", "") : phoneNumberGiven);
            reqJson.put("OTP", otp);
            reqJson.put("extUserOtpVerified",extUserOtpVerified);
            reqJson.put("otpVerified",otpVerified);
        } catch (Exception e) {

        }
        // When offline, only an alert is shown and no request is queued, so the caller's timer and
        // receiver are already stopped with nothing submitted.
        if (Common.isNetworkAvailable(OtpVerificationActivity.this)) {
            System.out.println("send details");
            Common.displayProgress(OtpVerificationActivity.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://server.example:8080/api-dev/user/verifyOTP", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("verify otp");
                            try {
                                // statusCode is compared as text. On "200" the new token and user
                                // id replace the old ones, and the flags flip to verified. If any
                                // key is missing, getString throws, the exception is printed, and
                                // the user stays on this screen.
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {

                                    Common.savePref(OtpVerificationActivity.this, "accessToken", response.getString("accessToken"));
                                    Common.savePref(OtpVerificationActivity.this, "userId", response.getString("userId"));
                                    Common.saveBooleanPref(context, "isOtpVerificationInProgress", false);
                                    Common.saveBooleanPref(context, "isOtpVerified", true);
                                    // Deleting the saved number means a later launch without
                                    // extras shows an empty number instead of this one.
                                    Common.deletePref(OtpVerificationActivity.this, "otpVerificationNumber");
                                    // Profile prefs are written only for an already-registered
                                    // user, and before navigating away.
                                    if (response.getString("isUserRegistered").equalsIgnoreCase("true")) {
                                        saveProfile(response);
                                    }
                                    moveToMainActivity();
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(OtpVerificationActivity.this);
                                } else {
                                    Common.displayAlertDialog(OtpVerificationActivity.this, response.getString("statusMessage"));
                                    verifyOTP.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(OtpVerificationActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }

            });
            // Queued through the application singleton under the same tag used by the other
            // requests in this class.
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(OtpVerificationActivity.this, getString(R.string.offline));
        }

    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever OTP box has focus.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Requests an OTP for whatever text the phone TextView shows, which includes formatting such
     * as "+91-" or an email address.
     */
    private void sendMobileNumberToServer() {
        // setError only marks the view; no request is sent while the text is blank.
        if (tvPhoneNumber.getText().toString().trim().isEmpty()) {
            tvPhoneNumber.setError("Please Enter mobile Number");
        } else {
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(OtpVerificationActivity.this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(OtpVerificationActivity.this, "userId", ""));
                reqJson.put("mobileNumber", tvPhoneNumber.getText().toString().trim());
            } catch (Exception e) {

            }
            if (Common.isNetworkAvailable(OtpVerificationActivity.this)) {
                System.out.println("send details");
                Common.displayProgress(OtpVerificationActivity.this);
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                        "http://server.example:8080/api-dev/user/requestOTP", reqJson,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                Common.stopProgressDialog();
                                System.out.println("verify after response::::");
                                try {
                                    // On success it starts the 15-second inbox poll and the
                                    // countdown together, so both auto-read paths are active at
                                    // once.
                                    if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                        startTimer();
                                        handler.post(timeCounter);

                                    } else {
                                        Common.displayAlertDialog(OtpVerificationActivity.this, response.getString("statusMessage"));
                                        verifyOTP.setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error" + error);
                        Common.stopProgressDialog();
                        // Unlike the other error handlers, this one shows the raw VolleyError text
                        // in the toast.
                        Toast.makeText(OtpVerificationActivity.this,error.toString(), Toast.LENGTH_SHORT).show();
                    }

                });

                MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
            } else {
                Common.displayAlertDialog(OtpVerificationActivity.this, getString(R.string.offline));
            }
        }

    }

    /**
     * One watcher per box gives the auto-advance entry. Typing one character in a box moves focus
     * to the next box, and the last box closes the keyboard.
     */
    public class MyTextWatcher implements TextWatcher {
        EditText editText;

        public MyTextWatcher(EditText edt) {
            editText = edt;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The class is shared by all four boxes, so the watched box is identified by comparing
            // view ids.
            if (editText.getId() == ed1.getId()) {
                // Only a length of exactly 1 advances. Deleting a character (length 0) or pasting
                // two characters (length 2) leaves focus where it is.
                if (editText.getText().toString().length() == 1) {
                    ed1.clearFocus();
                    ed2.requestFocus();
                }
            } else if (editText.getId() == ed2.getId()) {
                if (editText.getText().toString().length() == 1) {
                    ed2.clearFocus();
                    ed3.requestFocus();
                }
            } else if (editText.getId() == ed3.getId()) {
                if (editText.getText().toString().length() == 1) {
                    ed3.clearFocus();
                    ed4.requestFocus();
                }
            } else if (editText.getId() == ed4.getId()) {
                if (editText.getText().toString().length() == 1) {
                    closeKeyboard();
                }
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the OTP paths may already have unregistered the receiver.
        try {
            unregisterReceiver(optReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stoptimertask();
        // Removing pending posts stops the countdown from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(timeCounter);
    }

    /**
     * finish() removes this screen, so Back from the dashboard does not return here.
     */
    private void moveToMainActivity() {
        Intent intent = new Intent(OtpVerificationActivity.this, MainDashboardActivity.class);
        startActivity(intent);
        finish();
    }

    private void moveToUpdateProfile() {
        Common.saveBooleanPref(context, "isUpdateProfileInProgress", true);
        Intent intent = new Intent(OtpVerificationActivity.this, UserProfileUpdate.class);
        intent.putExtra("isFromOTPVerification", true);
        startActivity(intent);
        finish();
    }

    /**
     * Cancels any previous Timer first, so at most one poll runs per activity.
     */
    public void startTimer() {
        //set a new Timer
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        // A fresh TimerTask is built for each start, because a TimerTask that has already been
        // scheduled cannot be scheduled again.
        myTimer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        // First run is immediate, then one every 15 s. The schedule reads the timerTask field, so
        // initializeTimerTask must run before this line.
        myTimer.schedule(timerTask, 0, 15000);

    }

    @SuppressLint("NewApi")
    public void initializeTimerTask() {

        // run() executes on the Timer's background thread, so anything touching views or receivers
        // is posted to the UI thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // Without the permission the poll stops itself instead of retrying every 15 s.
                if (ContextCompat.checkSelfPermission(OtpVerificationActivity.this, Manifest.permission.RECEIVE_SMS)
                        == PackageManager.PERMISSION_GRANTED) {
                    Uri uri = Uri.parse("content://sms/inbox");
                    // Each query covers messages dated within the last 20 s. With a 15 s period,
                    // consecutive windows overlap by 5 s; e.g. a run at t=30 s selects dates after
                    // t=10 s.
                    long oldTime = System.currentTimeMillis() - (1000 * 20);
                    String selection = "date>?";
                    String[] selectionArgs = new String[]{Long.toString(oldTime)};
                    // The projection order fixes the cursor columns: 0 id, 1 address, 2 date, 3
                    // body. The getString(1) and getString(3) calls below depend on it.
                    String[] projection = new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.BODY};

                    Cursor cursor = getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, projection, selection, selectionArgs, null);

                    if (cursor != null) {
                        cursor.moveToFirst();
                        if (cursor.moveToFirst()) {
                            do {
                                String sender = cursor.getString(1);   //Sender is at index 1
                                String smsBody = cursor.getString(3);  // Body is at index 3
                                String msg = smsBody.trim();
                                // The match is case-sensitive on "your otp is ". For a body ending
                                // "your otp is 4821", the substring below yields "4821".
                                if (msg != null && msg.contains("your otp is ")) {
                                    msg = msg.trim();

                                    // the OTP is the last four characters of the message
                                    final String otp = msg.trim().substring(msg.length() - 4);
                                    // The poll is stopped on the background thread before the UI
                                    // hop, so no further scheduled run starts after a match.
                                    timerTask.cancel();
                                    stoptimertask();

                                    // Removing callbacks, unregistering and starting the request
                                    // with its progress dialog all happen on the main thread.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            handler.removeCallbacks(timeCounter);
                                            try {
                                                unregisterReceiver(optReceiver);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            otpVerfication(otp);

                                        }
                                    });
                                    // Stops at the first matching message in cursor order; the
                                    // cursor is still closed below.
                                    break;
                                }
                            } while (cursor.moveToNext());
                        }
                        // Reached both after a break and after a full pass with no match, so the
                        // cursor is closed in either case.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }

                } else {
                    // If the permission is missing, the whole Timer is cancelled, not just this
                    // task.
                    stoptimertask();
                }
            }

        };
    }

    /**
     * Sends a new requestOTP call. On "200" it replaces the stored accessToken and userId; any
     * other status shows the server message. It does not touch the timer or the countdown.
     */
    private void callLoginDetials(final String mobile, final String email) {

        // The network check comes before the progress dialog, so an offline tap shows only an
        // alert.
        if (Common.isNetworkAvailable(OtpVerificationActivity.this)) {
            System.out.println("send details");
            Common.displayProgress(OtpVerificationActivity.this);
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("userId", Common.getStringPref(OtpVerificationActivity.this, "userId", ""));
                reqJson.put("mobileNumber", mobile);
                reqJson.put("email", email);
                reqJson.put("countryCode", countryCodeGiven);
                reqJson.put("country", countryGiven);

                // Each device lookup queries TelephonyManager on its own, but both use the same
                // non-empty test, so the type label matches the value. Any exception here is
                // swallowed, and only the keys set before it are sent.
                reqJson.put("deviceUniqueId", getIMEINumber());
                reqJson.put("deviceUniqueType", getDeviceIdType());
            } catch (Exception e) {

            }

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://server.example:8080/api-dev/user/requestOTP", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after response::::");
                            try {
                                // On success the response must carry accessToken and userId; if
                                // either is missing, getString throws and the exception is only
                                // printed.
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    Common.savePref(OtpVerificationActivity.this, "accessToken", response.getString("accessToken"));
                                    Common.savePref(OtpVerificationActivity.this, "userId", response.getString("userId"));
                                } else {
                                    Common.displayAlertDialog(OtpVerificationActivity.this, response.getString("statusMessage"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(OtpVerificationActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }

            });

            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(OtpVerificationActivity.this, getString(R.string.offline));
        }
    }

    private void saveProfile(JSONObject response) {

        try {
            // Uses only the first entry of userDetails. A missing required key makes getString
            // throw, leaving the prefs written before it saved and the rest unchanged.
            JSONObject json = response.getJSONArray("userDetails").getJSONObject(0);
            Common.savePref(OtpVerificationActivity.this, "mobileNumber", json.getString("mobileNumber"));
            Common.savePref(OtpVerificationActivity.this, "dob", json.getString("dob"));
            Common.savePref(OtpVerificationActivity.this, "gender", json.getString("gender"));
            Common.savePref(OtpVerificationActivity.this, "firstName", json.getString("firstName"));
            // lastName, city, country and profilePic are optional and are written only when
            // present; older stored values stay otherwise.
            if (json.has("lastName")) {
                Common.savePref(OtpVerificationActivity.this, "lastName", json.getString("lastName"));
            }
            Common.savePref(OtpVerificationActivity.this, "email", json.getString("email"));
            Common.savePref(OtpVerificationActivity.this, "referralKey", json.getString("referralKey"));
            if (json.has("city")) {
                Common.savePref(OtpVerificationActivity.this, "city", json.getString("city"));
            }
            if (json.has("country")) {
                Common.savePref(OtpVerificationActivity.this, "country", json.getString("country"));
            }
            if (json.has("profilePic")) {
                String profileImageUrl = json.getString("profilePic");
                Common.savePref(OtpVerificationActivity.this, "profileImageUrl", json.getString("profilePic"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the telephony device id, falling back to Settings.Secure.ANDROID_ID when that is
     * null or empty.
     */
    public String getIMEINumber() {
        String deviceId;
        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tel.getDeviceId();

        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Returns the label "IMEI" or "ANDROID_ID", matching which value getIMEINumber returns under
     * the same test.
     */
    public String getDeviceIdType() {
        String deviceIdType;
        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tel.getDeviceId();

        if (deviceId != null && !deviceId.isEmpty()) {
            String imeiNumber = deviceId;
            deviceIdType = "IMEI";
        } else {
            String imeiNumber = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceIdType = "ANDROID_ID";
        }
        return deviceIdType;
    }
}
