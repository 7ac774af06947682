/*
 * Loads the user's campaigns in one request, fills three horizontal rows and a two-column grid
 * from it, and opens a tapped campaign. getCampaigns posts the stored token and user id. On
 * success, fill refreshes each row's list in place and hides an empty row together with its
 * header. Row taps arrive in myOnClick with an adapter code, and grid taps arrive through their
 * own listener. Both reach openCampaign, which may show a launch dialog and schedule launchTask on
 * the shared handler before launchQuestionsActivity starts the questions screen.
 */
package com.company.qbucks.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.activity.CampaignsQuestionsActivity;
import com.company.qbucks.activity.CampaignsQuestionsLiveActivity;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.adapters.MoreViewsAdapter;
import com.company.qbucks.adapters.RecentViewsAdapter;
import com.company.qbucks.adapters.SpotlightAdapter;
import com.company.qbucks.adapters.SpotlightCampaignAdpater;
import com.company.qbucks.models.CompaignDetails;
import com.company.qbucks.utils.Common;
import com.company.qbucks.utils.MyNetworkCallListener;
import com.company.qbucks.utils.MyRecylerEventListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's first tab: the spot light, recent and most viewed campaigns of every type, each
 * in its own row, and then all campaigns. Click codes: 0 spot light, 1 recent, 2 most viewed.
 */
public class Home_fragment extends Fragment implements MyRecylerEventListener {

    /**
     * The host activity, captured in onCreateView.
     */
    private Context context;
    private RecyclerView spotlightList, recentList, moreList, campaignsList;
    private TextView txtSpotlight, txtRecent, txtMore;
    private ImageView noCampaignsImage;
    private AdView mAdView;
    private Dialog launchDialog;
    /**
     * One handler carries the launch delay, so onPause can cancel it with
     * removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler();
    /**
     * Non-null only while a launch dialog is counting down; it is cleared when the task runs.
     */
    private Runnable launchTask;

    /**
     * These lists are handed to the adapters once. Refreshes clear and refill them instead of
     * replacing them, so the adapters keep seeing the same lists.
     */
    private final List<Object> spotlightCampaigns = new ArrayList<>();
    private final List<Object> recentCampaigns = new ArrayList<>();
    private final List<Object> mostViewedCampaigns = new ArrayList<>();
    /**
     * Unlike the three row lists of Object, this one is typed, so grid taps need no cast.
     */
    private final List<CompaignDetails> campaigns = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getActivity();
        txtSpotlight = (TextView) view.findViewById(R.id.txtSpotlight);
        txtRecent = (TextView) view.findViewById(R.id.txtRecent);
        txtMore = (TextView) view.findViewById(R.id.txtMore);
        noCampaignsImage = (ImageView) view.findViewById(R.id.noCampaigns);

        spotlightList = (RecyclerView) view.findViewById(R.id.spotlightList);
        spotlightList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        spotlightList.setAdapter(new SpotlightAdapter(context, spotlightCampaigns, this));
        recentList = (RecyclerView) view.findViewById(R.id.recentList);
        recentList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recentList.setAdapter(new RecentViewsAdapter(context, recentCampaigns, this));
        moreList = (RecyclerView) view.findViewById(R.id.moreList);
        moreList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        moreList.setAdapter(new MoreViewsAdapter(context, mostViewedCampaigns, this));
        campaignsList = (RecyclerView) view.findViewById(R.id.campaignsList);
        // With nested scrolling off, the grid scrolls with the surrounding layout instead of on
        // its own.
        campaignsList.setNestedScrollingEnabled(false);
        campaignsList.setLayoutManager(new GridLayoutManager(context, 2));
        campaignsList.setAdapter(new SpotlightCampaignAdpater(context, campaigns, new MyRecylerEventListener() {
            @Override
            public void myOnClick(int type, int position, int adapterType) {
                // A grid position indexes campaigns directly.
                openCampaign(campaigns.get(position));
            }
        }));

