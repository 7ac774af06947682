/*
 * Shows the signed-in user's point totals and lets them send points to another phone number. The
 * My Points, Share, Redeem and Check In circles switch between the points table and the share
 * form, or open other screens. Totals come from a POST to the server's getUserPoints endpoint, and
 * a transfer goes through sendPoints. Both keep the stored "points" preference and the two points
 * labels in sync. Observer events arriving while the screen is resumed also update that preference
 * and those labels. Success and referral dialogs lead to an interstitial ad, and the contact
 * picker fills the share form's name and number.
 */
package com.company.qbucks.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Registered as an observer only between onResume and onPause, so update is called only while the
 * screen is in the foreground.
 */
public class PointsActivity extends AppCompatActivity implements AppObserver{

    /**
     * Labels filled from the server response; totalPointsText and toolbarPointsText also change
     * after a transfer and on observer events.
     */
    TextView totalPointsText, toolbarPointsText,earnedPointsText,transferPointsText,referralPointsText,bonusPointsText,sharedPointsText,redeemPointsText;
    private AutoCompleteTextView name;
    private EditText phoneNumber, pointsShared;
    TableLayout pointsTableLayout;
    LinearLayout sharePointsLayout,myPointsLayout,shareLayout,redeemLayout,checkInLayout;
    /**
     * Kept as fields because their button and touch listeners are built before create() runs and
     * must dismiss the instance created afterwards.
     */
    AlertDialog campaignDialog, referralPointsDialog;
    ImageView myPointsIcon,shareIcon,redeemIcon,checkInIcon;
    TextView myPointsText,shareText,redeemText,checkInText;
    TextInputLayout nameLayout,phoneNumberLayout,pointsLayout;
    Typeface mediumTypeface,regularTypeface;
    private AdView mAdView;
    private SimpleAdapter mAdapter;
    /**
     * Filled only by PopulatePeopleList, one map per phone number with the keys Name, Phone and
     * Type.
     */
    private ArrayList<Map<String, String>> mPeopleList;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final int permissionRequestCode = 102;
    /**
     * Matched in onActivityResult; the contacts picker is started with the literal 1, which equals
     * this value.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Raw string from the "referalPoints" intent extra; it stays null when the extra is absent,
     * and then no referral dialog is shown.
     */
    String referralPointsValue = null;
    InterstitialAd interstitialAd;
    /**
     * Non-null only when the check-in tour was started in init; the check-in click uses it to
     * clean up the overlay.
     */
    TourGuide tourGuide = null;
    /**
     * Boxed so null can mean "not read yet"; isFirstTime fills it once and then returns the cached
     * value.
     */
    private Boolean firstTime = null;

