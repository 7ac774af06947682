/*
 * Lists redeemable rewards of type 2 in a single-column list, with a banner ad. Whenever the
 * fragment becomes visible it posts the stored access token and user id to getRewards. It rebuilds
 * rewardsList from the reply and swaps in a fresh adapter. An empty-view label replaces the list
 * when no rewards are held. A status of 405 logs the user out; any other status except 200 shows
 * the server message.
 */
package com.company.qbucks.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.adapters.RewardsAdapter;
import com.company.qbucks.models.RewardsDetails;
import com.company.qbucks.utils.Common;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class DealsFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Shared with the adapter; cleared only when a reply carries a non-null rewardsList.
     */
    ArrayList<RewardsDetails> rewardsList = new ArrayList<>();
    private RewardsAdapter adapter;
    Context context;
    private TextView emptyView;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deals, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // A span count of 1 gives a single-column list.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(glm);
        adapter = new RewardsAdapter(getActivity(), rewardsList);
        recyclerView.setAdapter(adapter);
        context = getActivity();
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // -1 requests rewards without a campaign filter.
            getRewards(-1);
        }
    }

    /**
     * Any id other than -1 is sent as campaignId; for example, 7 adds "campaignId":7 to the
     * request.
     */
    private void getRewards(int id) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(getActivity(), "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(getActivity(), "userId", ""));
            // The reward type is always sent as the string "2".
            reqJson.put("rewardType", "2");
            if (id != -1) {
                reqJson.put("campaignId", id);
            }
        } catch (Exception e) {

        }
        // When offline, an alert is shown and no request is sent.
        if (Common.isNetworkAvailable(getActivity())) {
            System.out.println("rewards details");

            // The progress dialog is closed in both the success and the error listener.
            Common.displayProgress(getActivity());
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://rewards-api.example:8080/rewards-dev/user/getRewards", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    System.out.println("after response::::" + response);
                    try {
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {

                            // isNull is true both for a missing key and for a JSON null value.
                            if (!response.isNull("rewardsList")) {
                                JSONArray arrayResponseData = response.getJSONArray("rewardsList");
                                rewardsList.clear();
                                if (arrayResponseData.length() > 0) {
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
                                        // A reward missing any of these keys throws JSONException,
                                        // which ends parsing; rewards added before it stay in the
                                        // list, but no new adapter is set.
                                        JSONArray rewardImageList = jsonObject.getJSONArray("rewardImageList");
                                        item.setRewardId(jsonObject.getString("rewardId"));
                                        item.setExpiresIn(jsonObject.getString("expiresIn"));
                                        // Only the first image's path is used; a reward with no
                                        // images gets an empty photo string.
                                        if (rewardImageList.length() > 0)
                                            item.setPhoto(rewardImageList.getJSONObject(0).getString("rewardPath"));
                                        else
                                            item.setPhoto("");
                                        rewardsList.add(item);
                                    }
                                    // A fresh adapter over the refilled list rebinds it, and the
                                    // list replaces the empty view.
                                    adapter = new RewardsAdapter(context, rewardsList);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    // The list was cleared just above, so this check always finds
                                    // it empty and shows the empty view.
                                    if (rewardsList.isEmpty()) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Without a rewardsList in the reply, earlier items are kept; the
                                // empty view appears only if none were loaded before.
                                if (rewardsList.isEmpty()) {
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            // A 405 status logs the user out instead of showing the list.
                            Common.doLogout(getActivity());
                        } else {
                            Common.displayAlertDialog(context, response.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network or HTTP failures close the progress dialog and show the offline toast,
                // leaving the current list unchanged.
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    Common.stopProgressDialog();
                    Toast.makeText(context, context.getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(context, getString(R.string.offline));
        }
    }
}