        mAdView = (AdView) view.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        AppEventsLogger.newLogger(context).logEvent("HomeTab");
        getCampaigns();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdView.resume();
        if (launchTask != null) {
            // onPause removed the pending post, so resuming restarts the full five seconds rather
            // than the remainder.
            handler.postDelayed(launchTask, 1000 * 5);
        }
        // Reloads when another screen has set this flag; the flag is not cleared here.
        if (MyApplication.isContentUpdatedInHome) {
            getCampaigns();
        }
    }

    @Override
    public void onPause() {
        mAdView.pause();
        // Cancels a pending launch so no questions screen opens while the fragment is paused;
        // launchTask is kept so onResume can post it again.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mAdView.destroy();
        super.onDestroyView();
    }

    @Override
    public void myOnClick(int type, int position, int adapterType) {
        // Code 0 picks spotlight, 1 picks recent, and any other value picks most viewed.
        List<Object> list = adapterType == 0 ? spotlightCampaigns : adapterType == 1 ? recentCampaigns : mostViewedCampaigns;
        openCampaign((CompaignDetails) list.get(position));
    }

    private void getCampaigns() {
        // When offline, an alert shows and the current lists stay as they are.
        if (!Common.isNetworkAvailable(context)) {
            Common.displayAlertDialog(context, getString(R.string.offline));
            return;
        }
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(context, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(context, "userId", ""));
            // Always asks from index 0, so each refresh reloads everything.
            reqJson.put("seenIndex", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("send details");
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "http://campaigns.example:8080/app-dev/user/getCampaingListByCampaingType", reqJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("after response:::: getCampaigns home");
                try {
                    if (response.getString("statusCode").equalsIgnoreCase("200")) {
                        // Spotlight items get view type 1 and all other items get 2, set on each
                        // item by parse.
                        fill(response, "CAMPAIGN_SPOT_LIGHT_VIEWS", spotlightCampaigns, spotlightList, txtSpotlight, 1);
                        fill(response, "CAMPAIGN_RECENT_VIEWS", recentCampaigns, recentList, txtRecent, 2);
                        fill(response, "CAMPAIGN_MOST_VIEWS", mostViewedCampaigns, moreList, txtMore, 2);
                        campaigns.clear();
                        campaigns.addAll(parse(response, "campaignList", 2));
                        campaignsList.getAdapter().notifyDataSetChanged();
                        // The empty-state image shows only when all four lists are empty.
                        noCampaignsImage.setVisibility(spotlightCampaigns.isEmpty() && recentCampaigns.isEmpty()
                                && mostViewedCampaigns.isEmpty() && campaigns.isEmpty() ? View.VISIBLE : View.GONE);
                    } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                        // Status 405 logs the user out.
                        Common.doLogout(context);
                    } else {
                        Common.displayAlertDialog(context, response.getString("statusMessage"));
                    }
                } catch (JSONException e) {
                    // A parse failure partway leaves the rows filled before it already refreshed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error" + error);
                // No progress dialog was opened for this request, so there is none to stop.
                Toast.makeText(context, context.getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
    }

    private List<CompaignDetails> parse(JSONObject response, String key, int viewType) throws JSONException {
        // A missing or null key gives an empty list, and fill then hides that row.
        if (response.isNull(key)) {
            return new ArrayList<>();
        }
        Type listType = new TypeToken<List<CompaignDetails>>() {
        }.getType();
        // The array is turned back into JSON text for Gson to map onto CompaignDetails.
        List<CompaignDetails> list = new Gson().fromJson("" + response.getJSONArray(key), listType);
        for (CompaignDetails item : list) {
            item.setViewType(viewType);
        }
        return list;
    }

    private void fill(JSONObject response, String key, List<Object> items, RecyclerView list, TextView header, int viewType) throws JSONException {
        items.clear();
        items.addAll(parse(response, key, viewType));
        list.getAdapter().notifyDataSetChanged();
        list.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        // The header always copies its row's visibility.
        header.setVisibility(list.getVisibility());
    }

    /**
     * As the other tabs: a new campaign that is not live first shows its launch screen for five
     * seconds.
     */
    private void openCampaign(final CompaignDetails campaign) {
        // Only campaigns that are not live (showType other than 1) and have status "New", matched
        // case-insensitively, get the launch dialog.
        if (campaign.getShowType() != 1 && "New".equalsIgnoreCase(campaign.getCampaignStatus())) {
            launchDialog = new Dialog(context);
            launchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = View.inflate(context, R.layout.new_launch_screen, null);
            ((TextView) root.findViewById(R.id.txtCampaignNameL)).setText(campaign.getName());
            ((TextView) root.findViewById(R.id.txtCampaignTypeL)).setText("Offlive");
            ((TextView) root.findViewById(R.id.txtcampaignDescription)).setText(campaign.getDescription());
            ((TextView) root.findViewById(R.id.txtNoOfQuestions)).setText(campaign.getNumberOfQuestions() + "");
            ((TextView) root.findViewById(R.id.noofpoints)).setText(campaign.getMinimumPoints() + "");
            ((AdView) root.findViewById(R.id.adViewInDialog)).loadAd(new AdRequest.Builder().build());
            launchDialog.setContentView(root);
            launchDialog.show();
            launchTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so onResume does not post a launch that has already run.
                    launchTask = null;
                    launchDialog.dismiss();
                    launchQuestionsActivity(campaign);
                }
            };
            // Runs after 5,000 ms unless onPause cancels it first.
            handler.postDelayed(launchTask, 1000 * 5);
        } else {
            launchQuestionsActivity(campaign);
        }
    }

    private void launchQuestionsActivity(final CompaignDetails campaign) {
        if (campaign.getShowType() == 1) {
            // Taken before the server call so the round trip can be added to the returned time.
            final long reqTime = System.currentTimeMillis();
            Common.getTimeFromServer(context, new MyNetworkCallListener() {
                @Override
                public void response(int status, Object response) {
                    // Any non-zero status does nothing, and no message is shown.
                    if (status == 0) {
                        try {
                            // For example, if the server returns 1,000,000 and the reply arrives
                            // 300 ms after reqTime, 1,000,300 is passed as the current server
                            // time; the whole round trip is added, not half of it.
                            long serverTime = ((JSONObject) response).getLong("serverTime") + (System.currentTimeMillis() - reqTime);
                            Intent cam = new Intent(context, CampaignsQuestionsLiveActivity.class);
                            cam.putExtra("campaign", campaign);
                            cam.putExtra("serverTime", serverTime);
                            startActivity(cam);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Scheduled campaigns open without a server time.
            Intent cam = new Intent(context, CampaignsQuestionsActivity.class);
            cam.putExtra("campaign", campaign);
            startActivity(cam);
        }
    }
}
