/*
 * Shows a daily check-in scratch card, the user's check-in history and banner and interstitial
 * ads. Each time the fragment becomes visible it posts the stored access token and user id to
 * getHourlyCards. The reply decides whether the flip card appears, sets the info text and fills
 * the two-column history grid. Touching the card flips it. When the flip completes, the card is
 * locked, a notification sound plays and, three seconds later, a redeem request is sent. A
 * successful redeem adds the pending points to the stored balance, notifies observers, tries to
 * show the interstitial and reloads the cards.
 */
package com.company.qbucks.fragments;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.MyViews.SpacesItemDecoration;
import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.adapters.CheckInAdapter;
import com.company.qbucks.models.CheckInData;
import com.company.qbucks.utils.Common;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Shared with the adapter; cleared and refilled from campaignHistory on each successful
     * getHourlyCards reply.
     */
    ArrayList<CheckInData> checkInList = new ArrayList<>();
    private TextView infoText, pointsGot, noCheckInText, nextScratchCardTimerText;
    private CheckInAdapter adapter;
    EasyFlipView flipView = null;
    Context context;
    private float mPercentage;
    private AdView mAdView;
    /**
     * Static, so one timer reference is shared by every instance and is reachable from the static
     * cancelCountDown.
     */
    public static CountDownTimer cTimer = null;
    InterstitialAd interstitialAd;
    /**
     * Set from campaignPoints when the card is Eligible, added to the stored balance after a
     * successful redeem, then reset to 0.
     */
    int pendingPoints = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_daily, container, false);
        infoText = (TextView) view.findViewById(R.id.infoText);
        noCheckInText = (TextView) view.findViewById(R.id.noCheckIn);
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        flipView = (EasyFlipView) view.findViewById(R.id.easyFlipView2);
        // Hidden until a getHourlyCards reply reports the card as Eligible.
        flipView.setVisibility(View.GONE);
        flipView.setFlipDuration(1000);
        flipView.setFlipEnabled(true);
        // Every touch event starts a flip; returning false leaves the event unconsumed.
        flipView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                flipView.flipTheView();
                return false;
            }
        });
        flipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
            @Override
            public void onViewFlipCompleted(EasyFlipView easyFlipView, EasyFlipView.FlipState newCurrentSide) {
                // After the first completed flip, flipping is disabled, so later touches on the
                // revealed card do not start another flip and another redeem request.
                easyFlipView.setFlipEnabled(false);
                try {
                    // Sound failures are caught and printed so they cannot stop the redeem from
                    // being scheduled below.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The redeem waits 3000 ms after the flip; the isAdded check skips it if the
                // fragment was detached meanwhile, when getActivity() would return null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            userScratchedUpdatingStatus("campaign");
                        }
                    }
                }, 3000);
            }
        });
        pointsGot = (TextView) view.findViewById(R.id.textWonPoints);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Two columns per row, with spacing from the spacing dimension added between items.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(glm);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        adapter = new CheckInAdapter(getActivity(), checkInList);
        recyclerView.setAdapter(adapter);
        // Kept so the network callbacks can show toasts and build adapters.
        context = getActivity();
        nextScratchCardTimerText = (TextView) view.findViewById(R.id.time);
        MobileAds.initialize(getActivity(), getString(R.string.adds_app_id));
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstial_adds));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
            }
        });
        // Preloads the interstitial so it can be ready when a redeem succeeds.
        startAdd();
        return view;
    }

    /**
     * Refetches the card state every time this page becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // With mPercentage at 0.00f, the formatted string is "0.00 %".
            mPercentage = 0.00f;
            String percentageString = new StringBuilder().append(String.format("%.2f", mPercentage)).append(" %").toString();
            getHourlyCards();
        }
    }

    /**
     * Ignores its argument; resets mPercentage to zero and builds the same "0.00 %" string as
     * setUserVisibleHint.
     */
    private void updatePercentage(float percentage) {
        mPercentage = 0.00f;
        String percentageString = new StringBuilder().append(String.format("%.2f", mPercentage)).append(" %").toString();
    }

    /**
     * Fetches the card state and check-in history and updates the card, texts, timer label and
     * grid to match.
     */
    private void getHourlyCards() {
        JSONObject reqJson = new JSONObject();
        try {
            // Missing preferences default to empty strings; a JSON error is swallowed, so the
            // request may go out without some fields.
            reqJson.put("accessToken", Common.getStringPref(getActivity(), "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(getActivity(), "userId", ""));

        } catch (Exception e) {

        }
        // When offline, an alert is shown and no request is sent.
        if (Common.isNetworkAvailable(getActivity())) {
            System.out.println("rewards details");

            // The progress dialog opened here is closed in both the success and the error
            // listener.
            Common.displayProgress(getActivity());
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://rewards-api.example:8080/rewards-dev/user/getHourlyCards", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    System.out.println("after getHourlyCards response::::" + response);
                    try {
                        // Status codes are compared as strings, ignoring case: "200" is handled
                        // below, "405" logs out, and anything else shows statusMessage.
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {

                            // Eligible shows the card with the points to win; Earned hides it and
                            // cancels the countdown; any other status shows the server's
                            // displayText.
                            if (response.getString("campaignScratchCardStatus").equalsIgnoreCase("Eligible")) {
                                flipView.setVisibility(View.VISIBLE);
                                noCheckInText.setVisibility(View.GONE);
                                pointsGot.setText("You have won " + response.getString("campaignPoints") + " points.");
                                infoText.setText("You are eligible for this Checkin");
                                // Kept for the redeem callback; for example "25" becomes 25.
                                pendingPoints = Integer.parseInt(response.getString("campaignPoints"));
                            } else if (response.getString("campaignScratchCardStatus").equalsIgnoreCase("Earned")) {
                                // The card is already claimed, so any running countdown is stopped
                                // and its label is blanked but left visible.
                                cancelCountDown();
                                flipView.setVisibility(View.GONE);
                                noCheckInText.setVisibility(View.VISIBLE);
                                nextScratchCardTimerText.setText("");
                                nextScratchCardTimerText.setVisibility(View.VISIBLE);
                                infoText.setText("You have already claimed this checkin, Please visit tomorrow");
                            } else {
                                cancelCountDown();
                                noCheckInText.setVisibility(View.VISIBLE);
                                nextScratchCardTimerText.setText("");
                                nextScratchCardTimerText.setVisibility(View.VISIBLE);
                                infoText.setText(response.getString("displayText"));
                            }

                            // History is replaced only when the key is present; clearing first
                            // keeps repeated loads from duplicating entries.
                            if (response.has("campaignHistory")) {
                                JSONArray arrayResponseData = response.getJSONArray("campaignHistory");
                                checkInList.clear();
                                if (arrayResponseData.length() > 0) {
                                    for (int i = 0; i < arrayResponseData.length(); i++) {

                                        CheckInData item = new CheckInData();
                                        JSONObject jsonObject = arrayResponseData.getJSONObject(i);
                                        item.setEarnedPoints(jsonObject.getString("points"));
                                        item.setRedeemTime(jsonObject.getString("createdTime"));
                                        item.setBonusEarnedType(jsonObject.getString("bonusEarnedType"));
                                        checkInList.add(item);
                                    }
                                    // A fresh adapter over the refilled list rebinds the grid.
                                    adapter = new CheckInAdapter(context, checkInList);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            Common.doLogout(getActivity());
                        } else {
                            Common.displayAlertDialog(getActivity(), response.getString("statusMessage"));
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
                    Toast.makeText(context, context.getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(getActivity(), getString(R.string.offline));
        }
    }

    /**
     * Reports the scratched card of the given type (the flip listener passes "campaign") to
     * redeemHourlyCards; no progress dialog is opened here.
     */
    private void userScratchedUpdatingStatus(String cardType) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(getActivity(), "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(getActivity(), "userId", ""));
            reqJson.put("cardType", cardType);

        } catch (Exception e) {

        }
        if (Common.isNetworkAvailable(getActivity())) {
            System.out.println("rewards details");

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://rewards-api.example:8080/rewards-dev/user/redeemHourlyCards", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("after getHourlyCards response::::" + response);
                    try {
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {
                            // The stored balance may be a decimal string, so it is rounded first:
                            // "150.6" rounds to 151, plus 25 pending gives 176.
                            int userPoints = Math.round(Float.parseFloat(Common.getStringPref(getActivity(), "points", "0"))) + pendingPoints;
                            // Observers receive code 1 with the new total as a string;
                            // pendingPoints is then zeroed so a later success cannot add it twice.
                            MyApplication.getInstance().notifyObservers(1, String.valueOf(userPoints));
                            pendingPoints = 0;
                            // The ad is shown before the refresh; the refreshed reply then reports
                            // the card's new state.
                            showInterstitial();
                            getHourlyCards();
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            Common.doLogout(getActivity());
                        } else {
                            Common.displayAlertDialog(getActivity(), response.getString("statusMessage"));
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
                    Toast.makeText(context, context.getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(getActivity(), getString(R.string.offline));
        }
    }

    /**
     * Wraps text in a font tag for Html.fromHtml; for example ("05", "#800000") gives <font
     * color=#800000>05</font>.
     */
    private String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }

    // Method to start count down timer
    public void countDownForNextScratchCard(int mins, final TextView tv) {
        // For example, mins = 2 gives Sec = 120 and a 121000 ms timer ticking every second; the
        // first tick near 121000 ms shows 02m 01s.
        int Sec = mins * 60;
        tv.setText("");
        cTimer = new CountDownTimer((Sec * 1000) + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into whole minutes and leftover seconds, each
                // zero-padded to two digits and colored separately.
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                String mins = getColoredSpanned(String.format("%02d", minutes), "#800000");
                String secs = getColoredSpanned(String.format("%02d", seconds), "#000080");
                tv.setText(Html.fromHtml(mins + "m " + secs + "s"));
            }

            // When time runs out the label is hidden and the card state is fetched again.
            public void onFinish() {
                tv.setVisibility(View.GONE);
                getHourlyCards();
            }
        };
        cTimer.start();
    }

    // Method to cancel timer
    static void cancelCountDown() {
        if (cTimer != null) {
            cTimer.cancel();
        }
    }

    /**
     * Called on view creation and whenever showInterstitial finds no ad ready.
     */
    private void startAdd() {
        // Interstitial ads have to be fetched before they are shown,
        // so load one unless one is already loading or loaded
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Runs after a successful redeem; if no ad has loaded yet it only starts loading, so that
     * redeem shows no ad.
     */
    private void showInterstitial() {
        // Show the ad if it's ready, otherwise start loading one.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startAdd();
        }
    }
}
