/*
 * Shows the signed-in user's redeemed rewards as a one-column list, with the point balance in the
 * toolbar and a banner ad at the bottom. onCreate sets up the toolbar and sends one POST request.
 * Its reply is parsed into RewardsHistoryModel objects, which go to RewardsHistoryActiveAdapter; a
 * missing, empty or malformed reward list instead decides between the list and the empty view. The
 * balance text is read from the stored "points" preference on create and on every resume. While
 * the activity is in the foreground it is registered as an observer, so a status 1 push refreshes
 * that text.
 */
package com.company.qbucks.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.adapters.RewardsHistoryActiveAdapter;
import com.company.qbucks.models.RewardsDetails;
import com.company.qbucks.models.RewardsHistoryModel;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsRedeemHistoryActivity extends AppCompatActivity implements AppObserver {
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Set to this in onCreate before the request is built; the request callbacks use it for
     * preferences, dialogs, toasts and the adapter.
     */
    private Context mContext;
    RecyclerView recyclerView;
    Context context;
    private RewardsHistoryActiveAdapter adapter;

    /**
     * Consulted when the server gives no usable rewards: if it is empty the empty view replaces
     * the list, otherwise the list stays visible.
     */
    ArrayList<RewardsDetails> rewardsDetails = new ArrayList<>();
    private TextView txtUserPoints;
    private TextView emptyView;
    private Typeface custom_font_medium;
    private Typeface custom_font_regular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.rewards_main_page);
        custom_font_medium = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_medium.ttf");
        custom_font_regular = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_regular.otf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before;
        // the action bar title is hidden because the toolbar's own title TextView shows the
        // heading.
        getSupportActionBar().
                setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        // Logs an app event named after this class each time the screen is created.
        AppEventsLogger.newLogger(this).logEvent(RewardsRedeemHistoryActivity.class.getSimpleName());
        txtUserPoints = (TextView) toolbar.findViewById(R.id.txt_points);
        // The stored balance is a string defaulting to "0" and is passed through
        // Common.humanReadableByteCount before display; onResume and update repeat this so the
        // text stays current.
        txtUserPoints.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        txtUserPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RewardsRedeemHistoryActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });

        ImageView imgToolbarLogo = (ImageView) toolbar.findViewById(R.id.logo);

        imgToolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo opens the dashboard without finishing, so this screen stays on the back
                // stack.
                Intent intent = new Intent(RewardsRedeemHistoryActivity.this, MainDashboardActivity.class);
                startActivity(intent);
            }
        });

        ImageView imgToolbarBack = (ImageView) toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the logo, the back arrow finishes this activity after opening the
                // dashboard, so it is not left on the back stack.
                Intent intent = new Intent(RewardsRedeemHistoryActivity.this, MainDashboardActivity.class);
                startActivity(intent);
                finish();

            }
        });
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.title);
        txtTitle.setText("My Rewards");
        txtTitle.setTypeface(custom_font_medium);
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = (TextView) findViewById(R.id.empty_view);
        // A grid with a span count of 1 lays the items out as a single vertical column.
        GridLayoutManager glm = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(glm);
        // The request is asynchronous, so the ad below loads without waiting for the reward list.
        getRewardsRedeemHistory();
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Posts the stored access token and user id, with "type" "0" and "index" "1" as strings, and
     * fills the list from the reply. Without a network it shows the offline alert and sends
     * nothing. Otherwise a progress dialog stays up until one of the listeners stops it.
     */
    private void getRewardsRedeemHistory() {
        final JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(mContext, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(mContext, "userId", ""));
            reqJson.put("type", "0");
            reqJson.put("index", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Common.isNetworkAvailable(mContext)) {
            System.out.println("rewards details");
            String url = "http://api.example:8080/app-dev/user/getUserRewards";
            Common.displayProgress(mContext);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.POST, url,
                    reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after response::::" + response);
                            try {
                                // statusCode is compared as a string, ignoring case. A missing
                                // statusCode throws JSONException and ends in the catch, which
                                // only sets visibility.
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    // isNull is true for both an absent and a JSON null
                                    // userRewards, so either case leads to the same visibility
                                    // choice as an empty array.
                                    if (!response.isNull("userRewards")) {
                                        JSONArray arrayResponseData = response.getJSONArray("userRewards");
                                        if (arrayResponseData.length() > 0) {
                                            ArrayList<RewardsHistoryModel> arrayList = new ArrayList<>();
                                            // Each entry must carry rewardImageList and the five
                                            // string fields read below. If any one is missing, the
                                            // exception abandons the whole batch and no adapter is
                                            // set for this response.
                                            for (int i = 0; i < arrayResponseData.length(); i++) {
                                                JSONObject historyJsonObject = arrayResponseData.getJSONObject(i);
                                                JSONArray jsonRewardImageList = historyJsonObject.getJSONArray("rewardImageList");
                                                RewardsHistoryModel rewardsHistoryModel = new RewardsHistoryModel();
                                                rewardsHistoryModel.setHowToUse(historyJsonObject.getString("howToUse"));
                                                rewardsHistoryModel.setDescription(historyJsonObject.getString("description"));
                                                rewardsHistoryModel.setTermAndCondtions(historyJsonObject.getString("termAndCondtions"));
                                                rewardsHistoryModel.setRewardStatus(historyJsonObject.getString("rewardStatus"));
                                                rewardsHistoryModel.setRewardName(historyJsonObject.getString("rewardName"));
                                                ArrayList<HashMap<String, String>> otherDetails = new ArrayList<>();
                                                // Optional blocks key1 to key5 are checked in that
                                                // order. Each one present must be a JSON object; it
                                                // is copied into its own string map, and absent ones
                                                // are skipped. For example, if only key2 and key4
                                                // exist, otherDetails becomes [map of key2, map of
                                                // key4].
                                                for (int j = 1; j <= 5; j++) {
                                                    if (historyJsonObject.has("key" + j)) {
                                                        JSONObject jsonValue = historyJsonObject.getJSONObject("key" + j);
                                                        HashMap<String, String> detailsMap = new HashMap<String, String>();
                                                        Iterator<String> iter = jsonValue.keys();
                                                        while (iter.hasNext()) {
                                                            String key = iter.next();
                                                            detailsMap.put(key, jsonValue.getString(key));
                                                        }
                                                        otherDetails.add(detailsMap);

                                                    }

                                                }
                                                ArrayList<String> rewardImageList = new ArrayList<String>();
                                                // Only each image object's rewardPath is kept, in
                                                // array order; an entry without it throws and drops
                                                // the batch.
                                                for (int j = 0; j < jsonRewardImageList.length(); j++) {
                                                    JSONObject jsonImage = jsonRewardImageList.getJSONObject(j);
                                                    rewardImageList.add(jsonImage.getString("rewardPath"));

                                                }

                                                rewardsHistoryModel.setDetails(otherDetails);
                                                rewardsHistoryModel.setRewardImageList(rewardImageList);
                                                arrayList.add(rewardsHistoryModel);
                                            }
                                            // Every successful, non-empty reply builds a new
                                            // adapter that replaces any previous one.
                                            adapter = new RewardsHistoryActiveAdapter(mContext, arrayList);
                                            recyclerView.setAdapter(adapter);
                                        } else {
                                            if (rewardsDetails.isEmpty()) {
                                                recyclerView.setVisibility(View.GONE);
                                                emptyView.setVisibility(View.VISIBLE);
                                            } else {
                                                recyclerView.setVisibility(View.VISIBLE);
                                                emptyView.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        if (rewardsDetails.isEmpty()) {
                                            recyclerView.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            emptyView.setVisibility(View.GONE);
                                        }
                                    }


                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(mContext);
                                } else {
                                    Common.displayAlertDialog(mContext, response.getString("statusMessage"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure falls back to the same list-or-empty-view choice
                                // as an empty reply.
                                if (rewardsDetails.isEmpty()) {
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures close the progress dialog and show only a toast;
                    // the list and the empty view stay as they were.
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(mContext, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });


            // Queued on the application-wide Volley queue under the tag "reward history".
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "reward history");
        } else {
            Common.displayAlertDialog(mContext, getString(R.string.offline));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles the home/up action by finishing; the toolbar's back image is wired separately in
        // onCreate and also opens the dashboard.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the balance in case the stored points changed while this screen was paused.
        txtUserPoints.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        // Paired with deleteObserver in onPause, so updates reach this activity only between
        // onResume and onPause.
        MyApplication.getInstance().addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().deleteObserver(this);
    }

    @Override
    public void update(int status, final Object arg) {
        switch (status) {
            // points changed; arg holds the new points value
            case 1:
                // View changes must run on the UI thread, so the update is posted there. The
                // Thread object serves only as a Runnable and is never started, and its
                // super.run() has no target and does nothing.
                runOnUiThread(new Thread() {
                    public void run() {
                        super.run();
                        String points = (String) arg;
                        txtUserPoints.setText(Common.humanReadableByteCount(points));
                    }
                });

                break;

        }
    }

}
