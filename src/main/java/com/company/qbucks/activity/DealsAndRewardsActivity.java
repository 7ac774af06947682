/*
 * Sets up a screen with a custom toolbar over a two-page ViewPager whose tabs come from tabTitles.
 * onCreate inflates the layout and logs an analytics event. It then fills the toolbar's points
 * label from the stored "points" preference and wires three toolbar views: one opens the points
 * screen, one opens the dashboard and one closes this screen. Last, it hands tabTitles and their
 * count to DealsAndRewardsPagerAdapter and links the TabLayout to the pager.
 */
package com.company.qbucks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.adapters.DealsAndRewardsPagerAdapter;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;

/**
 * The Rewards and Deals tabs.
 */
public class DealsAndRewardsActivity extends AppCompatActivity {

    /**
     * The order of these titles is the order of the tabs, and the array's length is passed to the
     * adapter as its count.
     */
    CharSequence tabTitles[] = {"Rewards", "Deals"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcand_hc);
        AppEventsLogger.newLogger(this).logEvent("DealsAndRewardsActivity");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar layout has its own title TextView,
        // which is set to "Rewards" below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView pointsText = (TextView) toolbar.findViewById(R.id.txt_points);
        // When no points have been saved, "0" is formatted instead.
        pointsText.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        pointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DealsAndRewardsActivity.this, PointsActivity.class));
            }
        });
        toolbar.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DealsAndRewardsActivity.this, MainDashboardActivity.class));
            }
        });
        toolbar.findViewById(R.id.imgToolbarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this activity, so the user returns to whatever started it.
                finish();
            }
        });
        ((TextView) toolbar.findViewById(R.id.title)).setText("Rewards");

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new DealsAndRewardsPagerAdapter(getSupportFragmentManager(), tabTitles, tabTitles.length));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // This runs after the adapter is set, so the tabs are built from the pager's pages.
        tabLayout.setupWithViewPager(viewPager);
    }
}
