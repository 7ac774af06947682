/*
 * Shows the detail page for one reward and lets the user redeem it. The reward's id, points
 * needed, duration, name, type and email-verification status come in as intent extras. onCreate
 * binds the views, fonts, collapsing toolbar and banner ad. getRewardItemImages then posts the
 * reward id to the server, fills three bullet lists and an image pager from the reply, and stores
 * the affiliate tracking URL and floating text. The redeem button calls moveToRedemption, which
 * routes by reward type once the email is verified; otherwise it opens a one-time-code dialog
 * whose successful check calls moveToRedemption again. While the activity is started, a Timer
 * moves the image pager on every three seconds.
 */
package com.company.qbucks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.adapters.AdImagePagerAdapter;
import com.company.qbucks.adapters.BulletListAdapter;
import com.company.qbucks.models.BannerDetails;
import com.company.qbucks.models.RewardDescription;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardBasedItemsActivity extends AppCompatActivity {
    /**
     * The pager shows the reward's images, and its adapter is replaced each time a reward reply
     * with status 200 arrives.
     */
    ViewPager viewPager;
    AdImagePagerAdapter imagePagerAdapter;
    private AdView mAdView;
    private BulletListAdapter bulletListAdapter;
    private BulletListAdapter termsAdapter;
    private BulletListAdapter howtouseAdapter;
    Button redeemButton;
    RecyclerView descRecycler;
    ArrayList<BannerDetails> bannerList;
    RecyclerView termsRecycler;
    RecyclerView howToUseRecycler;
    /**
     * rewardId, minRewardPoints, duration, rewardName, rewardType and emailVerifyStatus come from
     * the launching intent, while trackingUrl and floatingText are filled from the server reply.
     * All are kept as strings and compared with equalsIgnoreCase, for example rewardType "2" or
     * "6".
     */
    String rewardId, minRewardPoints, duration, rewardName, rewardType, trackingUrl,
            floatingText, emailVerifyStatus;
    /**
     * Holds the verification dialog most recently built by verifyEmailDialog, so
     * hideOnWrongEntryEmail and the code-check reply can reach it.
     */
    Dialog verifyDialog;
    Typeface mediumTypeface, regularTypeface;
    /**
     * Backing lists for the description, terms and how-to-use adapters; the reply handler appends
     * to them and then builds new adapters over the same lists.
     */
    private List<RewardDescription> descList = new ArrayList<RewardDescription>();
    private List<RewardDescription> termsList = new ArrayList<RewardDescription>();

    private List<RewardDescription> howtouseList = new ArrayList<RewardDescription>();

    /**
     * Kept as a field so the app bar offset listener can set the title as the bar collapses and
     * expands.
     */
    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    String welcomeText="&#8226; welcome to qbucks<br/>&#8226; welcome to qbucks<br/>&#8226; welcome to qbucks";
    EditText emailEditText,otpEditText;
    TextInputLayout otpInputLayout;
    TextView editEmailText,resendText,weHaveSentText,validityDateText,validityDate,minPointsRequiredText,minPointsRequired;
    Button sendOtpButton,verifyOtpButton;
    /**
     * imageTimer is null whenever no auto-advance timer runs. isStopped is true between onStop and
     * onStart, so startImageMoving will not create a timer while the activity is stopped.
     */
    Timer imageTimer;
    boolean isStopped;
    CardView termsCard,howToUseCard;
    LinearLayout pointsReqLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dummy_rewards);
        // Both typefaces are loaded from the app's assets once per creation and reused for the
        // labels, values and redeem button.
        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(),"fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(),"fonts/exo_regular.otf");
        // Logs an app event named after this screen every time the activity is created.
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("RewardBasedItemActivity");
        pointsReqLayout = (LinearLayout)findViewById(R.id.pointsReqLayout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rewardId = extras.getString("rewardId");
            minRewardPoints = extras.getString("minRewardPointsReq");
            duration = extras.getString("duration");
            rewardName = extras.getString("rewardName");
            rewardType = extras.getString("rewardType");
            // Reward type "2" hides the points-required row, because moveToRedemption sends that
            // type to the affiliate screen without any points check.
            if(rewardType.equalsIgnoreCase("2")){
                pointsReqLayout.setVisibility(View.GONE);
            }
            emailVerifyStatus = extras.getString("emailVerifyStatus");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // An expanded title color of 0 is fully transparent, so the reward name is seen only in
        // the collapsed bar, where the listener below sets it.
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // setting titile color
        collapsingToolbarLayout.setExpandedTitleColor(0);
        // make app bar transparent
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        // make title visible only after collapsing
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // scrollRange is read from the bar on the first callback and cached, with -1 meaning
            // it is not yet known. titleVisible remembers whether the name is currently shown.
            boolean titleVisible = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1)
                    scrollRange = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // fully collapsed, so with a range of 400 the title is set only at offset -400.
                // The titleVisible flag makes the reset to a blank title happen once on the way
                // back out, not on every scroll event.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("" + rewardName);
                    titleVisible = true;
                } else if (titleVisible == true) {
                    collapsingToolbarLayout.setTitle(" ");
                    titleVisible = false;
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // imagePagerAdapter has not been assigned yet at this point, so the pager starts with no
        // pages until the reward reply sets a real adapter.
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }
        });
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A default ad request is loaded into the banner once per creation.
        mAdView.loadAd(adRequest);

        redeemButton = (Button)findViewById(R.id.redeemBtn);
        redeemButton.setTypeface(mediumTypeface);
        // Reward type "6" relabels the button, and moveToRedemption posts a redeem request for
        // that type instead of opening another screen.
        if(rewardType.equalsIgnoreCase("6")){
            redeemButton.setText("Book Your Ticket");
        }
        minPointsRequiredText = (TextView)findViewById(R.id.minPointsRequiredText);
        validityDateText = (TextView)findViewById(R.id.validityDateText);


        descRecycler = (RecyclerView)findViewById(R.id.recyclerviewDesc);
        // The description adapter is created here but attached to the recycler only when the
        // server reply arrives; the terms and how-to-use adapters follow the same pattern.
        bulletListAdapter = new BulletListAdapter(descList,RewardBasedItemsActivity.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        descRecycler.setLayoutManager(mLayoutManager);

        /**Terms And Condition Start Here*/
        termsCard =(CardView)findViewById(R.id.cardViewTermsAndCondtions);
        // The terms card and the how-to-use card are made visible only by the reply handler, when
        // their keys are present in the reply.
        termsRecycler = (RecyclerView)findViewById(R.id.recyclerviewTerms);
        termsAdapter = new BulletListAdapter(termsList,RewardBasedItemsActivity.this);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getApplicationContext());
        termsRecycler.setLayoutManager(mLayoutManager1);

        /**How To Use*/
        howToUseCard = (CardView)findViewById(R.id.cardViewHowToUse);
        howToUseRecycler = (RecyclerView)findViewById(R.id.recyclerviewHowToUse);
        howtouseAdapter = new BulletListAdapter(howtouseList,RewardBasedItemsActivity.this);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getApplicationContext());
        howToUseRecycler.setLayoutManager(mLayoutManager2);

        validityDate = (TextView)findViewById(R.id.validityDate);
        minPointsRequired = (TextView)findViewById(R.id.minPointsRequired);

        validityDate.setTypeface(mediumTypeface);
        minPointsRequired.setTypeface(mediumTypeface);

        // Points required and validity are shown exactly as the intent strings arrived, without
        // formatting.
        minPointsRequiredText.setText(minRewardPoints);
        minPointsRequiredText.setTypeface(mediumTypeface);

        validityDateText.setText(duration);
        validityDateText.setTypeface(mediumTypeface);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToRedemption();
            }
        });

        // Starts the single network load that fills the lists, the banners and the affiliate
        // fields.
        getRewardItemImages();
    }
    /**
     * Decides what redeeming means for this reward. With a verified email ("1"), type "2" opens
     * AffliateActivity with the tracking URL, floating text and name, and type "6" posts
     * requestRedeem. Any other type needs enough points before RedeemActivity opens. Without a
     * verified email, the verification dialog opens instead, and a successful code check calls
     * this method again.
     */
    public void moveToRedemption(){
        // The stored "points" preference is parsed as a float and rounded, so "149.6" becomes 150
        // and "149.4" becomes 149. When nothing is stored, the default "0" gives 0.
        int points = Math.round(Float.parseFloat(Common.getStringPref(RewardBasedItemsActivity.this,"points","0")));
        if(emailVerifyStatus.equalsIgnoreCase("1")){
            if(rewardType.equalsIgnoreCase("2")){
                Intent i = new Intent(RewardBasedItemsActivity.this, AffliateActivity.class);
                i.putExtra("trackingUrl",trackingUrl);
                i.putExtra("floatingText",floatingText);
                i.putExtra("rewardName",rewardName);
                 startActivity(i);
            }
            else if(rewardType.equalsIgnoreCase("6")){
                requestRedeem(rewardId);
            }
            else{
                // With 150 points and minRewardPoints "150" the user goes on to RedeemActivity,
                // while with 149 an alert is shown. finish() removes this screen from the back
                // stack on that path only.
                if(points>=Integer.parseInt(minRewardPoints)){
                    Intent i = new Intent(RewardBasedItemsActivity.this,RedeemActivity.class);
                    i.putExtra("redeemId",rewardId);
                    startActivity(i);
                    finish();
                }
                else{
                    Common.displayAlertDialog(RewardBasedItemsActivity.this,getResources().getString(R.string.you_dont_have_enough_points_to_redeem));
                }
            }
        }
        else{
            // The dialog is prefilled with the stored "email" preference, or with an empty field
            // when none is stored.
            verifyEmailDialog(RewardBasedItemsActivity.this,Common.getStringPref(RewardBasedItemsActivity.this,"email",""));
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the call still falls through to the
        // superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the access token, user id and reward id to the getRewardById endpoint through the
     * application's request queue, then builds the page from the reply. A progress dialog shows
     * from sending until one of the two listeners stops it. With no network, only an alert is
     * shown and nothing is requested.
     */
    private void getRewardItemImages() {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(RewardBasedItemsActivity.this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(RewardBasedItemsActivity.this, "userId", ""));
            reqJson.put("rewardId", rewardId);
        } catch (Exception e) {
        }

        if (Common.isNetworkAvailable(RewardBasedItemsActivity.this)) {
            System.out.println("rewards details");
            Common.displayProgress(RewardBasedItemsActivity.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getRewardById", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The progress dialog is stopped before parsing, so it closes even
                            // when the reply is malformed and a JSONException is caught below.
                            Common.stopProgressDialog();
                            System.out.println("after response::::" + response);
                            try {
                                // statusCode is compared as a string: "200" builds the page, "405"
                                // logs the user out through Common.doLogout, and any other code
                                // shows the server's statusMessage in an alert.
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    JSONObject rewardmap = response.getJSONObject("rewardMap");
                                    // rewardImageList is read before any list is touched. If the
                                    // key is missing, the JSONException is thrown here and nothing
                                    // is appended or shown.
                                    JSONArray arrayResponseData = rewardmap.getJSONArray("rewardImageList");
                                    /**Desc Start Here*/
                                    // the value is a list of quoted items; strip brackets and split on the item separators
                                    String description = rewardmap.getString("description");
                                    String s = description.replaceAll("\\[", "");
                                    String s1 = s.replaceAll("\\]", "");
                                    // For a description of ["Valid once","No refunds"], removing
                                    // the brackets gives "Valid once","No refunds", and splitting
                                    // on a quote followed by a comma gives "Valid once and "No
                                    // refunds". The remaining quotes are stripped from each piece
                                    // below. A comma with no quote before it does not split an
                                    // item, and any bracket inside an item's text is removed too.
                                    String[] mStringArray = s1.split("\",");
                                    for (int descIndex = 0; descIndex < mStringArray.length; descIndex++) {
                                        RewardDescription rewardCategory = new RewardDescription();
                                        String tempString = mStringArray[descIndex];
                                        // Pieces that are empty once quotes are removed are
                                        // skipped; for example, an empty list "[]" leaves a single
                                        // empty piece and adds nothing.
                                        if(!(tempString.replaceAll("\"","").equalsIgnoreCase(""))){
                                            rewardCategory.setContent(mStringArray[descIndex].replaceAll("\"", ""));
                                            descList.add(rewardCategory);
                                        }

                                    }
                                    // A new adapter over descList replaces the earlier one.
                                    // descList is only ever appended to in this class, never
                                    // cleared.
                                    bulletListAdapter = new BulletListAdapter(descList, RewardBasedItemsActivity.this);
                                    descRecycler.setAdapter(bulletListAdapter);
                                    /**Desc END Here*/
                                    /**Affiliate Related*/
                                    if (rewardmap.has("trackingUrl") && !rewardmap.isNull("trackingUrl")) {
                                        trackingUrl = rewardmap.getString("trackingUrl");
                                    }
                                    if (rewardmap.has("floatingText") && !rewardmap.isNull("floatingText")) {
                                        floatingText = rewardmap.getString("floatingText");
                                    }
                                    /**Terms And Condtions*/
                                    if (rewardmap.has("termAndCondtions") && !rewardmap.isNull("termAndCondtions")) {
                                        String termsAndConditons = rewardmap.getString("termAndCondtions");
                                        if (termsAndConditons != null) {
                                            String termstemp = termsAndConditons.replaceAll("\\[", "");
                                            String termstemp1 = termstemp.replaceAll("\\]", "");
                                            String[] termsAndConditonsArray = termstemp1.split("\",");
                                            for (int termIndex = 0; termIndex < termsAndConditonsArray.length; termIndex++) {
                                                RewardDescription rewardTermsCategory = new RewardDescription();
                                                String temTermString = termsAndConditonsArray[termIndex];
                                                if(!(temTermString.replaceAll("\"","").equalsIgnoreCase(""))){
                                                    rewardTermsCategory.setContent(termsAndConditonsArray[termIndex].replaceAll("\"", ""));
                                                    termsList.add(rewardTermsCategory);
                                                }

                                            }
                                            termsAdapter = new BulletListAdapter(termsList, RewardBasedItemsActivity.this);
                                            termsRecycler.setAdapter(termsAdapter);
                                            termsCard.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    /**How To Use*/
                                    if (rewardmap.has("howToUse") && !rewardmap.isNull("howToUse")) {
                                        String howToUse = rewardmap.getString("howToUse");
                                        // Besides JSON null, a literal string "null" is also
                                        // treated as no how-to-use content, and the card stays
                                        // hidden.
                                        if (howToUse != null && !howToUse.equalsIgnoreCase("null")) {
                                            String howToUsetemp = howToUse.replaceAll("\\[", "");
                                            String howToUsetemp1 = howToUsetemp.replaceAll("\\]", "");
                                            String[] howToUseArray = howToUsetemp1.split("\",");
                                            for (int howToIndex = 0; howToIndex < howToUseArray.length; howToIndex++) {
                                                RewardDescription rewardHowToCategory = new RewardDescription();
                                                String temHowToString = howToUseArray[howToIndex];
                                                if(!(temHowToString.replaceAll("\"","").equalsIgnoreCase(""))){
                                                    rewardHowToCategory.setContent(howToUseArray[howToIndex].replaceAll("\"", ""));
                                                    howtouseList.add(rewardHowToCategory);
                                                }

                                            }
                                            howtouseAdapter = new BulletListAdapter(howtouseList, RewardBasedItemsActivity.this);
                                            howToUseRecycler.setAdapter(howtouseAdapter);
                                            howToUseCard.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    bannerList = new ArrayList<>();
                                    BannerDetails bannerDetails = new BannerDetails();
                                    if (arrayResponseData.length() > 0) {
                                        // Each entry of rewardImageList adds its rewardPath as a
                                        // banner image URL, in the order the server sent them.
                                        for (int i = 0; i < arrayResponseData.length(); i++) {
                                            BannerDetails bannerDetails12 = new BannerDetails();
                                            bannerDetails12.setImageUrl(arrayResponseData.getJSONObject(i).getString("rewardPath"));
                                            bannerList.add(bannerDetails12);

                                        }
                                        if (bannerList.size() >= 0) {
                                            // When there are images, the pager gets the new
                                            // adapter and auto-advance starts. When the list is
                                            // empty, the branch below still sets an adapter with
                                            // no pages but starts no timer.
                                            imagePagerAdapter = new AdImagePagerAdapter(RewardBasedItemsActivity.this, bannerList, true);
                                            viewPager.setAdapter(imagePagerAdapter);
                                            startImageMoving();
                                        }

                                    } else {
                                        if (bannerList.size() >= 0) {
                                            imagePagerAdapter = new AdImagePagerAdapter(RewardBasedItemsActivity.this, bannerList, true);
                                            viewPager.setAdapter(imagePagerAdapter);
                                        }
                                    }
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    // A "405" status ends the session through Common.doLogout
                                    // instead of showing the reward.
                                    Common.doLogout(RewardBasedItemsActivity.this);
                                } else {
                                    Common.displayAlertDialog(RewardBasedItemsActivity.this, response.getString("statusMessage"));
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // Any network or HTTP failure stops the progress dialog and shows a short
                    // offline toast, and the page is left without the server content.
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(RewardBasedItemsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });

            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");

        } else {
            // When there is no connection at all, no request is queued and the progress dialog is
            // never shown.
            Common.displayAlertDialog(RewardBasedItemsActivity.this, getString(R.string.offline));
        }
    }

    /**
     * Replaces any running timer with a new one that first fires after 3000 ms and then every 3000
     * ms. The TimerTask runs on the Timer's own thread, so the page change is posted with
     * runOnUiThread, because views must be changed on the main thread.
     */
    private void startImageMoving() {
        // Cancelling first keeps at most one timer alive when both onStart and the reply handler
        // call this. The isStopped check then stops a late reply from restarting the timer after
        // onStop.
        stopTimer();
        if (isStopped) {
            return;
        }
        imageTimer = new Timer();
        imageTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // The pager wraps around at the last page, so three banners cycle through
                        // pages 0, 1, 2, 0 and so on.
                        if (viewPager.getCurrentItem() == bannerList.size() - 1) {
                            viewPager.setCurrentItem(0);
                        } else {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                    }
                });
            }
        }, 3000, 3000);
    }

    /**
     * Stopping the timer
     */
    private void stopTimer() {
        // Cancelling drops any scheduled runs. Nulling the field makes a repeated call do nothing.
        if (imageTimer != null) {
            imageTimer.cancel();
            imageTimer = null;
        }
    }

    @Override
    protected void onStop() {
        // isStopped is set before the timer is cancelled, so a reward reply arriving while the
        // screen is stopped cannot start a new timer.
        isStopped = true;
        stopTimer();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        // Auto-advance resumes only if banners have already loaded. Before the first reply
        // bannerList is null, and the reply handler starts the timer itself.
        if (bannerList != null && bannerList.size() > 0) {
            startImageMoving();
        }
    }

    /**
     * Mail Verification*/
    public void verifyEmailDialog(final Context context,final String email) {
        // Builds the email verification dialog, prefilled with the given address. It has two
        // states. In entry state only the email field and send button are shown. In code state the
        // email is locked, and the code field, verify button, resend link, sent notice and edit
        // link are shown. The views are stored in fields so hideOnWrongEntryEmail and the request
        // callbacks can switch between the two states.
        verifyDialog = new Dialog(context);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dislogView = inflater.inflate(R.layout.verify_email_dialog, null);
        verifyDialog.setContentView(dislogView);
        // Taps outside the dialog do not close it, so it can only be left through its own controls
        // or the back key.
        verifyDialog.setCanceledOnTouchOutside(false);
        verifyDialog.setTitle("Verify your email");
        emailEditText = (EditText)verifyDialog.findViewById(R.id.input_email);
        emailEditText.setText(email);
        otpEditText = (EditText)verifyDialog.findViewById(R.id.otp);
        otpInputLayout = (TextInputLayout)verifyDialog.findViewById(R.id.input_layout_otp);
        editEmailText = (TextView)verifyDialog.findViewById(R.id.editEmailText);
        resendText = (TextView)verifyDialog.findViewById(R.id.resendText);
        weHaveSentText = (TextView)verifyDialog.findViewById(R.id.wehavesent);
        sendOtpButton = (Button)verifyDialog.findViewById(R.id.sendOtp);
        verifyOtpButton  = (Button)verifyDialog.findViewById(R.id.verifyOtpBtn);
        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog switches to code state only when the trimmed address passes
                // isValidMail, and then a code is requested. An error reply later switches the
                // dialog back through hideOnWrongEntryEmail.
                if(isValidMail(emailEditText.getText().toString().trim(), emailEditText)) {
                    emailEditText.setEnabled(false);
                    emailEditText.setClickable(false);
                    otpInputLayout.setVisibility(View.VISIBLE);
                    otpEditText.setVisibility(View.VISIBLE);
                    verifyOtpButton.setVisibility(View.VISIBLE);
                    resendText.setVisibility(View.VISIBLE);
                    weHaveSentText.setVisibility(View.VISIBLE);
                    editEmailText.setVisibility(View.VISIBLE);
                    requestEmailOTP(emailEditText.getText().toString().trim());
                    sendOtpButton.setVisibility(View.GONE);
                }
            }
        });
        editEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit link returns the dialog to entry state and also clears any code already
                // typed.
                emailEditText.setEnabled(true);
                emailEditText.setClickable(true);
                sendOtpButton.setVisibility(View.VISIBLE);
                otpEditText.setVisibility(View.GONE);
                otpEditText.setText(null);
                otpInputLayout.setVisibility(View.GONE);
                verifyOtpButton.setVisibility(View.GONE);
                resendText.setVisibility(View.GONE);
                weHaveSentText.setVisibility(View.GONE);
                editEmailText.setVisibility(View.GONE);

            }
        });
        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-blank trimmed code is sent. The current email goes along as a
                // parameter and is saved to preferences only if the check succeeds.
                if(!otpEditText.getText().toString().trim().equalsIgnoreCase("")){
                    verifyEmailOTP(otpEditText.getText().toString().trim(),emailEditText.getText().toString().trim());
                }
                else{
                    otpEditText.setError("Enter a valid OTP");
                    otpEditText.requestFocus();
                }
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend asks for a new code for the locked address and clears the code field for
                // the new entry.
                requestEmailOTP(emailEditText.getText().toString().trim());
                otpEditText.setText("");
            }
        });
        verifyDialog.getWindow().getAttributes();
        // The dialog window is 95% of the screen width, so a 1080 px wide screen gives 1026 px,
        // and its height wraps the content.
        int width = (int) ( getResources().getDisplayMetrics().widthPixels*0.95);
        int height = getResources().getDisplayMetrics().heightPixels;
        verifyDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        verifyDialog.show();
    }
    /**
     * Puts the dialog back into entry state, like the edit link but without clearing the code
     * field. It does nothing if no dialog was built or the dialog is no longer showing.
     */
    private void hideOnWrongEntryEmail(){
        if(verifyDialog!=null && verifyDialog.isShowing()){
            emailEditText.setEnabled(true);
            emailEditText.setClickable(true);
            sendOtpButton.setVisibility(View.VISIBLE);
            otpEditText.setVisibility(View.GONE);
            otpInputLayout.setVisibility(View.GONE);
            verifyOtpButton.setVisibility(View.GONE);
            resendText.setVisibility(View.GONE);
            weHaveSentText.setVisibility(View.GONE);
            editEmailText.setVisibility(View.GONE);
        }
    }
    /**
     * Asks the server to send a code to the given address. A "200" reply needs no further action
     * because the dialog already switched to code state when the send button was pressed. "405"
     * logs the user out, and any other code shows the message and returns the dialog to entry
     * state.
     */
    private void requestEmailOTP(String email) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(RewardBasedItemsActivity.this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(RewardBasedItemsActivity.this, "userId", ""));
            reqJson.put("email", email);
        } catch (Exception e) {
        }

        if (Common.isNetworkAvailable(RewardBasedItemsActivity.this)) {
            System.out.println("requestEmailOTP");
            Common.displayProgress(RewardBasedItemsActivity.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/requestEmailOTP", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after response::::" + response);
                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {


                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(RewardBasedItemsActivity.this);
                                } else {
                                    Common.displayAlertDialog(RewardBasedItemsActivity.this, response.getString("statusMessage"));
                                    hideOnWrongEntryEmail();
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(RewardBasedItemsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });

            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");

        } else {
            Common.displayAlertDialog(RewardBasedItemsActivity.this, getString(R.string.offline));
        }
    }
    /**
     * Posts the typed code together with the session token and user id. The email parameter is not
     * part of the request body; it is saved as the "email" preference only after a successful
     * reply.
     */
    private void verifyEmailOTP(String OTP,final String email) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(RewardBasedItemsActivity.this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(RewardBasedItemsActivity.this, "userId", ""));
            reqJson.put("OTP", OTP);
        } catch (Exception e) {
        }

        if (Common.isNetworkAvailable(RewardBasedItemsActivity.this)) {
            System.out.println("verifyEmailOTP");
            Common.displayProgress(RewardBasedItemsActivity.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/verifyEmailOTP", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after response::::" + response);
                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    // On success the in-memory status becomes "1", the dialog
                                    // closes and moveToRedemption runs again. This time it takes
                                    // the verified branch and continues the redemption the user
                                    // started.
                                    emailVerifyStatus = "1";
                                    verifyDialog.dismiss();
                                    Common.savePref(RewardBasedItemsActivity.this,"email",email);
                                    moveToRedemption();
                                }
                                else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(RewardBasedItemsActivity.this);
                                }
                                else {
                                    // A rejected code clears the field so the user can type it
                                    // again, and the server's message is shown.
                                    if(otpEditText!=null){
                                        otpEditText.setText(null);
                                    }
                                    Common.displayAlertDialog(RewardBasedItemsActivity.this, response.getString("statusMessage"));
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(RewardBasedItemsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });

            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");

        } else {
            Common.displayAlertDialog(RewardBasedItemsActivity.this, getString(R.string.offline));
        }
    }
    /**
     * Used for reward type "6": the reward id is posted as redeemId. On a "200" reply, the
     * trackingUrl taken from the earlier reward reply is opened with an ACTION_VIEW intent, for
     * example in a browser.
     */
    private void requestRedeem(String redeemId) {
        JSONObject reqJson = new JSONObject();
        JSONObject modelObject = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(RewardBasedItemsActivity.this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(RewardBasedItemsActivity.this, "userId", ""));
            reqJson.put("redeemId", redeemId);
        } catch (Exception e) {
        }

        if (Common.isNetworkAvailable(RewardBasedItemsActivity.this)) {
            System.out.println("rewards details");
            Common.displayProgress(RewardBasedItemsActivity.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/requestRedeem", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after response::::" + response);
                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trackingUrl));
                                    RewardBasedItemsActivity.this.startActivity(browserIntent);

                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(RewardBasedItemsActivity.this);
                                } else {
                                    Common.displayAlertDialog(RewardBasedItemsActivity.this, response.getString("statusMessage"));
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(RewardBasedItemsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });

            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");

        } else {
            Common.displayAlertDialog(RewardBasedItemsActivity.this, getString(R.string.offline));
        }
    }
    private boolean isValidMail(String email,
                                EditText editTextView) {
        boolean check = Pattern
                .compile(
                        "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                .matcher(email).matches();

        // On failure the field takes focus and shows an error, so the caller only needs the
        // returned flag.
        if (!check) {
            editTextView.requestFocus();
            editTextView.setError("Not a Valid Email");
        }
        return check;
    }
}
