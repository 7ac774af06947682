/*
 * Shows a two-column grid of campaigns loaded from the server by a POST request, with native ads
 * placed among them by an ads wrapper and a banner ad below. getCampaigns fills the shared
 * campaignList, which feeds CompaignsAdapter. The speed-dial menu sorts or filters that list into
 * new lists that are pushed to the same adapter with changeList. Scrolling near the end pages in
 * more rows until the server returns an empty page. Tapping a new campaign opens a countdown
 * dialog that then starts the questions screen. Other taps start it at once.
 */
package com.company.qbucks.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.recyclerview.StreamAdRecyclerAdapter;
import com.company.qbucks.R;
import com.company.qbucks.activity.CampaignsQuestionsActivity;
import com.company.qbucks.activity.CampaignsQuestionsLiveActivity;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.adapters.CampaignFilterAdapter;
import com.company.qbucks.adapters.ChannelFilterAdapter;
import com.company.qbucks.adapters.CompaignsAdapter;
import com.company.qbucks.adapters.EndlessRecyclerViewScrollListener;
import com.company.qbucks.adapters.LanguageFilterAdapter;
import com.company.qbucks.adapters.SingleLanguageSelectionAdapter;
import com.company.qbucks.db.DatabaseHelper;
import com.company.qbucks.models.CompaignDetails;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.company.qbucks.utils.Constants;
import com.company.qbucks.utils.MyNetworkCallListener;
import com.company.qbucks.utils.MyRecylerEventListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading waits until the view exists and the tab is visible; either onCreateView or
 * setUserVisibleHint can start it, whichever comes second. AppObserver events arrive only between
 * onResume and onPause, because the fragment registers and unregisters itself there.
 */
public class News_fragment extends Fragment implements AppObserver,MyRecylerEventListener {


    Context context;
    /**
     * Every row the adapter shows before filtering: header rows (view type 0) followed by campaign
     * rows. Full loads rebuild it and paging appends to it. The views-count sort reorders it in
     * place.
     */
    ArrayList<CompaignDetails> campaignList = new ArrayList<>();
    /**
     * The result of the last filterAll run. doFilter also fills it from campaignList when it is
     * empty, so it is never left empty while campaigns exist.
     */
    ArrayList<CompaignDetails> filteredList = new ArrayList<>();
    /**
     * Pages in more rows through onLoadMoreItems. It is removed while a filter is shown and after
     * the server sends an empty page.
     */
    EndlessRecyclerViewScrollListener scrollListener;
    private CompaignsAdapter adapter;
    /** The campaigns with the SDK's native ads placed among them. */
    private StreamAdRecyclerAdapter adsAdapter;
    /**
     * Set from setUserVisibleHint. Together with isDataLoaded it makes sure the first full load
     * runs only once the tab is on screen.
     */
    private boolean isViewShown = false;
    /**
     * Set on any response from the server, whatever its status code. After that, showing the tab
     * again reuses the rows it already has.
     */
    private boolean isDataLoaded = false;
    Dialog launchDialog;
    /**
     * Paging cursors taken from each successful response. seenIndex is sent with every request and
     * nextIndex only with load-more requests. onResume sets both back to 0 before a full reload.
     */
    int nextIndex = 0, seenIndex = 0;
    ImageView noCampaignsImage;
    RecyclerView recyclerView;
   GridLayoutManager gridLayoutManager;
    private AdView mAdView;
    /**
     * True once a load-more response comes back empty. Clearing the filters then leaves paging
     * off, because no further pages exist.
     */
    private boolean isScrollListenerRemoved;

    /**
     * The pending "start the questions screen" task for the launch dialog. It is posted on handler
     * and cancelled by the dialog's cancel, back-key and end-of-countdown paths.
     */
    Runnable launchRunnable = null;
    Handler handler;