    /**
     * Typefaces are loaded before init because init applies mediumTypeface to the form fields and
     * input layouts. After the view is wired, the toolbar label first shows the stored points
     * value, and getUserPoints then replaces it with the server figure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_points_screen);
        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_regular.otf");
        init();

        Bundle extras = getIntent().getExtras();

        AppEventsLogger logger = AppEventsLogger.newLogger(PointsActivity.this);
        logger.logEvent("PointsActivitys");
        if(extras != null)
        {
            // The extra key is spelled "referalPoints"; a sender must use exactly this key for the
            // referral dialog to appear.
            referralPointsValue = extras.getString("referalPoints");
            if(referralPointsValue !=null)
            {
                // Integer.parseInt accepts only whole numbers, so a value such as "12.5" throws
                // here and the dialog is not built.
                int referralPoints = Integer.parseInt(referralPointsValue);
                // Uses the stored points with an empty default, so before any value has been saved
                // the dialog shows "Total Points :" with nothing after it.
                newReferralPointsDialog(referralPoints, Common.getStringPref(PointsActivity.this,"points",""));
            }
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        toolbarPointsText = (TextView) toolbar.findViewById(R.id.txt_points);
        // Shows the cached value immediately; getUserPoints overwrites it once the server answers.
        toolbarPointsText.setText(Common.humanReadableByteCount(Common.getStringPref(PointsActivity.this,"points","0")));


        TextView txtTitle = (TextView) toolbar.findViewById(R.id.title);
        txtTitle.setText("Points");
        txtTitle.setTypeface(mediumTypeface);

        // Asks for READ_CONTACTS up front so the contact picker and PopulatePeopleList can read
        // contacts later.
        checkPermissions();

        totalPointsText = (TextView)findViewById(R.id.tvPoints);
        totalPointsText.setText("Total Points : " +Common.getStringPref(PointsActivity.this,"points","0"));


        final ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointsActivity.this, MainDashboardActivity.class);
                startActivity(intent);
                finish();

            }
        });
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.imgToolbarBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The request is asynchronous; the labels set above stay until its listener runs.
        getUserPoints();

        // The banner is requested right away, and the interstitial is created separately so it can
        // be preloaded and shown later.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        MobileAds.initialize(this, getString(R.string.adds_app_id));

        // The listener callbacks only defer to the base class; loading is driven by startAdd and
        // showInterstitial instead.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstial_adds));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        // Preloads the interstitial so it is usually ready when a success or referral dialog
        // closes.
        startAdd();
    }

    /**
     * Looks up every view and attaches all click handlers. It also shows the check-in tour once
     * per install and starts the screen with the My Points circle highlighted. It must run after
     * the typefaces are created in onCreate.
     */
    public void init()
    {
        shareLayout= (LinearLayout) findViewById(R.id.shareIconLayout);
        shareIcon = (ImageView) findViewById(R.id.shareIcon);
        shareText = (TextView) findViewById(R.id.shareText);
        myPointsLayout =(LinearLayout) findViewById(R.id.myPointsLayout);
        myPointsIcon =(ImageView) findViewById(R.id.myPointsIcon);
        myPointsText = (TextView) findViewById(R.id.myPointsText);
        redeemLayout = (LinearLayout) findViewById(R.id.redeemIconLayout);
        redeemIcon = (ImageView) findViewById(R.id.redeemIcon);
        redeemText = (TextView) findViewById(R.id.redeemText);
        checkInLayout = (LinearLayout) findViewById(R.id.checkInLayout);
        checkInIcon = (ImageView) findViewById(R.id.checkInIcon);
        checkInText = (TextView) findViewById(R.id.checkInText);


        // The tour is shown only when isFirstTime reads the default true, and that same call
        // records false for later launches.
        if(isFirstTime()) {
            tourGuide = TourGuide.init(this).with(TourGuide.Technique.CLICK);


            tourGuide
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip().setTitle("Check In!"
                    ).setDescription("Click on it to get points daily and hourly and and many more.."
                    ))
                    .setOverlay(new Overlay())
                    .playOn(checkInLayout);
        }


        pointsTableLayout = (TableLayout) findViewById(R.id.pointstableLayout);
        sharePointsLayout = (LinearLayout) findViewById(R.id.sharePointsLayout);

