/*
 * Collects a delivery address for redeeming the reward whose id arrives in the "redeemId" intent
 * extra. It also shows a banner ad and preloads an interstitial ad. onCreate binds the fields
 * through init, fills them from saved preferences and wires the confirm button. The button checks
 * the fields in order, saves them back to preferences and calls requestRedeem, which posts the
 * address to the server. On success the returned point total updates the stored points, the
 * toolbar and MyApplication.isPointsUpdated, and a success dialog leads to the redeem history and
 * the interstitial. Other statuses show a dialog that leads back to RewardsActivity, and "405"
 * logs the user out.
 */
package com.company.qbucks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends AppCompatActivity {
    /**
     * These fields are bound only in init(), so init must run before any code in onCreate that
     * reads or writes them.
     */
    EditText fullNameInput, mobileNumberInput, addressLine1Input, addressLine2Input, addressLine3Input, cityInput, stateInput, pinCodeInput;
    Button confirmButton;
    /**
     * This stays null when the intent has no extras or no "redeemId" key. org.json's put drops a
     * key whose value is null, so the request then carries no redeemId at all.
     */
    String redeemId;
    TextView pointsView;
    Typeface mediumTypeface, regularTypeface;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(),
                "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(),
                "fonts/exo_regular.otf");
        AppEventsLogger.newLogger(this).logEvent("RedeemActvity");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The banner ad is requested right away; nothing here reacts to whether it loads.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        pointsView = (TextView) toolbar.findViewById(R.id.txt_points);
        pointsView.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedeemActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });
        ((ImageView) toolbar.findViewById(R.id.logo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedeemActivity.this, MainDashboardActivity.class);
                startActivity(intent);
            }
        });
        ((ImageView)toolbar.findViewById(R.id.imgToolbarBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTitle = (TextView)toolbar.findViewById(R.id.title);
        txtTitle.setText("Rewards");
        txtTitle.setTypeface(mediumTypeface);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            redeemId = extras.getString("redeemId");
        }
        // init must come before the prefill block below, which calls setText on the fields it
        // binds.
        init();
        confirmButton = (Button) findViewById(R.id.confirmBtn);
        confirmButton.setTypeface(mediumTypeface);
        // Name, city and mobile number are set even when empty. The later fields are only set when
        // their preference holds text.
        String name = Common.getStringPref(this,"firstName","");
        fullNameInput.setText(name);
        String city = Common.getStringPref(this,"city","");
        cityInput.setText(city);
        String mobileNumber = Common.getStringPref(this,"mobileNumber","");
        mobileNumberInput.setText(mobileNumber);
        String ad1 = Common.getStringPref(this,"addressLine1","");
        if (!ad1.isEmpty()){
            addressLine1Input.setText(ad1);
        }
        String ad2 = Common.getStringPref(this,"addressLine2","");
        if (!ad2.isEmpty()){
            addressLine2Input.setText(ad2);
        }
        String ad3 = Common.getStringPref(this,"addressLine3","");
        if (!ad3.isEmpty()){
            addressLine3Input.setText(ad3);
        }
        String state = Common.getStringPref(this,"state","");
        if (!state.isEmpty()){
            stateInput.setText(state);
        }
        // "cityUser" is the key the confirm button saves, so a city the user entered before
        // overrides the "city" preference. For example, city "Pune" with cityUser "Mumbai" shows
        // "Mumbai".
        String cityUser = Common.getStringPref(this, "cityUser", "");
        if (!cityUser.isEmpty()) {
            cityInput.setText(cityUser);
        }
        String pinCode = Common.getStringPref(this,"pincode","");
        if (!pinCode.isEmpty()){
            pinCodeInput.setText(pinCode);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullNameInput.getText().length()<3) {
                    fullNameInput.requestFocus();
                    fullNameInput.setError("Please Enter a valid name");
                } else if (addressLine1Input.getText().length() < 3) {
                    addressLine1Input.requestFocus();
                    addressLine1Input.setError("Please Enter a valid Address");
                }else if (stateInput.getText().length()<2) {
                    stateInput.requestFocus();
                    stateInput.setError("Please Enter a valid state");
                }
                else if (cityInput.getText().length()<3) {
                    cityInput.requestFocus();
                    cityInput.setError("Please Enter a valid city");
                }

               else if (pinCodeInput.getText().toString().startsWith("0"))
                {
                    pinCodeInput.requestFocus();
                    pinCodeInput.setError("Please Enter a valid pin code");
                }
                else if (pinCodeInput.getText().length()<3) {
                    pinCodeInput.requestFocus();
                    pinCodeInput.setError("Please Enter a valid pin code");
                }
                else {
                    String name = fullNameInput.getText().toString();
                    String ad1 = addressLine1Input.getText().toString();
                    String ad2 = addressLine2Input.getText().toString();
                    String ad3 = addressLine3Input.getText().toString();
                    String city = cityInput.getText().toString();
                    String state = stateInput.getText().toString();
                    String pincode = pinCodeInput.getText().toString();
                    // The values are saved before the request is sent, so the next visit prefills
                    // them even if the redeem fails.
                    Common.savePref(RedeemActivity.this, "firstName", name);
                    Common.savePref(RedeemActivity.this, "pincode", pincode);
                    Common.savePref(RedeemActivity.this, "state", state);
                    Common.savePref(RedeemActivity.this, "cityUser", city);
                    Common.savePref(RedeemActivity.this, "addressLine1", ad1);
                    Common.savePref(RedeemActivity.this, "addressLine2", ad2);
                    Common.savePref(RedeemActivity.this,"addressLine3",ad3);
                    requestRedeem(name, ad1, ad2, ad3, city, state, pincode);
                }
            }
        });

        // The ads SDK is initialised with the app id from resources before the interstitial is
        // created.
        MobileAds.initialize(this, getString(R.string.adds_app_id));
        interstitialAd = new InterstitialAd(RedeemActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstial_adds));
        // The listener callbacks only call super or do nothing, so closing an interstitial does
        // not start a new load.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        // The interstitial starts loading now so that it may be ready when the success dialog is
        // closed.
        startAdd();
    }

    /**
     * Binds every address field and applies the medium typeface to each. It must run after
     * setContentView and before the fields are used.
     */
    private void init() {
        fullNameInput = (EditText) findViewById(R.id.fullName);
        fullNameInput.setTypeface(mediumTypeface);
        mobileNumberInput = (EditText) findViewById(R.id.mobileNumber);
        mobileNumberInput.setTypeface(mediumTypeface);
        addressLine1Input = (EditText) findViewById(R.id.adline1);
        addressLine1Input.setTypeface(mediumTypeface);
        addressLine2Input = (EditText) findViewById(R.id.adline2);
        addressLine2Input.setTypeface(mediumTypeface);
        addressLine3Input=(EditText)findViewById(R.id.adline3);
        addressLine3Input.setTypeface(mediumTypeface);
        cityInput = (EditText) findViewById(R.id.city);
        cityInput.setTypeface(mediumTypeface);
        stateInput = (EditText) findViewById(R.id.state);
        stateInput.setTypeface(mediumTypeface);
        pinCodeInput = (EditText) findViewById(R.id.pinCode);
        pinCodeInput.setTypeface(mediumTypeface);
    }

    /**
     * Created in onCreate. showInterstitial also checks it for null before use.
     */
    InterstitialAd interstitialAd;

    private void startAdd() {
        // A new load starts only when no load is running and no ad is waiting, which avoids
        // duplicate requests.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the ad only if one is fully loaded. Otherwise it shows nothing and starts a load
     * through startAdd.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startAdd();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up/Home item finishes the screen and then still falls through to super,
                // whose result is returned.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The request body is built before the network check, but it is only sent when a network is
     * available.
     */
    private void requestRedeem(String name, String ad1, String ad2, String ad3, String city, String state, String pincode) {
        JSONObject reqJson = new JSONObject();
        JSONObject addressJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(this, "userId", ""));
            reqJson.put("redeemId", redeemId);
            addressJson.put("addressLine1", ad1);
            addressJson.put("addressLine2", ad2);
            addressJson.put("addressLine3",ad3);
            addressJson.put("city", city);
            addressJson.put("state", state);
            // The country is always sent as "India"; the user never enters it.
            addressJson.put("country", "India");
            addressJson.put("pincode", pincode);
            addressJson.put("name", name);
            // The address fields travel as a nested "address" object beside the session fields and
            // redeemId.
            reqJson.put("address", addressJson);
        } catch (Exception ex) {
        }
        if (Common.isNetworkAvailable(this)) {
            System.out.println("rewards details");
            Common.displayProgress(this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.POST, "http://rewards-api.example:8080/rewards-dev/user/requestRedeem", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after response::::" + response);
                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    // totalPoints is optional in the reply. When present, it
                                    // becomes the stored "points" value and the toolbar text, and
                                    // it sets the static MyApplication.isPointsUpdated flag.
                                    if (response.has("totalPoints")) {
                                        String total = response.getString("totalPoints");
                                        Common.savePref(RedeemActivity.this, "points", total);
                                        total = Common.humanReadableByteCount(total);
                                        pointsView.setText(total);
                                        MyApplication.isPointsUpdated = true;
                                    }
                                    // The success path uses the custom dialog, which leads to the
                                    // redeem history and the interstitial.
                                    campaignSuccesfullyOverDialog(response.getString("statusMessage"));
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(RedeemActivity.this);
                                } else {
                                    // Other statuses use this class's displayAlertDialog, whose
                                    // button returns to RewardsActivity.
                                    displayAlertDialog(RedeemActivity.this, response.getString("statusMessage"));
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
                    // On any Volley failure the offline toast is shown and the user stays on the
                    // form; the address was already saved to preferences.
                    String message = RedeemActivity.this.getString(R.string.offlineMsg);
                    Toast.makeText(RedeemActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });

            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            // When offline, no request is queued and only the shared offline alert appears.
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Shows the server message in a title-less dialog. The button opens RewardsActivity with
     * CLEAR_TOP and NEW_TASK and finishes this screen. A cancel by back key or outside touch only
     * closes the dialog and leaves the form open.
     */
    public void displayAlertDialog(Context context, String message) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.simple_single_button_alert);
        Button btnYes = (Button) dialog.findViewById(R.id.btnSubmit);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        dialog.getWindow().setDimAmount(0.7f);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(RedeemActivity.this, RewardsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * Kept as a field so the button's click handler, created before the dialog exists, can dismiss
     * it. It is assigned just before show().
     */
    AlertDialog campaignDialog;

    /**
     * Builds the success dialog from a custom layout showing the server's message. Pressing OK
     * goes to RewardsRedeemHistoryActivity and closes this screen; cancelling stays here. Both
     * paths try to show the interstitial.
     */
    private void campaignSuccesfullyOverDialog(String replyMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RedeemActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_alert_points_earning_dialog, null);
        TextView btnSkip = (TextView) dialogLayout.findViewById(R.id.youhaveText);
        btnSkip.setText(replyMessage);
        Button btnShedulePickup = (Button) dialogLayout.findViewById(R.id.okBtn);
        btnShedulePickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                campaignDialog.dismiss();
                Intent i = new Intent(RedeemActivity.this, RewardsRedeemHistoryActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                // finish() runs before showInterstitial, so the ad, if loaded, appears after this
                // screen has begun closing.
                finish();
                showInterstitial();
            }
        });

        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(true);

        campaignDialog = alertDialog.create();
        // A cancel by back key or outside touch skips the navigation to the history screen but
        // still tries to show the interstitial.
        campaignDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                showInterstitial();
            }
        });
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        campaignDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = campaignDialog.getWindow();

        // The window wraps its content and is centred, with the background dimmed by 0.7, matching
        // the other dialogs.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setGravity(Gravity.CENTER);

        window.setDimAmount(0.7f);
        campaignDialog.show();
    }
}
