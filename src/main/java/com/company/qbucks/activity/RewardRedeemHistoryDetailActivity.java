/*
 * Shows the details of one redeemed reward, rebuilt with Gson from a JSON string passed in the
 * launching Intent under "rewardsHistoryModel". onCreate parses the model first, then initViews
 * binds the views, wires the collapsing-toolbar title and three bullet-list RecyclerViews, and
 * finds the image pager. The pager then gets an adapter over the model's image list, and
 * setRewardDetails fills the lists and the label/value rows last. That order matters: the offset
 * listener and setRewardDetails read rewardsHistory, and viewPager must be found in initViews
 * before its adapter is set.
 */
package com.company.qbucks.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.adapters.BulletListAdapter;
import com.company.qbucks.adapters.RewardsRedeemHistoryViewPagerAdapter;
import com.company.qbucks.models.RewardDescription;
import com.company.qbucks.models.RewardsHistoryModel;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardRedeemHistoryDetailActivity extends AppCompatActivity{
    /**
     * Each detail row pairs a label TextView from these with the value TextView of the same name
     * below; both texts come from one entry of the model's details list.
     */
    TextView couponCodeLabel,expiresOnLabel,rewardNameLabel,redeemDateLabel,pointsSpentLabel;
    TextView couponCodeValue,expiresOnValue,rewardNameValue,redeemDateValue,pointsSpentValue;

    Context context;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    RewardsHistoryModel rewardsHistory;
    private AdView mAdView;
    RecyclerView descriptionRecycler,termsRecycler,howToUseRecycler;
    private BulletListAdapter bulletListAdapter,termsAdapter,howtouseAdapter;
    /**
     * The three lists live for the activity's lifetime and start empty, so the adapters built in
     * initViews have something to wrap; setRewardDetails appends the parsed items to them.
     */
    private List<RewardDescription> descList = new ArrayList<>();
    private List<RewardDescription> termsList = new ArrayList<>();
    private List<RewardDescription> howtouseList = new ArrayList<>();
    CardView howToUseCard, termsCard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;

        setContentView(R.layout.new_redeem_history_details);
        String jsonString = getIntent().getStringExtra("rewardsHistoryModel");
        Gson gson = new Gson();
        rewardsHistory = gson.fromJson(jsonString, RewardsHistoryModel.class);

        // Must run before the pager adapter is set below, because viewPager is only assigned
        // inside initViews.
        initViews();



        AppEventsLogger.newLogger(this).logEvent("RewardRedeemHistoryDetailsActivity");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // viewPager and viewPagerAdapter are fields declared at the bottom of the class.
        viewPagerAdapter = new RewardsRedeemHistoryViewPagerAdapter(context, rewardsHistory.getRewardImageList());
        viewPager.setAdapter(viewPagerAdapter);


        // Runs after initViews so that every TextView, RecyclerView and card it touches is already
        // bound.
        setRewardDetails();

    }

    /**
     * Binds views and listeners only; no model text is written here apart from the title, which
     * the offset listener sets later.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);



        collapsingToolbarLayout = (CollapsingToolbarLayout) this.findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title means the reward name is only visible once the bar is fully
        // collapsed.
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

        final AppBarLayout appBarLayout = (AppBarLayout) this.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean wasCollapsed = false;
            // -1 marks the range as not yet read; the first offset callback caches
            // getTotalScrollRange and later callbacks reuse it.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {


                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed, so with a range of 300 an offset of -300 gives 0 and the reward name
                // is shown.
                if (totalScrollRange + verticalOffset == 0) {

                    collapsingToolbarLayout.setTitle("" + rewardsHistory.getRewardName());
                    wasCollapsed = true;
                } else {

                    // wasCollapsed makes the title reset once, on leaving the collapsed state,
                    // rather than on every scroll frame while expanded.
                    if (wasCollapsed) {
                        collapsingToolbarLayout.setTitle(" ");
                        wasCollapsed = false;
                    }
                }
            }
        });

        couponCodeLabel = (TextView) findViewById(R.id.txtCouponCode);
        couponCodeValue = (TextView) findViewById(R.id.txtCouponCodeValue);

        rewardNameLabel = (TextView) findViewById(R.id.txtRewardName);
        expiresOnLabel = (TextView) findViewById(R.id.txtExpiresOn);
        pointsSpentLabel = (TextView) findViewById(R.id.txtPointsSpent);

        redeemDateValue = (TextView) findViewById(R.id.txtRedeemDateValue);
        expiresOnValue = (TextView) findViewById(R.id.txtExpiresOnValue);

        redeemDateLabel = (TextView) findViewById(R.id.txtRedeemDate);

        rewardNameValue = (TextView) findViewById(R.id.txtRewardNameValue);
        pointsSpentValue = (TextView) findViewById(R.id.txtPointsSpentValue);
        descriptionRecycler = (RecyclerView) findViewById(R.id.recyclerviewDesc);
        // These adapters wrap the still-empty lists and are never attached here; setRewardDetails
        // builds fresh adapters over the filled lists and sets them on the recyclers.
        bulletListAdapter = new BulletListAdapter(descList, RewardRedeemHistoryDetailActivity.this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        descriptionRecycler.setLayoutManager(mLayoutManager);

        // The terms and how-to-use cards are only switched to VISIBLE in setRewardDetails when
        // their text is non-null; otherwise they keep the visibility from the layout.
        termsCard = (CardView) findViewById(R.id.cardViewTermsAndCondtions);
        termsRecycler = (RecyclerView) findViewById(R.id.recyclerviewTerms);

        termsAdapter = new BulletListAdapter(termsList, RewardRedeemHistoryDetailActivity.this);

        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getApplicationContext());
        termsRecycler.setLayoutManager(mLayoutManager1);


        howToUseCard = (CardView) findViewById(R.id.cardViewHowToUse);
        howToUseRecycler = (RecyclerView) findViewById(R.id.recyclerviewHowToUse);

        howtouseAdapter = new BulletListAdapter(howtouseList, RewardRedeemHistoryDetailActivity.this);

        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(getApplicationContext());
        howToUseRecycler.setLayoutManager(mLayoutManager2);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {



            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Turns the model's three text fields into bullet lists, then fills the five label/value rows
     * from the details list by position.
     */
    private void setRewardDetails(){

        String  descriptionText=rewardsHistory.getDescription();

        // Description newlines become HTML line breaks before splitting, so each bullet keeps its
        // inner line breaks.
        if (descriptionText != null)
            if (descriptionText != null)
                descriptionText = descriptionText.replace("\n", "<br />");

        // Texts arrive as an array of quoted strings: strip the brackets and split into items
        String [] descArray = descriptionText == null ? new String[0] : descriptionText.replaceAll("\\[", "").replaceAll("\\]", "").split("\",");



        // Example: ["a","b"] loses its brackets, splits on quote-comma into "a and "b", and after
        // quotes are stripped gives a and b. Items that are empty once quotes are gone are
        // skipped, so "[]" or null yields no bullets.
        for (int i = 0; i < descArray.length; i++) {
            RewardDescription rewardDesc = new RewardDescription();
            if (!descArray[i].replaceAll("\"", "").equalsIgnoreCase("")) {
                rewardDesc.setContent(descArray[i].replaceAll("\"", ""));
                descList.add(rewardDesc);
            }
        }

        // Replaces the adapter from initViews so the recycler shows the list just filled.
        bulletListAdapter =new BulletListAdapter(descList, this);
        descriptionRecycler.setAdapter(bulletListAdapter);



        String  termsAndConditons=rewardsHistory.getTermAndCondtions();

        // With null terms no adapter is set and the card stays as the layout left it.
        if(termsAndConditons!=null) {

            String[] termsAndConditonsArray = termsAndConditons.replaceAll("\\[", "").replaceAll("\\]", "").split("\",");
            for (int i = 0; i < termsAndConditonsArray.length; i++) {
                RewardDescription rewardDesc = new RewardDescription();
                if (!termsAndConditonsArray[i].replaceAll("\"", "").equalsIgnoreCase("")) {
                    rewardDesc.setContent(termsAndConditonsArray[i].replaceAll("\"", ""));
                    termsList.add(rewardDesc);
                }
            }
            termsAdapter = new BulletListAdapter(termsList, this);
            termsRecycler.setAdapter(termsAdapter);
            termsCard.setVisibility(View.VISIBLE);
        }

        String  howToUse=rewardsHistory.getHowToUse();

        // Same parsing as the description and terms; a null value leaves the how-to-use card
        // hidden if the layout hides it.
        if(howToUse!=null) {
            String[] howToUseArray = howToUse.replaceAll("\\[", "").replaceAll("\\]", "").split("\",");
            for (int i = 0; i < howToUseArray.length; i++) {
                RewardDescription rewardDesc = new RewardDescription();
                if (!howToUseArray[i].replaceAll("\"", "").equalsIgnoreCase("")) {
                    rewardDesc.setContent(howToUseArray[i].replaceAll("\"", ""));
                    howtouseList.add(rewardDesc);
                }
            }

            howtouseAdapter = new BulletListAdapter(howtouseList, this);
            howToUseRecycler.setAdapter(howtouseAdapter);
            howToUseCard.setVisibility(View.VISIBLE);
        }


        String desc = rewardsHistory.getDescription();
        if (desc != null && desc != "")
            desc.replace("\n", "<br />");

        // Rows are read by position: 0 coupon code, 1 reward name, 2 redeem date, 3 points spent,
        // 4 expiry, so the list must hold at least five maps. Each row uses the first entry its
        // map's iterator returns, key as label and value as value.
        ArrayList<HashMap<String, String>> detailsList = rewardsHistory.getDetails();


        Map.Entry<String,String> entry = detailsList.get(0).entrySet().iterator().next();

        // The status match ignores case. For an in-progress reward the coupon row is forced
        // visible and shows "In Progress" instead of a code; otherwise its visibility is left to
        // the layout.
        if(rewardsHistory.getRewardStatus().equalsIgnoreCase("InProgress")) {
            couponCodeLabel.setVisibility(View.VISIBLE);
            couponCodeValue.setVisibility(View.VISIBLE);
            couponCodeLabel.setText(entry.getKey());
            couponCodeValue.setText("In Progress");
        }
        else {

            couponCodeLabel.setText(entry.getKey());
            couponCodeValue.setText(entry.getValue());
        }
         entry = detailsList.get(1).entrySet().iterator().next();

        rewardNameLabel.setText(entry.getKey());

        rewardNameValue.setText(entry.getValue());

        entry = detailsList.get(2).entrySet().iterator().next();
        redeemDateLabel.setText(entry.getKey());

        redeemDateValue.setText(entry.getValue());

        entry = detailsList.get(3).entrySet().iterator().next();
        pointsSpentLabel.setText(entry.getKey());

        pointsSpentValue.setText(entry.getValue());

        entry = detailsList.get(4).entrySet().iterator().next();

        // For an in-progress reward the fifth row is relabelled "Reward Status" and shows the raw
        // status string instead of the expiry entry.
        if(rewardsHistory.getRewardStatus().equalsIgnoreCase("InProgress")) {
            expiresOnLabel.setText("Reward Status");
            expiresOnValue.setText(rewardsHistory.getRewardStatus());
        }
        else {
            expiresOnLabel.setText(entry.getKey());
            expiresOnValue.setText(entry.getValue());
        }

    }
    /**
     * The toolbar's up arrow acts like the back button and consumes the event; any other item goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = false;
        switch (item.getItemId()) {

            case android.R.id.home: {
                onBackPressed();
                bResult = true;
                break;
            }
            default:{
                bResult = super.onOptionsItemSelected(item);
                break;
            }
        }
        return bResult;
    }



    /**
     * Assigned in initViews and onCreate; declared here with package access like the other view
     * fields.
     */
    ViewPager viewPager;
    RewardsRedeemHistoryViewPagerAdapter viewPagerAdapter;
}
