/*
 * Lists the rewards open to the user, fetched from the server every time the screen resumes, and
 * keeps the toolbar's points total current. onCreate builds the toolbar (points text opens
 * PointsActivity, logo opens the dashboard, back finishes), a one-column RecyclerView over
 * rewardsList, and the banner ad. onResume requests rewards with the intent's campaignId or -1,
 * rereads the "points" preference, and registers this activity as an observer with MyApplication;
 * onPause unregisters it, so registration spans resume to pause. update receives point changes
 * from any thread and posts the text change to the UI thread.
 */
package com.company.qbucks.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.MyViews.CircularCounter;
import com.company.qbucks.R;
import com.company.qbucks.adapters.RewardsAdapter;
import com.company.qbucks.models.RewardsDetails;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsActivity extends AppCompatActivity implements AppObserver {

    RecyclerView recyclerView;
    /**
     * Shared with the adapter; it is cleared and refilled on every successful response, so the
     * adapter always sees the current server list.
     */
    ArrayList<RewardsDetails> rewardsList = new ArrayList<>();
    Context context;
    TextView pointsText;
    private RewardsAdapter adapter;
    private AdView mAdView;
    private LinearLayout LLRewards;
    Typeface mediumTypeface, regularTypeface;
    private String[] colors;
    private CircularCounter meter;
    private Handler handler;
    private Runnable refreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rewards_main_page);
        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_regular.otf");
        AppEventsLogger.newLogger(this).logEvent("RewardsActivity");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");


        pointsText = (TextView) toolbar.findViewById(R.id.txt_points);
        // Points are kept as a string preference defaulting to "0" and formatted through
        // Common.humanReadableByteCount before display.
        pointsText.setText(Common.humanReadableByteCount(Common.getStringPref(RewardsActivity.this, "points", "0")));

        pointsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(RewardsActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });

        ImageView home = (ImageView) toolbar.findViewById(R.id.logo);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(RewardsActivity.this, MainDashboardActivity.class);
                startActivity(intent);
            }
        });
        ImageView back = (ImageView) toolbar.findViewById(R.id.imgToolbarBack);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                finish();
            }
        });

        TextView txtTitle = (TextView) toolbar.findViewById(R.id.title);
        txtTitle.setText("Rewards");


        txtTitle.setTypeface(mediumTypeface);


        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // A span count of 1 lays the reward cards out in a single column.
        GridLayoutManager glm = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(glm);
        adapter = new RewardsAdapter(this, rewardsList);
        recyclerView.setAdapter(adapter);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds the request body from the stored accessToken and userId; campaignId is added only
     * when id is not -1, which is what onResume passes when the intent has no campaign extra.
     */
    private void getRewards(int id) {

        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(this, "userId", ""));
            if (id != -1) {
                reqJson.put("campaignId", id);
            }
        } catch (Exception e) {
        }

        // Without a network an alert is shown and no request is made; otherwise a progress dialog
        // opens and both the success and the error listener close it.
        if (Common.isNetworkAvailable(this)) {
            System.out.println("rewards details");
            Common.displayProgress(this);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://rewards.example:8080/app-dev/user/getRewards", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Common.stopProgressDialog();
                            System.out.println("after response::::" + response);
                            try {
                                // statusCode is compared as a string: "200" fills the list, "405"
                                // logs the user out through Common.doLogout, and any other code
                                // shows the server's statusMessage.
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {

                                    JSONArray arrayResponseData = response.getJSONArray("rewardsList");
                                    // Clearing and notifying before parsing means stale rewards
                                    // disappear even when the new array is empty.
                                    rewardsList.clear();
                                    adapter.notifyDataSetChanged();
                                    if (arrayResponseData.length() > 0) {

                                        // Every field is read with getString or getJSONArray, so a
                                        // missing key throws JSONException, which ends the loop
                                        // and is only printed.
                                        for (int i = 0; i < arrayResponseData.length(); i++) {

                                            RewardsDetails item = new RewardsDetails();
                                            JSONObject jsonObject = arrayResponseData.getJSONObject(i);
                                            item.setRedeemPointsRequired(jsonObject.getString("pointsRequired"));
                                            item.setValidityDate(jsonObject.getString("duration"));
                                            item.setCouponsAvailable(jsonObject.getString("remaingQuantity"));
                                            item.setTotalRedeemed(jsonObject.getString("redeemQuantity"));
                                            item.setRewardCompName(jsonObject.getString("rewardName"));
                                            item.setRewardType(jsonObject.getString("rewardType"));
                                            item.setIsUserEmailVerified(jsonObject.getString("emailVerfyStatus"));
                                            JSONArray rewardImageList = jsonObject.getJSONArray("rewardImageList");
                                            item.setRewardId(jsonObject.getString("rewardId"));
                                            item.setExpiresIn(jsonObject.getString("expiresIn"));
                                            // The card photo is the rewardPath of the first image;
                                            // a reward with no images gets an empty path.
                                            if (rewardImageList.length() > 0) {
                                                JSONObject jo = rewardImageList.getJSONObject(0);
                                                item.setPhoto(jo.getString("rewardPath"));
                                            } else
                                                item.setPhoto("");
                                            rewardsList.add(item);
                                        }
                                        // A new adapter over the same list is set so the recycler
                                        // redraws with all parsed items.
                                        adapter = new RewardsAdapter(context, rewardsList);
                                        recyclerView.setAdapter(adapter);
                                    }
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(RewardsActivity.this);
                                } else {
                                    Common.displayAlertDialog(context, response.getString("statusMessage"));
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
                    Toast.makeText(context, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });

            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq,
                    "user statistics");
        } else {
            Common.displayAlertDialog(context, getString(R.string.offline));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, and the superclass result is returned for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The campaignId extra is read as an int with -1 as default, matching the no-campaign
        // value getRewards checks.
        if (getIntent().hasExtra("campaignId"))
            getRewards(getIntent().getIntExtra("campaignId", -1));
        else
            getRewards(-1);
        pointsText.setText(Common.humanReadableByteCount(Common.getStringPref(RewardsActivity.this, "points", "0")));

        // Each resume adds the observer and each pause removes it, so registrations stay paired
        // across repeated resumes.
        MyApplication.getInstance().addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().deleteObserver(this);
    }

    @Override
    public void update(int event, final Object data) {

        // Event 1 carries the new points total as a String, hence the cast; all other events are
        // ignored.
        switch (event) {
            // points changed
            case 1:
                // The Thread object is only used as a Runnable: runOnUiThread calls its run on the
                // UI thread and no new thread is started, so touching pointsText there is allowed.
                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String points = (String) data;
                        pointsText.setText(Common.humanReadableByteCount(points));

                    }
                });
                break;
        }
    }
}
