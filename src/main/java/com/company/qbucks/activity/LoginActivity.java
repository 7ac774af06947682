/*
 * Decides at launch which screen should appear, and otherwise takes a mobile number or e-mail and
 * asks the server for an OTP. onCreate calls route first; when route starts another screen,
 * onCreate finishes without inflating a layout. Otherwise route has already saved any country
 * passed in the intent and loaded countryCode and countryNameCode, which initViews, submitForm and
 * requestOtp all read later. A button click runs onClick, then submitForm, then requestOtp. On
 * success, requestOtp stores accessToken and userId and passes the entered values on to
 * OtpVerificationActivity.
 */
package com.company.qbucks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The launcher. A signed-in user goes on to the dashboard, one who left during sign-in goes
 * back to where they left; anyone else signs in here with a mobile number (India) or an e-mail
 * (elsewhere), after choosing a country once.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the mobile number or the e-mail address; its hint and keyboard are chosen by country
     * in initViews.
     */
    private EditText inputLogin;
    /**
     * These are set only in route's last branch. route returns false only when that branch ran and
     * found a non-empty countryCode, so every later read sees a saved country.
     */
    private String countryCode, countryNameCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing right after starting the next screen keeps the login form out of the back
        // stack.
        if (route()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        initViews();
    }

    /**
     * @return true when another screen takes over
     */
    private boolean route() {
        Intent next = null;
        // The checks run in priority order: an unfinished profile update beats a verified sign-in,
        // and a verified sign-in beats a pending OTP.
        if (Common.getBooleanPerf(this, "isUpdateProfileInProgress", false)) {
            next = new Intent(this, UserProfileUpdate.class);
            next.putExtra("isFromOTPVerification", true);
        } else if (Common.getBooleanPerf(this, "isOtpVerified", false)
                && !Common.getStringPref(this, "userId", "").isEmpty()) {
            // A verified OTP alone is not enough; with an empty userId the code falls through to
            // the later checks.
            next = new Intent(this, MainDashboardActivity.class);
        } else if (Common.getBooleanPerf(this, "isOtpVerificationInProgress", false)) {
            next = new Intent(this, OtpVerificationActivity.class);
        } else {
            Intent intent = getIntent();
            // Both extras must be present. They overwrite the saved choice, so later launches
            // without extras reuse it.
            if (intent.hasExtra("countryCode") && intent.hasExtra("countryNameCode")) {
                Common.savePref(this, "countryCode", intent.getStringExtra("countryCode"));
                Common.savePref(this, "countryNameCode", intent.getStringExtra("countryNameCode"));
            }
            countryCode = Common.getStringPref(this, "countryCode", "");
            countryNameCode = Common.getStringPref(this, "countryNameCode", "");
            // Only countryCode is tested; when it is empty the country is chosen first on the
            // welcome screen.
            if (countryCode.isEmpty()) {
                next = new Intent(this, WelComeWithCountryActivity.class);
            }
        }
        if (next != null) {
            startActivity(next);
            return true;
        }
        return false;
    }

    private boolean isIndia() {
        // The dialing code alone picks mobile sign-in over e-mail sign-in.
        return countryCode.equalsIgnoreCase("91");
    }

    private void initViews() {
        TextView txtCountry = (TextView) findViewById(R.id.txtCountry);
        // For example, name code "IN" with code "91" shows "India (+91)".
        txtCountry.setText(getCountryName() + " (+" + countryCode + ")");
        txtCountry.setOnClickListener(this);
        inputLogin = (EditText) findViewById(R.id.inputLogin);
        if (isIndia()) {
            inputLogin.setHint(R.string.hint_mobile);
            inputLogin.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            inputLogin.setHint(R.string.hint_email);
            inputLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.txtTerms).setOnClickListener(this);
    }

    private String getCountryName() {
        // An empty language plus the stored region code gives a locale whose display country is
        // the English country name, such as "India" for "IN".
        return new Locale("", countryNameCode).getDisplayCountry(Locale.ENGLISH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                submitForm();
                break;
            case R.id.txtTerms:
                startActivity(new Intent(this, TermsAndCondtionsActivity.class));
                break;
            case R.id.txtCountry:
                // This screen finishes, so a newly chosen country takes effect only when
                // LoginActivity starts again and route saves the extras.
                startActivity(new Intent(this, WelComeWithCountryActivity.class));
                finish();
                break;
        }
    }

    private void submitForm() {
        String entry = inputLogin.getText().toString().trim();
        if (isIndia()) {
            // Ten digits with no prefix, starting with 7, 8 or 9: "9876543210" passes, while
            // "+919876543210" and "6123456789" fail.
            if (!entry.matches("^[789]\\d{9}$")) {
                inputLogin.setError(getString(R.string.err_msg_mobile));
                return;
            }
            // Exactly one of mobile and email is filled; the other is sent as an empty string.
            requestOtp(entry, "");
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(entry).matches()) {
                inputLogin.setError(getString(R.string.err_msg_email));
                return;
            }
            requestOtp("", entry);
        }
    }

    private void requestOtp(final String mobile, final String email) {
        // Checked before any request is built, so no progress dialog is shown when offline.
        if (!Common.isNetworkAvailable(this)) {
            Common.displayAlertDialog(this, getString(R.string.offline));
            return;
        }
        JSONObject reqJson = new JSONObject();
        try {
            // An empty string is sent when no user id or referral key has been saved yet.
            reqJson.put("userId", Common.getStringPref(this, "userId", ""));
            reqJson.put("mobileNumber", mobile);
            reqJson.put("email", email);
            reqJson.put("countryCode", countryCode);
            reqJson.put("country", getCountryName());
            // The device's ANDROID_ID serves as its identifier, and deviceUniqueType names that
            // kind of id.
            reqJson.put("deviceUniqueId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            reqJson.put("deviceUniqueType", "ANDROID_ID");
            reqJson.put("refererReferralKey", Common.getStringPref(this, "refererReferralKey", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("requestOTP details");
        // Both listeners below stop this dialog.
        Common.displayProgress(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "http://server.example:8080/api-dev/user/requestOTP", reqJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Common.stopProgressDialog();
                System.out.println("after response:::: requestOTP" + response);
                try {
                    // The status is compared as text. Any code other than "200" shows the server's
                    // statusMessage, and a missing field throws and is only printed.
                    if (response.getString("statusCode").equalsIgnoreCase("200")) {
                        // Saved before leaving, so later requests and route's userId check can
                        // find them.
                        Common.savePref(LoginActivity.this, "accessToken", response.getString("accessToken"));
                        Common.savePref(LoginActivity.this, "userId", response.getString("userId"));
                        Intent intent = new Intent(LoginActivity.this, OtpVerificationActivity.class);
                        intent.putExtra("number", mobile);
                        intent.putExtra("email", email);
                        intent.putExtra("countryCode", countryCode);
                        intent.putExtra("country", getCountryName());
                        // optString yields "" for an absent field, whereas getString would throw.
                        intent.putExtra("extUserOtpVerified", response.optString("extUserOtpVerified"));
                        intent.putExtra("otpVerified", response.optString("otpVerified"));
                        startActivity(intent);
                        finish();
                    } else {
                        Common.displayAlertDialog(LoginActivity.this, response.getString("statusMessage"));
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
                // Every Volley error, server errors included, shows the same offline message.
                Toast.makeText(LoginActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
            }
        });
        // Home_fragment uses the same tag for its campaign request, so cancelling by this tag
        // would cancel both.
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
    }
}