    /**
     * Handed to Common.withAds every time the ads wrapper is built. Each callback body here is
     * empty, so ad events change nothing in this fragment.
     */
    StreamNativeAdCallback nativeAdCallback = new StreamNativeAdCallback() {
        @Override
        public void onStreamAdLoadFailed() {
        }

        @Override
        public void onAdLoaded(@NonNull NativeAd nativeAd) {
        }

        @Override
        public void onAdFailed(@NonNull NativeAd nativeAd, @NonNull ResponseStatus responseStatus) {
        }

        @Override
        public void onAdOpened(@NonNull NativeAd nativeAd) {
        }

        @Override
        public void onAdClicked(@NonNull NativeAd nativeAd) {
        }

        @Override
        public void onAdClosed(@NonNull NativeAd nativeAd) {
        }

        @Override
        public void onAdCompleted(@NonNull NativeAd nativeAd) {
        }
    };




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_fragment, container, false);

        // The ads wrapper is built before any data arrives and receives the previous wrapper, null
        // at first, as its last argument. Each full load builds it again with a new
        // CompaignsAdapter.
        recyclerView = view.findViewById(R.id.recyclerview);
        context = getActivity();

        handler = new Handler();
        noCampaignsImage = view.findViewById(R.id.noCampaigns);
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if(getActivity()!=null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logEvent("NewsTab");
        }

        // Two grid columns. The same manager is given to the endless scroll listener, so it can
        // tell when the last rows come into view.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new CompaignsAdapter(context, campaignList,this);
        recyclerView.setAdapter(adsAdapter = Common.withAds(context, adapter, nativeAdCallback, adsAdapter));
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                new CompaignDetails().setViewType(3);
                onLoadMoreItems(page, totalItemsCount);
            }
        };

        // Handles the case where setUserVisibleHint(true) ran before the view existed; at that
        // time getView() was null, so the load was put off until now.
        if (isViewShown && !isDataLoaded) {
            getCampaigns(false, 0);
        }



        ((FabSpeedDial) view.findViewById(R.id.fab_speed_dial)).setMenuListener(new SimpleMenuListenerAdapter() {

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                // Paging is switched off before every menu action, so that load-more pages are not
                // appended under a sorted or filtered list. Only "remove filter" turns it back on.
                recyclerView.removeOnScrollListener(scrollListener);
                switch (menuItem.getItemId()) {
                    case R.id.languagesFilter:
                        showLanguagesDialog();
                        break;

                    case R.id.pointsFilter:
                        doFilter(Constants.filterTypes.POINTS,null);
                        break;

                    case R.id.channnelsFilter:
                        showChannelsDialog();
                        break;

                    case R.id.campaignFilter:
                        showCampaignTypeFilterDialog();
                        break;

                    case R.id.removeFliter:
                        doFilter(Constants.filterTypes.CLEAR_FILTERS,null);
                        // The listener is added back only while more pages may exist. After an
                        // empty page, isScrollListenerRemoved keeps it off.
                        if (!isScrollListenerRemoved) {
                            recyclerView.addOnScrollListener(scrollListener);
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });


        // The selection lists are created here, after the menu listener is set, and they live as
        // long as this view. The filter dialogs and filterAll all share them.
        selectedLanguages = new ArrayList<>();
        selectedChannels = new ArrayList<>();
        selectedCampaignTypes = new ArrayList<>();

        return view;

    }


    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        // Stops AppObserver events while paused, so update() cannot start a reload while the
        // fragment is in the background.
        MyApplication.getInstance().deleteObserver(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
        MyApplication.getInstance().addObserver(this);
        // Either flag leads to the same full reload with both paging cursors set back to 0.
        // Neither flag is changed here.
        if(MyApplication.refreshCampaigns){
            nextIndex=seenIndex=0;
            getCampaigns(false,0);
        }
        else if(MyApplication.isContentUpdatedInHome){
            nextIndex=seenIndex=0;
            getCampaigns(false,0);
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Fetches one page of campaigns. A full load (isLoadMore false) shows a progress dialog and
     * rebuilds the list. A load-more request appends to it. The indx argument is not read; the
     * request uses the nextIndex field.
     */
    private void getCampaigns(final boolean isLoadMore, int indx) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(context, "accessToken", ""));

            reqJson.put("userId", Common.getStringPref(context, "userId", ""));
            // campaignType 2 is fixed for this tab; the server chooses the campaigns from this
            // value.
            reqJson.put("campaignType", 2);

            reqJson.put("seenIndex", seenIndex);

            // A full load leaves out "index", so the server starts from its first page. A
            // load-more request sends the cursor from the previous response.
            if (isLoadMore) {
                reqJson.put("index", nextIndex);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no network, no request is sent and no progress dialog appears; only the offline
        // alert is shown.
        if (Common.isNetworkAvailable(context)) {
            System.out.println("send details");
            if (!isLoadMore) {
                Common.displayProgress(context);
            }
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getCampaingListByCampaingType", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The progress dialog was shown only for full loads, so it is only
                            // stopped for them, here and in the error listener.
                            if (!isLoadMore) {
                                Common.stopProgressDialog();
                            }
                            System.out.println("after response:::: getCampaigns" + isLoadMore);
                            isDataLoaded = true;
                            try {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<CompaignDetails>>() {
                                }.getType();

                                if (response.getString("statusCode").equalsIgnoreCase("200")) {

                                    // Paging only moves forward on status 200. For example, if a
                                    // response returns index 20, the next scroll-triggered request
                                    // sends index 20.
                                    nextIndex = response.getInt("index");
                                    seenIndex = response.getInt("seenIndex");

                                    List<CompaignDetails> spotList = null;
                                    // The list is rebuilt in a fixed order: header plus spotlight
                                    // rows (type 1), header plus recent rows (type 2), header plus
                                    // most-viewed rows (type 2), then plain campaigns (type 2)
                                    // with no header. For example, 2 spotlight, null recent, 3
                                    // most-viewed and 5 plain campaigns give 1+2+1+3+5 = 12 rows.
                                    // A null section is left out together with its header.
                                    if (!isLoadMore) {
                                        campaignList.clear();
                                        if (!response.isNull("CAMPAIGN_SPOT_LIGHT_VIEWS")) {
                                            CompaignDetails itemTemp = new CompaignDetails();
                                            itemTemp.setViewType(0);
                                            itemTemp.setName("Spot light");
                                            spotList = gson.fromJson("" + response.getJSONArray("CAMPAIGN_SPOT_LIGHT_VIEWS"), listType);
                                            for (CompaignDetails spot : spotList) {
                                                spot.setViewType(1);
                                            }
                                            campaignList.add(itemTemp);
                                            campaignList.addAll(spotList);
                                        }

                                        if (!response.isNull("CAMPAIGN_RECENT_VIEWS")) {
                                            CompaignDetails itemTemp = new CompaignDetails();
                                            itemTemp.setViewType(0);
                                            itemTemp.setName("Recent views");
                                            spotList = gson.fromJson("" + response.getJSONArray("CAMPAIGN_RECENT_VIEWS"), listType);
                                            for (CompaignDetails spot : spotList) {
                                                spot.setViewType(2);
                                            }
                                            campaignList.add(itemTemp);
                                            campaignList.addAll(spotList);
                                        }

                                        if (!response.isNull("CAMPAIGN_MOST_VIEWS")) {
                                            CompaignDetails itemTemp = new CompaignDetails();
                                            itemTemp.setViewType(0);
                                            itemTemp.setName("Most views");
                                            spotList = gson.fromJson("" + response.getJSONArray("CAMPAIGN_MOST_VIEWS"), listType);
                                            for (CompaignDetails spot : spotList) {
                                                spot.setViewType(2);
                                            }
                                            campaignList.add(itemTemp);
                                            campaignList.addAll(spotList);
                                        }


                                        if (!response.isNull("campaignList")) {
                                            spotList = gson.fromJson("" + response.getJSONArray("campaignList"), listType);
                                            for (CompaignDetails spot : spotList) {
                                                spot.setViewType(2);
                                            }
                                            campaignList.addAll(spotList);
                                        }



                                        // Here campaignList holds header rows as well, so even a
                                        // single header counts as content.
                                        if (campaignList.size() != 0) {

                                            filteredList.addAll(campaignList);
                                            // A new adapter and ads wrapper are built on each full
                                            // load. Code that held the old adapter must use the
                                            // adapter field again afterwards.
                                            adapter = new CompaignsAdapter(context, campaignList, News_fragment.this);
                                            recyclerView.setAdapter(adsAdapter = Common.withAds(context, adapter, nativeAdCallback, adsAdapter));
                                            recyclerView.setVisibility(View.VISIBLE);
                                            noCampaignsImage.setVisibility(View.GONE);
                                            // The listener is removed first because
                                            // addOnScrollListener keeps duplicates; without this,
                                            // each full load would add one more listener and start
                                            // one more load-more per scroll.
                                            recyclerView.removeOnScrollListener(scrollListener);
                                            recyclerView.addOnScrollListener(scrollListener);
                                            isScrollListenerRemoved = false;

                                        } else {
                                            recyclerView.setVisibility(View.GONE);
                                            noCampaignsImage.setVisibility(View.VISIBLE);

                                        }
                                    }

                                    else {
                                        // A missing or null "campaignList" is treated like an
                                        // empty page.
                                        spotList = response.isNull("campaignList") ? null : gson.fromJson("" + response.getJSONArray("campaignList"), listType);
                                        if (spotList != null && spotList.size() > 0) {
                                            for (CompaignDetails spot : spotList) {
                                                spot.setViewType(2);
                                            }
                                            campaignList.addAll(spotList);
                                            // Appended rows reach the grid through changeList on
                                            // the current adapter; the ads wrapper is not rebuilt
                                            // for each page.
                                            adapter.changeList(campaignList);
                                        } else {
                                            // No more pages: stop listening for load-more scrolls
                                            recyclerView.removeOnScrollListener(scrollListener);
                                            // Keeps "remove filter" in the menu from adding the
                                            // listener back after the last page.
                                            isScrollListenerRemoved = true;
                                        }
                                    }


                                } else if (response.getString("statusCode")
                                        .equalsIgnoreCase("405")) {
                                    // Status 405 logs the user out. Any other status that is not
                                    // 200 shows the server's statusMessage, and the list stays as
                                    // it was.
                                    Common.doLogout(context);
                                } else {

                                    Common.displayAlertDialog(context,
                                            response.getString("statusMessage"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    if (!isLoadMore) {
                        Common.stopProgressDialog();
                    }
                    // Network and HTTP failures only show a toast. The paging cursors and
                    // isDataLoaded stay as they were, so a later trigger tries again from the same
                    // point.
                    Toast.makeText(context, context.getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });

            // Volley runs the request in the background. Both listeners run on the main thread,
            // which is why they can touch views directly.
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {

            Common.displayAlertDialog(context,
                    getString(R.string.offline));

        }
    }

    @Override
    public void myOnClick(int type, int position, int adapterType) {
        // Live campaigns (show type 1) and any campaign whose status is not "New" skip the
        // countdown and start the questions screen at once. The status is read only when the show
        // type is not 1.
        if (adapter.getItem(position).getShowType() == 1 || !adapter.getItem(position).getCampaignStatus().equalsIgnoreCase("New"))
            launchQuestionsActivity(adapter.getItem(position));
        else {
            adapter.getItem(position).getqLanguagesList();
            showCampaignLaunchScreen(adapter.getItem(position));
        }
    }


    /**
     * Only one launch dialog and one pending launch may exist at a time. All handler callbacks are
     * cleared and any open dialog is dismissed before the new ones are created.
     */
    public void showCampaignLaunchScreen(final CompaignDetails campaignDetails) {

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissCampaignLaunchDialog();

        launchDialog = new Dialog(getActivity(), R.style.CustomDialog);
        launchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.new_launch_screen, null);

        launchRunnable =  new Runnable() {
            @Override
            public void run() {
                launchQuestionsActivity(campaignDetails);
            }
        };




        TextView txtCName = view.findViewById(R.id.txtCampaignNameL);
        TextView txtCampaignTypeL = view.findViewById(R.id.txtCampaignTypeL);
        TextView txtcampaignDescription = view.findViewById(R.id.txtcampaignDescription);
        TextView txtNoOfUsers = view.findViewById(R.id.txtNoOfUsers);
        TextView txtNoOfQuestions = view.findViewById(R.id.txtNoOfQuestions);
        TextView txtNoOfpoints = view.findViewById(R.id.noofpoints);
        final TextView txtCounter = view.findViewById(R.id.meter);

        // Countdown shown on screen while the questions screen is launched after 5 seconds
        final ValueAnimator animator = ValueAnimator.ofInt(5, 0);
        // The on-screen count runs from 5 down to 0 over 6 seconds, about 1.2 seconds per step,
        // while the launch is posted at 5 seconds. When the animation ends at 6 seconds, the end
        // listener clears the handler and closes the dialog.
        animator.setDuration(6000);
        handler.postDelayed(launchRunnable, 5000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                txtCounter.setText(animation.getAnimatedValue().toString());
            }

        });
        animator.addListener(new AnimatorListenerAdapter() {
                                 @Override
                                 public void onAnimationEnd(Animator animation) {
                                     // By this point the launch has normally already run. Clearing
                                     // the handler again stops a launch that is still queued from
                                     // starting after the dialog closes.
                                     handler.removeCallbacksAndMessages(null);
                                     dismissCampaignLaunchDialog();
                                 }
                             }
        );


        animator.start();

        // Show type 1 is labelled "Live"; every other value gets the other label.
        txtCampaignTypeL.setText(campaignDetails.getShowType() == 1 ? "Live" : "Offlive");


        txtCName.setText(campaignDetails.getName());
        txtcampaignDescription.setText(campaignDetails.getDescription());

        txtNoOfQuestions.setText(campaignDetails.getNumberOfQuestions() + "");
        txtNoOfpoints.setText(campaignDetails.getMinimumPoints() + "");

        AdView adView = view.findViewById(R.id.adViewInDialog);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        launchDialog.setContentView(view);
        launchDialog.setTitle("");
        Window window = launchDialog.getWindow();
        // The window is centered, its blur flag is cleared, it fills the screen and its background
        // is transparent, so the layout's own background decides the look.
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        launchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        launchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        launchDialog.show();

        // Cancelling only drops the pending launch. The countdown keeps running until its end
        // listener clears the handler and dismisses the dialog.
        launchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                handler.removeCallbacks(launchRunnable);
            }
        });
        // The listener returns true for every key, so the dialog handles all key events itself.
        // Back cancels the launch, closes the dialog and stops the countdown.
        launchDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handler.removeCallbacks(launchRunnable);
                    handler.removeCallbacksAndMessages(null);
                    launchDialog.dismiss();
                    animator.cancel();
                }
                return true;
            }
        });

    }

    /**
     * Starts the questions screen for one campaign and passes it as the "campaign" extra. Live
     * campaigns first ask the server for its time. Other campaigns start at once.
     */
    public void launchQuestionsActivity(final CompaignDetails object) {

            if (object.getShowType() == 1) {
                final long reqTime = System.currentTimeMillis();
                // The activity starts only if this call reports code 0. On any other code, or on a
                // parse error, nothing happens and the user stays on the list.
                Common.getTimeFromServer(getActivity(), new MyNetworkCallListener() {
                    @Override
                    public void response(int respCode, Object response) {
                        if (respCode == 0) {
                            try {
                                final long serverTime = ((JSONObject) response).getLong("serverTime");
                                Intent i = new Intent(context, CampaignsQuestionsLiveActivity.class);
                                i.putExtra("campaign",object);
                                // Server time plus the time passed since the request was sent. For
                                // example, with reqTime 1000, serverTime 50000 and a response at
                                // 1300, the extra is 50300.
                                i.putExtra("serverTime", (System.currentTimeMillis() + serverTime - reqTime));
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            } else {
                Intent i = new Intent(context, CampaignsQuestionsActivity.class);
                i.putExtra("campaign", object);
                startActivity(i);
            }


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isViewShown = isVisibleToUser;
        if (isViewShown && getView() != null && !isDataLoaded) {
            getCampaigns(false, 0);
        } else if (isViewShown && getView() != null && isDataLoaded) {
            // When data is already loaded, the existing ads wrapper is set again instead of
            // fetching, so the page returns without a network call.
            if (campaignList.size() != 0) {

                recyclerView.setAdapter(adsAdapter);
                noCampaignsImage.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noCampaignsImage.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Sorts or resets what the grid shows. The filterList argument is not read here; the dialog
     * filters go through filterAll instead.
     */
    public void doFilter(Constants.filterTypes type, ArrayList<String> filterList) {

        if (filteredList.isEmpty()) {
            filteredList.addAll(campaignList);
        }

        if (type == Constants.filterTypes.POINTS) {
            // The points sort works on a new list, so campaignList keeps its order and its headers
            // for later filters and paging. Campaigns are ordered from the highest minimum points
            // down.
            List<CompaignDetails> sorted = new ArrayList<>();
            for (CompaignDetails campaign : campaignList) {
                if (campaign.getMinimumPoints() != null) { // header rows have no points
                    sorted.add(campaign);
                }
            }
            Collections.sort(sorted, new Comparator<CompaignDetails>() {
                @Override
                public int compare(CompaignDetails lhs, CompaignDetails rhs) {
                    return rhs.getMinimumPoints().compareTo(lhs.getMinimumPoints());
                }
            });
            adapter.changeList(sorted);
        } else if (type == Constants.filterTypes.VIEWS_COUNT) {
            // This sort changes campaignList itself, so later filters and paging see the new
            // order. With views 10 and 30, compare returns 1, so the row with 30 comes first.
            Collections.sort(campaignList, new Comparator<CompaignDetails>() {
                @Override
                public int compare(CompaignDetails lhs, CompaignDetails rhs) {
                    return lhs.getViewsCount() == rhs.getViewsCount() ? 0
                            : lhs.getViewsCount() > rhs.getViewsCount() ? -1 : 1;
                }
            });
            adapter.changeList(campaignList);
        } else if (type == Constants.filterTypes.CLEAR_FILTERS) {
            // Clears every dialog selection, shows the full list again and then fills filteredList
            // from it, so that the next doFilter call finds it filled.
            filteredList.clear();
            selectedLanguages.clear();
            selectedChannels.clear();
            selectedCampaignTypes.clear();
            adapter.changeList(campaignList);
            filteredList.addAll(campaignList);
        }
    }




    /**
     * The selections of the three filter dialogs. They are passed into the dialog adapters, and
     * filterAll reads them after submit. An empty list means that criterion does not filter.
     */
    ArrayList<String> selectedLanguages;
    ArrayList<String> selectedChannels;
    ArrayList<Integer> selectedCampaignTypes;

    /**
     * One field shared by every filter dialog. Each dialog's buttons dismiss whichever dialog was
     * created last, which is the one on screen.
     */
    AlertDialog filterDialog;



    /**
     * Opens the multi-choice language filter only after a saved flag says languages were fetched
     * and the database returns at least one language. Otherwise only a toast is shown.
     */
    private void showLanguagesDialog() {

        if (!Common.getBooleanPerf(context, "isLanguagesFetched", false)) {

            Toast.makeText(context, "Fetching languages", Toast.LENGTH_SHORT).show();


        }
        else {
            List<String> itemList = DatabaseHelper.getInstance(context).getLangues();
            if (itemList.size() > 0) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                    View view = getActivity().getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
                    Button submit = view.findViewById(R.id.btnSubmit);
                    Button cancel = view.findViewById(R.id.btnCancel);
                    TextView txtLayoutHead = view.findViewById(R.id.txtTitle);
                    txtLayoutHead.setText("Languages");

                    // A second check, on the database's language count. When it is zero the dialog
                    // is not shown, even though the list above was not empty.
                    long langues = DatabaseHelper.getInstance(context).getLanguageCount();

                    if (langues == 0) {

                        Toast.makeText(context, "Fetching Langues", Toast.LENGTH_SHORT).show();

                    } else {

                        // Shares selectedLanguages with the adapter, so the ticks shown match the
                        // last filter applied.
                        final LanguageFilterAdapter filterAdapter = new LanguageFilterAdapter(context, itemList, selectedLanguages);

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                filterDialog.dismiss();
                                // The dialog closes first, then all three filters are applied
                                // again together, not only the language filter.
                                filterAll();


                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                filterDialog.dismiss();
                            }
                        });


                        RecyclerView recyclerView = view.findViewById(R.id.channelsReclyerview);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));

                        alertDialog.setView(view);
                        alertDialog.setCancelable(true);


                        recyclerView.setAdapter(filterAdapter);
                        filterDialog = alertDialog.create();
                        filterDialog.show();

                    }
                }

            else
                Toast.makeText(context, "No languages found", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Single-choice language picker for one campaign. After submit the first checked language
     * becomes the campaign's preferred language and the launch countdown opens again.
     */
    private void showLanguagesDialogWithList(final CompaignDetails compaignDetails, List<String> languageslist) {

        List<String> itemList = languageslist;
        if (itemList.size() > 0) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                View view = getActivity().getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
                Button submit = view.findViewById(R.id.btnSubmit);
                Button cancel = view.findViewById(R.id.btnCancel);
                TextView txtLayoutHead = view.findViewById(R.id.txtTitle);
                txtLayoutHead.setText("Choose a Language");

                    final SingleLanguageSelectionAdapter filterAdapter = new SingleLanguageSelectionAdapter(context, itemList, selectedLanguages);
                    // The checked list is emptied before showing, so an earlier pick does not
                    // count as a choice in this dialog.
                    filterAdapter.checkedList.clear();

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            filterDialog.dismiss();

                            int count = filterAdapter.checkedList.size();
                            // Submitting with nothing checked only closes the dialog; no launch
                            // screen opens.
                            if(count!=0){
                                String langauge = filterAdapter.checkedList.get(0);

                                Toast.makeText(getActivity(),langauge,Toast.LENGTH_SHORT).show();
                                compaignDetails.setCampaignPrefferedLang(langauge);
                                showCampaignLaunchScreen(compaignDetails);
                            }



                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            filterDialog.dismiss();
                        }
                    });


                    RecyclerView recyclerView = view.findViewById(R.id.channelsReclyerview);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));

                    alertDialog.setView(view);
                    alertDialog.setCancelable(true);


                    recyclerView.setAdapter(filterAdapter);
                    filterDialog = alertDialog.create();
                    filterDialog.show();

            }

        else
            Toast.makeText(context, "No languages found", Toast.LENGTH_SHORT).show();

    }

    /**
     * Same flow as the language dialog, but its list is the database's channels of kind "RADIO",
     * and it is shown once that list is not empty.
     */
    private void showChannelsDialog() {

        if (!Common.getBooleanPerf(context, "isChannelsFetched", false)) {
            Toast.makeText(context, "Fetching channels", Toast.LENGTH_SHORT).show();
        }

        else  {

            List<String> itemList = DatabaseHelper.getInstance(context).getChannels("RADIO");
            if (itemList.size() > 0) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                    View view = getActivity().getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
                    Button submit = view.findViewById(R.id.btnSubmit);
                    Button cancel = view.findViewById(R.id.btnCancel);
                    TextView txtLayoutHead = view.findViewById(R.id.txtTitle);
                    txtLayoutHead.setText("Channels");


                        final ChannelFilterAdapter filterAdapter = new ChannelFilterAdapter(context, itemList, selectedChannels);

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                filterDialog.dismiss();
                                filterAll();


                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                filterDialog.dismiss();
                            }
                        });


                        RecyclerView recyclerView = view.findViewById(R.id.channelsReclyerview);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));

                        alertDialog.setView(view);
                        alertDialog.setCancelable(true);


                        recyclerView.setAdapter(filterAdapter);
                        filterDialog = alertDialog.create();
                        filterDialog.show();

                    }

            else
                Toast.makeText(context, "No channels for radio", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Opens at once, with no fetched data needed. Its adapter gets only the current campaign-type
     * selection.
     */
    private void showCampaignTypeFilterDialog() {


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        View view = getActivity().getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
        Button submit = view.findViewById(R.id.btnSubmit);
        Button cancel = view.findViewById(R.id.btnCancel);
        TextView txtLayoutHead = view.findViewById(R.id.txtTitle);
        txtLayoutHead.setText("Campaign Type");


        final CampaignFilterAdapter filterAdapter = new CampaignFilterAdapter(context, selectedCampaignTypes);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterDialog.dismiss();
                filterAll();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterDialog.dismiss();
            }
        });


        RecyclerView recyclerView = view.findViewById(R.id.channelsReclyerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        alertDialog.setView(view);
        alertDialog.setCancelable(true);


        recyclerView.setAdapter(filterAdapter);
        filterDialog = alertDialog.create();
        filterDialog.show();

    }



    /**
     * Combines the three selections with AND, starting again from campaignList each time. Empty
     * selections are skipped. For example, languages {"Hindi"} and types {1} keep only rows with
     * language "Hindi" and show type 1, whatever their channel.
     */
    private void filterAll() {

        filteredList.clear();


        if (selectedLanguages.size() > 0) {
            for (CompaignDetails campaignDetails : campaignList) {
                if (selectedLanguages.contains(campaignDetails.getLanguage())) {
                    filteredList.add(campaignDetails);
                }
            }
        } else {
            filteredList.addAll(campaignList);
        }


        if (selectedChannels.size() > 0) {
            // The iterator's remove is used because removing from filteredList inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<CompaignDetails> iterator = filteredList.iterator();
            while (iterator.hasNext()) {
                CompaignDetails campaignDetails = iterator.next();
                if (!selectedChannels.contains(campaignDetails.getChannelName())) {
                    iterator.remove();
                }
            }
        }


        if (selectedCampaignTypes.size() > 0) {
            Iterator<CompaignDetails> iterator = filteredList.iterator();
            while (iterator.hasNext()) {
                CompaignDetails campaignDetails = iterator.next();
                // getShowType() is boxed to Integer here, so contains matches it with equals
                // against the stored values.
                if (!selectedCampaignTypes.contains(campaignDetails.getShowType())) {
                    iterator.remove();
                }
            }
        }

        // Only the grid's adapter gets the filtered list; campaignList is kept whole for the next
        // filter or a clear.
        adapter.changeList(filteredList);


    }

    /**
     * page and totalItemsCount are not used. The next page position comes only from the nextIndex
     * cursor the server sent.
     */
    private void onLoadMoreItems(int page, int totalItemsCount) {
        getCampaigns(true, nextIndex);
    }

    /**
     * Called through AppObserver while the fragment is resumed. Event type 2 starts a full reload
     * with the current paging cursors; other event types are ignored.
     */
    @Override
    public void update(int eventType, Object object) {
        if (eventType == 2) {
            getCampaigns(false, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog's window belongs to the activity, so it is closed here along with the view.
        // The ads wrapper is then destroyed because it is tied to this view's RecyclerView.
        dismissCampaignLaunchDialog();
        if (adsAdapter != null) {
            adsAdapter.destroy();
        }
    }

    /**
     * Safe to call when no dialog was ever created or it is already closed.
     */
    private void dismissCampaignLaunchDialog() {
        if (launchDialog != null && launchDialog.isShowing()) {
            launchDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        // Drops any pending launch, so the questions screen cannot open after the fragment is no
        // longer on screen.
        super.onStop();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

}