        bonusPointsText = (TextView) findViewById(R.id.bonusPoints);
        earnedPointsText = (TextView) findViewById(R.id.earnedPnts);
        transferPointsText = (TextView) findViewById(R.id.transferPnts);
        referralPointsText = (TextView) findViewById(R.id.referralPnts);
        sharedPointsText = (TextView) findViewById(R.id.sharePnts);
        redeemPointsText= (TextView) findViewById(R.id.txtReedemPoints);
        phoneNumber = (EditText) findViewById(R.id.input_phone);
        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_name);
        nameLayout.setTypeface(mediumTypeface);
        phoneNumberLayout = (TextInputLayout) findViewById(R.id.input_layout_phoneNumber);
        phoneNumberLayout.setTypeface(mediumTypeface);
        pointsLayout = (TextInputLayout) findViewById(R.id.input_layout_nofpoints);
        pointsLayout.setTypeface(mediumTypeface);
        phoneNumber.setTypeface(mediumTypeface);
        pointsShared = (EditText) findViewById(R.id.input_number_of_points);
        pointsShared.setTypeface(mediumTypeface);
        name = (AutoCompleteTextView) findViewById(R.id.input_name);
        name.setTypeface(mediumTypeface);





        // Opens the system picker for a phone entry; onActivityResult copies the chosen name and
        // number into the share form.
        ImageView showContacts = (ImageView) findViewById(R.id.contactsImg);
        showContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Uri uri = Uri.parse("content://contacts");
                Intent intent= new Intent(Intent.ACTION_PICK, uri);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1);

            }
        });

        // Created empty here so PopulatePeopleList can clear and refill it.
        mPeopleList = new ArrayList<>();


        // Checks run in order: format, then length, then a non-empty non-zero amount, then that
        // the number is not the user's own, then that the amount is a number no greater than the
        // balance. Only when every check passes is sharedPoints called.
        Button shareBtn = (Button) findViewById(R.id.sharepointsBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValidMobile also writes its own error text on the field for some inputs,
                // before the messages set below.
                if(phoneNumber!= null && pointsShared != null) {
                    if(isValidMobile(phoneNumber.getText().toString().trim()))
                    {
                        // isValidMobile already demands exactly 10 digits, so this branch agrees
                        // with it; the else message appears only if the two ever differ.
                        if (phoneNumber.getText().toString().trim().length() == 10) {

                            String sharePhone = phoneNumber.getText().toString().trim();
                            String shareAmount = pointsShared.getText().toString().trim();
                            // Rejects an empty amount and the literal "0"; other zero forms such
                            // as "00" pass here and are caught by the parsed value below.
                            if (pointsShared.getText().toString().trim().length() >= 0 && !shareAmount.equalsIgnoreCase("0") && !shareAmount.equalsIgnoreCase("")) {
                                // The stored balance may be fractional and is rounded: "120.6"
                                // becomes 121, so up to 121 points can be offered.
                                int currentPoints = Math.round(Float.parseFloat(Common.getStringPref(PointsActivity.this, "points", "0")));
                                // Sending to the number saved under "mobileNumber" is blocked, for
                                // example when the form holds the user's own 9876543210.
                                if (Common.getStringPref(PointsActivity.this, "mobileNumber", "").equalsIgnoreCase(sharePhone)) {
                                    phoneNumber.requestFocus();
                                    phoneNumber.setError("Please check the number");
                                    return;
                                } else {
                                    int amount;
                                    // Non-numeric or oversized input such as "12a" or
                                    // "99999999999" becomes 0, which then ends with the "Please
                                    // enter valid points" error below.
                                    try {
                                        amount = Integer.parseInt(shareAmount);
                                    } catch (NumberFormatException e) {
                                        amount = 0;
                                    }
                                    if (amount != 0) {
                                        // With a balance of 121, an amount of 150 is refused here
                                        // and 121 goes through.
                                        if (amount > currentPoints) {
                                            pointsShared.requestFocus();
                                            pointsShared.setError(getString(R.string.you_dont_have_enough_points));
                                            return;
                                        }
                                        else {

                                            // Returns right away so the generic amount error below
                                            // is not also set after a request has started.
                                            sharedPoints(sharePhone, shareAmount);
                                            return;
                                        }
                                    }
                                    else
                                        pointsShared.requestFocus();
                                }
                            }
                            // Reached for an empty or "0" amount, and for an amount that parsed to
                            // 0; an earlier setError on the phone field stays in place.
                            pointsShared.setError("Please enter valid points");
                        }
                        else
                            phoneNumber.setError("Enter a valid Phone Number");
                    }
                    else
                    {
                        // Reached for letters-only input or any number not matching the 10-digit
                        // pattern, such as 6876543210.
                        phoneNumber.requestFocus();
                        phoneNumber.setError("Enter a valid Phone Number");
                    }

                }
            }
        });


            // Initial tab state: My Points is red and white, while the Share circle keeps its grey
            // look from the layout.
            myPointsLayout.setBackgroundResource(R.drawable.circle_view_red);
            myPointsIcon.setImageResource(R.drawable.trophy_white);
            myPointsText.setTextColor(getResources().getColor(R.color.white));
            // Each circle handler clears the form and its error, so switching tabs never carries
            // half-typed input forward.
            myPointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    pointsTableLayout.setVisibility(View.VISIBLE);
                    sharePointsLayout.setVisibility(View.GONE);
                    phoneNumber.setText(null);
                    phoneNumber.clearFocus();
                    pointsShared.setText(null);
                    pointsShared.clearFocus();
                    pointsShared.setError(null);
                    name.setText(null);
                    name.clearFocus();
                    myPointsLayout.setBackgroundResource(R.drawable.circle_view_red);
                    myPointsIcon.setImageResource(R.drawable.trophy_white);
                    myPointsText.setTextColor(getResources().getColor(R.color.white));
                    shareLayout.setBackgroundResource(R.drawable.circle_view_grey);
                    shareIcon.setImageResource(R.drawable.shareicon_grey);
                    shareText.setTextColor(getResources().getColor(R.color.secondary_text));

                }

            });

        // The only handler that shows the share form, hides the points table and makes the Share
        // circle the highlighted one.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointsTableLayout.setVisibility(View.GONE);
                sharePointsLayout.setVisibility(View.VISIBLE);
                phoneNumber.setText(null);
                phoneNumber.clearFocus();
                pointsShared.setText(null);
                pointsShared.clearFocus();
                pointsShared.setError(null);
                name.setText(null);
                name.clearFocus();

                shareLayout.setBackgroundResource(R.drawable.circle_view_red);
                shareIcon.setImageResource(R.drawable.shareicon_white);
                shareText.setTextColor(getResources().getColor(R.color.white));
                myPointsLayout.setBackgroundResource(R.drawable.circle_view_grey);
                myPointsIcon.setImageResource(R.drawable.trophy_grey);
                myPointsText.setTextColor(getResources().getColor(R.color.secondary_text));

            }
        });

        // Resets to the My Points look before leaving, so returning from the rewards screen shows
        // the table rather than the form.
        redeemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phoneNumber.setText(null);
                phoneNumber.clearFocus();
                pointsShared.setText(null);
                pointsShared.clearFocus();
                pointsShared.setError(null);
                name.setText(null);
                name.clearFocus();

                pointsTableLayout.setVisibility(View.VISIBLE);
                sharePointsLayout.setVisibility(View.GONE);
                myPointsLayout.setBackgroundResource(R.drawable.circle_view_red);
                myPointsIcon.setImageResource(R.drawable.trophy_white);
                myPointsText.setTextColor(getResources().getColor(R.color.white));
                shareLayout.setBackgroundResource(R.drawable.circle_view_grey);
                shareIcon.setImageResource(R.drawable.shareicon_grey);
                shareText.setTextColor(getResources().getColor(R.color.secondary_text));

                // This activity is not finished, so Back from the rewards screen returns here and
                // onResume reloads the points.
                Intent intent = new Intent(PointsActivity.this, DealsAndRewardsActivity.class);
                startActivity(intent);



            }
        });

        // Does the same reset as the redeem handler, and also removes the first-run tour overlay
        // when one was shown.
        checkInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tourGuide != null)
                    tourGuide.cleanUp();
                phoneNumber.setText(null);
                phoneNumber.clearFocus();
                pointsShared.setText(null);
                pointsShared.clearFocus();
                pointsShared.setError(null);
                name.setText(null);
                name.clearFocus();
                pointsTableLayout.setVisibility(View.VISIBLE);
                sharePointsLayout.setVisibility(View.GONE);
                myPointsLayout.setBackgroundResource(R.drawable.circle_view_red);
                myPointsIcon.setImageResource(R.drawable.trophy_white);
                myPointsText.setTextColor(getResources().getColor(R.color.white));
                shareLayout.setBackgroundResource(R.drawable.circle_view_grey);
                shareIcon.setImageResource(R.drawable.shareicon_grey);
                shareText.setTextColor(getResources().getColor(R.color.secondary_text));

                // As with redeem, this screen stays in the back stack and refreshes its points in
                // onResume on return.
                Intent intent = new Intent(PointsActivity.this, DCAndHCActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Returns true only for exactly 10 digits starting with 7, 8 or 9. For example, "9876543210"
     * passes, while "98765 43210" and "+919876543210" fail.
     */
    private boolean isValidMobile(String phone) {
        boolean check;
        // matches requires the whole string to be letters, so "abc" is rejected here while "abc1"
        // falls to the digit pattern and fails there.
        boolean isAlpha = Pattern.matches("[a-zA-Z]+", phone);
        if (!isAlpha) {


            if (Pattern.matches("^[789]\\d{9}$", phone)) {

                // Neither of these two inner checks can set an error here, because the pattern
                // already fixes the length at 10 and the first digit at 7, 8 or 9.
                if (phone.length() != 10) {
                    check = false;
                    phoneNumber.requestFocus();
                    phoneNumber.setError("Not Valid Number");
                } else if (phone.startsWith("0")) {
                    check = false;
                    phoneNumber.requestFocus();
                    phoneNumber.setError("Not Valid Number");
                } else {
                    check = true;
                }
            } else {
                check = false;
            }

        } else {
            check = false;
        }
        return check;
    }


    /**
     * Skips a new request while one is loading or an ad is already loaded, so repeated calls do
     * not stack requests.
     */
    private void startAdd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * When no ad is ready, nothing is shown and a load is started instead, so a later call can
     * show it.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startAdd();
        }
    }


    /**
     * Popup form with the same share checks as the on-screen button, except for the letters and
     * 7/8/9 pattern test. The dialog stays open until a request has been sent.
     */
    public void sharePointsDialog()
    {
        final Dialog dialog = new Dialog(this);;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dislogView = inflater.inflate(R.layout.share_points_dialog,null);
        dialog.setContentView(dislogView);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectangle_transparet);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setTitle("");
        // These locals hide the activity fields of the same names, so the focus changes and errors
        // below go to the dialog's inputs.
        final EditText phoneNumber = (EditText) dialog.findViewById(R.id.ed_phoneNumber);
        final EditText pointsShared = (EditText) dialog.findViewById(R.id.ed_amount);

        dialog.show();
        Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(phoneNumber!= null && pointsShared != null) {
                    // Counts characters before trimming, so "9876543210 " with a trailing space is
                    // 11 long and rejected.
                    if (phoneNumber.getText().length() == 10) {

                        String sharePhone = phoneNumber.getText().toString().trim();
                        String shareAmount = pointsShared.getText().toString().trim();
                        if (pointsShared.getText().toString().trim().length() >= 0 && !shareAmount.equalsIgnoreCase("0") && !shareAmount.equalsIgnoreCase("")) {
                            int currentPoints = Math.round(Float.parseFloat(Common.getStringPref(PointsActivity.this, "points", "0")));
                            if (Common.getStringPref(PointsActivity.this, "mobileNumber", "").equalsIgnoreCase(sharePhone)) {
                                phoneNumber.requestFocus();
                                phoneNumber.setError("Please check the number");
                                return;
                            } else {
                                // Parsed without a try, so non-numeric text such as "1a" throws
                                // NumberFormatException in this click handler.
                                if (Integer.parseInt(shareAmount) != 0) {
                                    if (Integer.parseInt(shareAmount) > currentPoints) {
                                        pointsShared.requestFocus();
                                        pointsShared.setError(getString(R.string.you_dont_have_enough_points));
                                        return;
                                    }
                                    else {

                                        sharedPoints(sharePhone, shareAmount);
                                        // Closed only after the request is queued; failed checks
                                        // keep the dialog open with an error shown.
                                        dialog.dismiss();
                                        return;
                                    }
                                }
                                else
                                    pointsShared.requestFocus();
                            }
                        }
                        pointsShared.setError("Please enter valid points");
                    }
                    else
                        phoneNumber.setError("Enter a valid Phone Number");
                }
            }
        });
    }



    /**
     * Shows the points-earning layout as a plain dialog whose OK button closes it; unlike
     * campaignSuccesfullyOverDialog it fills in no text and shows no ad.
     */
    public void succesSharePointsDialog()
    {
        final Dialog dialog = new Dialog(this);;
        dialog.setContentView(R.layout.custom_alert_points_earning_dialog);
        dialog.setTitle("");
        dialog.show();
        Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }



    /**
     * Finishes for the action-bar home item and passes every item on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }





    /**
     * Sends accessToken and userId to the server and applies the reply. On status "200" it stores
     * and shows the total and fills the category labels. On "405" it logs out, and for any other
     * status it shows statusMessage. When no network is reported, no request is made and an
     * offline alert is shown instead.
     */
    private void getUserPoints(){

        if(Common.isNetworkAvailable(this)) {

            JSONObject reqJson = new JSONObject();
            try {
                // Missing preferences are sent as empty strings, since the defaults here are "".
                reqJson.put("accessToken", Common.getStringPref(this, "accessToken",""));
                reqJson.put("userId", Common.getStringPref(this, "userId",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("send details");
            // Each path through both listeners calls stopProgressDialog, so the progress display
            // never stays open.
            Common.displayProgress(PointsActivity.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getUserPoints", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Common.stopProgressDialog();

                            System.out.println("after response:::: after getPoints" + response);

                            try {
                                // statusCode is compared as text, so a numeric 200 in the JSON
                                // still matches through getString.
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {

                                    JSONObject jsonObject = response.getJSONObject("pointsMap");
                                    // The stored total and both labels change only when
                                    // totalPoints is present; otherwise they keep their earlier
                                    // values while the category labels still update.
                                    if(jsonObject.has("totalPoints")) {
                                        int total = jsonObject.getInt("totalPoints");
                                        Common.savePref(PointsActivity.this,"points",String.valueOf(total));
                                        totalPointsText.setText("Total Points : " + total);
                                        toolbarPointsText.setText(Common.humanReadableByteCount(String.valueOf(total)));
                                    }
                                    // getJSONObject and getString throw JSONException when a key
                                    // is missing. That skips every label set after that point, and
                                    // the catch below only prints it.
                                    JSONObject pointsMapObject = jsonObject.getJSONObject("pointsByCatg");
                                    String campaingPoints = pointsMapObject.getString("campaignPoints");
                                    String transferPoints = pointsMapObject.getString("transferPoints");
                                    String receivePoints = pointsMapObject.getString("receivePoints");
                                    String refferalPoints = pointsMapObject.getString("refferalPoints");
                                    String bonusPoints = pointsMapObject.getString("bonusPoints");
                                    String reedemPoints = jsonObject.getString("reedemPoints");

                                    // Server values may carry decimals; Math.round rounds half up,
                                    // so "12.5" shows 13 and "12.4" shows 12.
                                    int cmpPnts = Math.round(Float.parseFloat(campaingPoints));
                                    int receivePnts = Math.round(Float.parseFloat(receivePoints));
                                    int referralPnts = Math.round(Float.parseFloat(refferalPoints));
                                    int bnsPnts = Math.round(Float.parseFloat(bonusPoints));
                                    int transPnts = Math.round(Float.parseFloat(transferPoints));
                                    int redeemPnts = Math.round(Float.parseFloat(reedemPoints));

                                    // Mapping to labels: campaignPoints goes to earned,
                                    // receivePoints to transfer, refferalPoints to referral,
                                    // bonusPoints to bonus, transferPoints to shared and
                                    // reedemPoints to redeem.
                                    earnedPointsText.setText(String.valueOf(cmpPnts));
                                    transferPointsText.setText(String.valueOf(receivePnts));
                                    referralPointsText.setText(String.valueOf(referralPnts));
                                    bonusPointsText.setText(String.valueOf(bnsPnts));
                                    sharedPointsText.setText(String.valueOf(transPnts));
                                    redeemPointsText.setText(String.valueOf(redeemPnts));

                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {

                                    // A "405" reply ends the session through Common.doLogout
                                    // instead of showing a message.
                                    Common.doLogout(PointsActivity.this);

                                } else {

                                    Common.displayAlertDialog(PointsActivity.this, response.getString("statusMessage"));

                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                // Any Volley failure, including a timeout or a non-2xx response, ends the progress
                // display and shows the offline toast; the labels keep their earlier values.
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(PointsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        }
        else
        {
            // Only the availability check fails here; no request is queued.
            Common.displayAlertDialog(PointsActivity.this,getString(R.string.offline));
        }
    }

    /**
     * Posts a transfer of points to receiverMobileNumber, with the amount sent as the string that
     * was validated. On "200" it stores the new total, updates the labels and returns the form to
     * the My Points view before showing the success dialog. Other statuses clear the inputs and
     * show the server message.
     */
    private void sharedPoints(String receiverMobileNumber,String points)
    {

        if(Common.isNetworkAvailable(this)) {

            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(this, "accessToken",""));
                reqJson.put("userId", Common.getStringPref(this, "userId",""));
                reqJson.put("receiverMobileNumber", receiverMobileNumber);
                reqJson.put("points", points);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("send Points");
            Common.displayProgress(PointsActivity.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/sendPoints", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Common.stopProgressDialog();

                            System.out.println("after response:::: after sendPoints" + response);

                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    // Sets the application-wide isPointsUpdated flag after a
                                    // transfer succeeds.
                                    MyApplication.isPointsUpdated = true;
                                    // The new balance comes from the reply's totalPoints, not from
                                    // subtracting locally, so the server figure is what gets
                                    // stored.
                                    Common.savePref(PointsActivity.this, "points", response.getString("totalPoints")
                                    );
                                    totalPointsText.setText("Total Points : " + response.getString("totalPoints"));
                                    toolbarPointsText.setText(Common.humanReadableByteCount(response.getString("totalPoints")));
                                    sharedPointsText.setText(response.getString("totalTransferPoints"));

                                    // Clears the form and switches back to the table, giving the
                                    // same look as tapping My Points.
                                    phoneNumber.setText(null);
                                    pointsShared.setText(null);
                                    name.setText(null);
                                    pointsTableLayout.setVisibility(View.VISIBLE);
                                    sharePointsLayout.setVisibility(View.GONE);
                                    myPointsLayout.setBackgroundResource(R.drawable.circle_view_red);
                                    myPointsIcon.setImageResource(R.drawable.trophy_white);
                                    myPointsText.setTextColor(getResources().getColor(R.color.white));
                                    shareLayout.setBackgroundResource(R.drawable.circle_view_grey);
                                    shareIcon.setImageResource(R.drawable.shareicon_grey);
                                    shareText.setTextColor(getResources().getColor(R.color.secondary_text));

                                    // Shows the amount the user asked to send, not a figure from
                                    // the reply.
                                    campaignSuccesfullyOverDialog(points);
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {


                                    Common.doLogout(PointsActivity.this);
                                } else {

                                    // On a refused transfer the inputs are cleared but the share
                                    // form stays visible for another try.
                                    phoneNumber.setText(null);
                                    pointsShared.setText(null);
                                    name.setText(null);
                                    Common.displayAlertDialog(PointsActivity.this, response.getString("statusMessage"));

                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                // A failed request leaves the form contents as typed, since only a server reply
                // clears them.
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(PointsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        }
        else
        {
            Common.displayAlertDialog(PointsActivity.this,getString(R.string.offline));
        }
    }

    /**
     * Reloads the points every time the screen returns to the foreground and starts listening for
     * point events; onPause undoes the registration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserPoints();
        // Paired with deleteObserver in onPause, so at most one registration is active at a time.
        MyApplication.getInstance().addObserver(this);
    }

    /**
     * Unregisters before the base pause so no update arrives while the activity is pausing.
     */
    @Override
    protected void onPause() {
        MyApplication.getInstance().deleteObserver(this);
        super.onPause();
    }

    /**
     * Only event 1 is handled; its argument is cast to String as the new points value. The label
     * changes run on the UI thread because the caller's thread is not known.
     */
    @Override
    public void update(int event, final Object arg) {

        if (event == 1) {
            final String points = (String)arg;
            runOnUiThread(new Thread(){

                public void run() {
                    super.run();
                    // A null value is not stored, but the labels are still set from it, so "Total
                    // Points : null" can appear.
                    if(points != null)
                    {
                        Common.savePref(PointsActivity.this,"points",points);
                    }
                    totalPointsText.setText("Total Points : " + points);
                    toolbarPointsText.setText(Common.humanReadableByteCount(points));
                }
            });

        }
    }
    /**
     * Builds the transfer-success dialog showing the shared amount in red. The interstitial is
     * offered both when OK is pressed and when the dialog is cancelled.
     */
    private void campaignSuccesfullyOverDialog(String points)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PointsActivity.this);
        View view = getLayoutInflater().inflate(R.layout.custom_alert_points_earning_dialog, null);
        TextView youhaveText = (TextView) view.findViewById(R.id.youhaveText);
        Button okBtn = (Button) view.findViewById(R.id.okBtn);
        // points is inserted into the HTML as is; for "50" the text reads "You have successfully
        // shared 50 points" with 50 in red.
        youhaveText.setText(Html.fromHtml("You have successfully shared  <font color='#EE0000'>"+points+"</font> points"));



        // campaignDialog is assigned further down, before show, so it is set by the time this
        // button can be clicked.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so showInterstitial has to be called
                // here as well.
                campaignDialog.dismiss();
                showInterstitial();
            }
        });




        alertDialog.setView(view);
        alertDialog.setCancelable(true);
        campaignDialog = alertDialog.create();
        // Fires for Back or a tap outside the dialog, which are the ways to close it other than
        // the OK button.
        campaignDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showInterstitial();
            }
        });
        // A transparent window background lets the inflated layout's own shape show, while the 0.7
        // dim keeps the screen behind it dark.
        campaignDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = campaignDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.7f);
        campaignDialog.show();
    }


    /**
     * On a touch down outside the focused EditText's visible area, it clears that focus and hides
     * the keyboard. The event is still passed on through super, so the tap reaches whatever was
     * touched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw screen coordinates are compared with getGlobalVisibleRect, which is also in
                // screen space.
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // Always passes the event on, so this handler never swallows a touch.
        return super.dispatchTouchEvent( ev );
    }

    /**
     * super runs first and finishes this activity; the dashboard is then started so Back always
     * leads there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(PointsActivity.this, MainDashboardActivity.class);
        startActivity(intent);
        finish();
    }




    /**
     * Reads every contact and, for each one that has a phone number, adds one entry per number.
     * Phone types are labelled by their stored value: "0" as Work, "1" as Home, "2" as Mobile, and
     * any other value as Other. The list is cleared first, so repeated calls do not add
     * duplicates.
     */
    public void PopulatePeopleList() {
        mPeopleList.clear();
        Cursor people = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (people.moveToNext()) {
            int nameFieldColumnIndex = people.getColumnIndex(PhoneLookup.DISPLAY_NAME);
            String contactName = people.getString(nameFieldColumnIndex);
            String contactId = people.getString(people.getColumnIndex(BaseColumns._ID));
            // HAS_PHONE_NUMBER is read as text and parsed, so "1" marks a contact with numbers and
            // "0" skips the inner query.
            Integer hasPhone = Integer.parseInt(people.getString(people.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
            if (hasPhone > 0) {
                // One inner query per contact, filtered by the contact id placed into the
                // selection string.
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String numberType = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    Map<String, String> NamePhoneType = new HashMap<String, String>();
                    NamePhoneType.put("Name", contactName);
                    NamePhoneType.put("Phone", phoneNumber);
                    // A contact with two numbers gives two maps that share the same Name.
                    if (numberType.equals("0"))
                        NamePhoneType.put("Type", "Work");
                    else {
                        if (numberType.equals("1"))
                            NamePhoneType.put("Type", "Home");
                        else if (numberType.equals("2"))
                            NamePhoneType.put("Type", "Mobile");
                        else
                            NamePhoneType.put("Type", "Other");
                    }
                    //Then add this map to the list.
                    mPeopleList.add(NamePhoneType);
                }
                phones.close();
            }
        }
        // Hands the contacts cursor to the activity's managed-cursor handling instead of closing
        // it here, unlike the phones cursor above.
        startManagingCursor(people);
    }

    /**
     * Asks for READ_CONTACTS only on API 23 and above, and only when it is not already granted;
     * older versions grant it at install.
     */
    @SuppressLint("InlinedApi")
    private void checkPermissions(){
        if (Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED)
        {
            System.out.println("requesting permission");

            ActivityCompat.requestPermissions(PointsActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS},  permissionRequestCode );
        }
    }
    /**
     * A denial, or a cancelled request that gives empty arrays, shows a toast asking for the
     * permission; a grant only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("permission was granted, yay!");
                } else {
                    System.out.println("permission denied");
                    Toast.makeText(PointsActivity.this, "Please Grant permission to access your contacts",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Keeps the last 10 characters of a longer number, so "+919876543210" becomes "9876543210". A
     * 10-character input is returned as is.
     */
    public String getLastDigits(String input) {
        String result = input;
        if(input.length() == 10)
        {
            result = input;
        }
        else if(input.length()> 10)
        {
            // Only the length is considered, so the result can still contain non-digits such as
            // "-" if the contact stored them.
            result = input.substring(input.length() - 10);
        }
        else
        {
            // Shorter input, such as "12345", is still returned unchanged after the toast, so it
            // ends up in the phone field.
            Toast.makeText(PointsActivity.this,"Not a valid phone number",Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Handles the result of the contact picker started from init. It reads the chosen number and
     * display name, strips whitespace, and fills the share form.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {

        // A cancelled picker returns a result other than RESULT_OK, so the form is left as it was.
        if (reqCode == REQUEST_CODE && resultCode == PointsActivity.RESULT_OK) {
            Uri contactData = data.getData();

            String[] numbers = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME};
            Cursor c = getContentResolver().query(contactData,
                    numbers, null, null, null);
            if (c.moveToFirst()) {

                int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phnumber = c.getString(column);

                int column2 = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String nameofPerson = c.getString(column2);
                // Removes every whitespace run, so "+91 98765 43210" becomes "+919876543210"
                // before the last 10 digits are taken.
                phnumber=phnumber.replaceAll("\\s+", "");
                name.setText(nameofPerson);
                // Only fills the field; the isValidMobile and balance checks still run when Share
                // is pressed.
                phoneNumber.setText(getLastDigits(phnumber));
            }
            c.close();
        }
    }

    /**
     * Shows the referral reward and the current total in a cancelable dialog. The dialog closes on
     * Back, a tap outside it, or a touch on its root view, and each of these offers the
     * interstitial.
     */
    private void newReferralPointsDialog(int referralPoints, String totalPoints)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PointsActivity.this);
        View view = getLayoutInflater().inflate(R.layout.new_alert_earning_points_dialog, null);
        TextView points = (TextView) view.findViewById(R.id.tv_points);
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.newAlertRoot);
        TextView total_points = (TextView) view.findViewById(R.id.total_points);
        // The spaces and line break shape the text, so 25 shows as "25   " on one line and "Points
        // " on the next.
        points.setText(referralPoints + "   \nPoints   ");
        total_points.setText("Total Points :" + totalPoints);

        alertDialog.setView(view);
        alertDialog.setCancelable(true);
        referralPointsDialog = alertDialog.create();
        referralPointsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showInterstitial();
            }
        });
        // Any touch on the root, including the first down event, dismisses the dialog; dismiss
        // does not trigger onCancel, so the ad is requested here directly.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                referralPointsDialog.dismiss();
                showInterstitial();
                // Returning false leaves the touch unconsumed so the root's normal handling still
                // runs.
                return false;
            }
        });
        // A tap outside counts as a cancel, which goes to the cancel listener and its
        // showInterstitial call.
        referralPointsDialog.setCanceledOnTouchOutside(true);
        referralPointsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        referralPointsDialog.show();
    }

    /**
     * Returns true only on the first call in an install that has not stored the flag yet. That
     * same call writes false, so later launches return false.
     */
    private boolean isFirstTime()
    {
        // The cached value makes repeated calls in one activity agree, even though the first call
        // has already flipped the stored flag.
        if (firstTime == null) {
            SharedPreferences mPreferences = this.getSharedPreferences("checkInNew", MODE_PRIVATE);
            firstTime = mPreferences.getBoolean("checkInNew", true);
            // Only a true reading is written back as false; a stored false is left untouched.
            if (firstTime) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("checkInNew", false);
                // commit writes synchronously, so the flag is saved before the tour is shown.
                editor.commit();
            }
        }
        return firstTime;

    }




}
