/*
 * Shows a two-column grid of campaigns of campaign type 1 fetched from the server, with a banner
 * ad and native ads placed among the rows, and lets the user sort, filter and open campaigns.
 * getCampaigns posts the user's token, id and paging cursors; the reply is turned into header rows
 * and campaign rows in `campaigns`, which feeds a CompaignsAdapter wrapped by Common.withAds. An
 * endless-scroll listener asks for later pages with the cursor from the previous reply, and the
 * filter menu works on `allCampaigns` together with the three selection lists. Tapping a campaign
 * opens the questions screen either directly or after a five-second countdown dialog; live
 * campaigns first fetch the server time. onCreateView must run before any load, because
 * getCampaigns, the filters and the dialogs all use the views, adapters and lists it creates.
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
import com.company.qbucks.utils.Common;
import com.company.qbucks.utils.Constants;
import com.company.qbucks.utils.MyNetworkCallListener;
import com.company.qbucks.utils.MyRecylerEventListener;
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
 * Implements MyRecylerEventListener so that CompaignsAdapter, which is given `this`, can report
 * row taps through myOnClick.
 */
public class Entertainment_fragment extends Fragment implements MyRecylerEventListener {

    /**
     * Mirrors the last setUserVisibleHint value; onCreateView reads it to start the first load
     * when the fragment became visible before its view existed.
     */
    private boolean isViewShown = false;
    /**
     * Set to true by every reply that reaches onResponse, including replies with a non-200 status;
     * it is never set back to false. Once true, visibility changes only re-show what is already
     * loaded.
     */
    private boolean isDataLoaded = false;
    RecyclerView recyclerView;
    Context context;

    ImageView noCampaignsImage;

    private AdView mAdView;

    /**
     * The rows the adapter displays: section header rows carry only a name and view type 0,
     * spotlight items carry type 1, and all other campaigns carry type 2. A first-page load clears
     * and rebuilds it, and later pages append to it.
     */
    ArrayList<CompaignDetails> campaigns = new ArrayList<>();
    private CompaignsAdapter adapter;
    /** The campaigns with the SDK's native ads placed among them. */
    private StreamAdRecyclerAdapter adsAdapter;
    /**
     * One field shared by the three filter dialogs and the language picker; each submit or cancel
     * handler dismisses whatever dialog was stored here last, which is the one currently on
     * screen.
     */
    AlertDialog dialog;

    /**
     * Working set for filtering. filterAll rebuilds it from `campaigns`, loads append to it, and
     * CLEAR_FILTERS resets it to a copy of `campaigns`.
     */
    ArrayList<CompaignDetails> allCampaigns = new ArrayList<>();
    /**
     * Paging cursor returned in the reply's "index" and sent back as "index" when the next page is
     * requested; onResume sets it back to 0 before a full reload.
     */
    int nextIndex = 0;
    /**
     * Cursor returned in the reply's "seenIndex" and sent with every request, whether first page
     * or later page.
     */
    int seenIndex = 0;
    /**
     * Runs launchRunnable after the countdown delay. It is created in onCreateView and emptied of
     * all posts in onStop and before each new launch dialog.
     */
    Handler handler;
    /**
     * Opens the questions screen for the campaign shown in the current launch dialog; the cancel
     * and back-key handlers remove it from the handler.
     */
    Runnable launchRunnable = null;
    Dialog launchDialog;
    GridLayoutManager layoutManager;

    /**
     * Chosen languages, channels and show types. They are created at the end of onCreateView,
     * handed to the filter dialog adapters, read by filterAll and emptied by CLEAR_FILTERS.
     */
    ArrayList<String> selectedLanguages;
    ArrayList<String> selectedChannels;
    ArrayList<Integer> selectedShowTypes;

    /**
     * Calls onLoadMoreItems when scrolling nears the end. It is attached only after a non-empty
     * first page, and it is detached when a later page comes back empty or when any filter menu
     * item is picked.
     */
    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Becomes true when a later page returns no campaigns, so "remove filter" does not reattach
     * paging once the server has run out; a non-empty first-page load sets it back to false.
     */
    private boolean isScrollListenerRemoved;

    /**
     * Builds the grid, starts the banner ad and wires up paging and the filter menu; the first
     * load starts here only when the fragment is already marked visible.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_home_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        context = getActivity();
        handler = new Handler();
        noCampaignsImage = (ImageView) view.findViewById(R.id.noCampaigns);

        mAdView = (AdView) view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // Two items per row, so the grid fills left to right in rows of two.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CompaignsAdapter(context,
                campaigns, this);
        // Common.withAds gets the previous ads adapter (null the first time) and its result is
        // kept in adsAdapter; setUserVisibleHint and filterAll later set this same instance on the
        // list again.
        recyclerView.setAdapter(adsAdapter = Common.withAds(context, adapter, adCallback, adsAdapter));
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                CompaignDetails details = new CompaignDetails();
                details.setViewType(3);
                // page and totalItemsCount are passed on, but the request itself is driven by
                // nextIndex from the last reply.
                onLoadMoreItems(page, totalItemsCount);
            }
        };
        // setUserVisibleHint skips loading while getView() is null, so a fragment made visible
        // before its view existed loads here instead.
        if (isViewShown && !isDataLoaded) {
            getCampaigns(false, 0);
        }

        FabSpeedDial fabSpeedDial = (FabSpeedDial) view.findViewById(R.id.fab_speed_dial);

        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                // Every menu pick detaches paging first, so no further pages are appended while a
                // sort or filter is on screen; only "remove filter" reattaches it, and only if the
                // server still had more pages.
                recyclerView.removeOnScrollListener(scrollListener);
                switch (menuItem.getItemId()) {

                    case R.id.languagesFilter:
                        showLanguagesDialog();
                        break;
                    case R.id.pointsFilter:
                        doFilter(Constants.filterTypes.POINTS, null);
                        break;
                    case R.id.channnelsFilter:
                        showChannelsDialog();
                        break;
                    case R.id.campaignFilter:
                        showCampaignTypeFilterDialog();
                        break;
                    case R.id.removeFliter:
                        doFilter(Constants.filterTypes.CLEAR_FILTERS, null);
                        if (!isScrollListenerRemoved) {
                            recyclerView.addOnScrollListener(scrollListener);
                        }
                        break;
                }
                return false;
            }
        });
        // The filter dialogs and CLEAR_FILTERS use these lists, so those paths only work once
        // onCreateView has finished.
        selectedLanguages = new ArrayList<>();
        selectedChannels = new ArrayList<>();
        selectedShowTypes = new ArrayList<>();
        return view;
    }

    @Override
    public void onPause() {
        // The banner ad is paused before the fragment pauses and resumed after it resumes,
        // matching the fragment's own lifecycle.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mAdView != null) {
            mAdView.resume();
        }

        // Either application flag forces a full reload from the first page, with both cursors
        // reset to 0; the flags are read here but not cleared.
        if (MyApplication.refreshCampaigns) {
            nextIndex = 0;
            seenIndex = 0;
            getCampaigns(false, 0);
        } else if (MyApplication.isContentUpdatedInHome) {
            nextIndex = 0;
            seenIndex = 0;
            getCampaigns(false, 0);

        }
    }

    /**
     * Called before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Loads the first page (isLoadMore false) or the next page (true) and updates the list, the
     * empty-state image and the paging listener. The page position sent is the nextIndex field;
     * the index argument is not read. Only a first-page load shows and stops the blocking progress
     * indicator.
     */
    private void getCampaigns(final boolean isLoadMore, int index) {
        final JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref((context),
                    "accessToken", ""));
            reqJson.put("userId", Common.getStringPref((context),
                    "userId", ""));
            // Campaign type 1 selects which campaign list this screen asks the server for.
            reqJson.put("campaignType", 1);

            reqJson.put("seenIndex", seenIndex);
            // "index" is sent only when paging; a first-page request carries only seenIndex as its
            // cursor.
            if (isLoadMore)
                reqJson.put("index", nextIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no network, only an alert is shown; isDataLoaded stays false, so becoming visible
        // again retries the load.
        if (Common.isNetworkAvailable((context))) {
            System.out.println("send details");
            if (!isLoadMore)
                Common.displayProgress(context);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getCampaingListByCampaingType",
                    reqJson, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    if (!isLoadMore)
                        Common.stopProgressDialog();
                    System.out
                            .println("after response:::: getCampaigns"
                                    + isLoadMore);
                    // Set before the status check, so even a 405 or an error message counts as
                    // loaded and stops automatic retries on visibility.
                    isDataLoaded = true;
                    try {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<CompaignDetails>>() {
                        }.getType();
                        // The status code arrives as a string and is compared as text, ignoring
                        // case.
                        if (response.getString("statusCode")
                                .equalsIgnoreCase("200")) {
                            // Both cursors are taken from every 200 reply, whether it was a first
                            // page or a later page.
                            nextIndex = response.getInt("index");
                            seenIndex = response.getInt("seenIndex");
                            // A first page rebuilds the list section by section, in this order:
                            // spotlight, recent views, most views, then the plain campaign list
                            // with no header. For example, a reply with 2 spotlight items and 3
                            // campaignList items gives 6 rows: one "Spot light" header, 2 rows of
                            // type 1 and 3 rows of type 2. Sections whose key is missing or null
                            // are skipped.
                            if (!isLoadMore) {
                                campaigns.clear();

                                if (!response.isNull("CAMPAIGN_SPOT_LIGHT_VIEWS")) {
                                    CompaignDetails item = new CompaignDetails();
                                    item.setViewType(0);
                                    item.setName("Spot light");

                                    // The JSON array's string form is parsed again by Gson into
                                    // CompaignDetails objects, using the list type built above.
                                    List<CompaignDetails> spotList = gson
                                            .fromJson(""
                                                            + response
                                                            .getJSONArray("CAMPAIGN_SPOT_LIGHT_VIEWS"),
                                                    listType);

                                    for (CompaignDetails s : spotList) {
                                        s.setViewType(1);
                                    }
                                    campaigns.add(item);
                                    campaigns.addAll(spotList);
                                }
                                if (!response.isNull("CAMPAIGN_RECENT_VIEWS")) {
                                    CompaignDetails item = new CompaignDetails();
                                    item.setViewType(0);
                                    item.setName("Recent views");
                                    List<CompaignDetails> spotList = gson
                                            .fromJson(""
                                                            + response
                                                            .getJSONArray("CAMPAIGN_RECENT_VIEWS"),
                                                    listType);
                                    for (CompaignDetails s : spotList) {
                                        s.setViewType(2);
                                    }
                                    campaigns.add(item);
                                    campaigns.addAll(spotList);
                                }
                                if (!response.isNull("CAMPAIGN_MOST_VIEWS")) {
                                    CompaignDetails item = new CompaignDetails();
                                    item.setViewType(0);
                                    item.setName("Most views");
                                    List<CompaignDetails> spotList = gson
                                            .fromJson(""
                                                            + response
                                                            .getJSONArray("CAMPAIGN_MOST_VIEWS"),
                                                    listType);

                                    for (CompaignDetails s : spotList) {
                                        s.setViewType(2);
                                    }
                                    campaigns.add(item);
                                    campaigns.addAll(spotList);
                                }
                                if (!response.isNull("campaignList")) {
                                    List<CompaignDetails> spotList = gson
                                            .fromJson("" + response.getJSONArray("campaignList"), listType);

                                    for (CompaignDetails spot : spotList) {
                                        spot.setViewType(2);
                                    }
                                    campaigns.addAll(spotList);
                                }

                                // A new CompaignsAdapter is created over the rebuilt list and
                                // wrapped again with ads. Paging is removed before it is added, so
                                // repeated reloads never attach the listener twice.
                                if (campaigns.size() != 0) {
                                    allCampaigns.addAll(campaigns);
                                    adapter = new CompaignsAdapter(context,
                                            campaigns, Entertainment_fragment.this);
                                    recyclerView.setAdapter(adsAdapter = Common.withAds(context, adapter, adCallback, adsAdapter));
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noCampaignsImage.setVisibility(View.GONE);
                                    recyclerView.removeOnScrollListener(scrollListener);
                                    recyclerView.addOnScrollListener(scrollListener);
                                    isScrollListenerRemoved = false;

                                } else {
                                    // Nothing in any section gives the empty state: the list is
                                    // hidden and the no-campaigns image is shown.
                                    recyclerView.setVisibility(View.GONE);
                                    noCampaignsImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // For later pages, only "campaignList" is read; a missing, null or
                                // empty list means there are no more pages.
                                List<CompaignDetails> spotList = response.isNull("campaignList") ? null : gson
                                        .fromJson("" + response.getJSONArray("campaignList"), listType);
                                if (spotList != null && spotList.size() > 0) {

                                    for (CompaignDetails spot : spotList) {
                                        spot.setViewType(2);
                                    }
                                    // New rows get view type 2 and are appended after the existing
                                    // rows, and the current adapter is told about the grown list.
                                    campaigns.addAll(spotList);
                                    allCampaigns.addAll(campaigns);
                                    adapter.changeList(campaigns);
                                } else {
                                    // No more pages: stop listening for scroll-to-end.
                                    recyclerView.removeOnScrollListener(scrollListener);
                                    isScrollListenerRemoved = true;
                                }
                            }
                        } else if (response.getString("statusCode")
                                .equalsIgnoreCase("405")) {

                            // Status 405 sends the user through Common.doLogout; any other non-200
                            // status shows the server's statusMessage.
                            Common.doLogout((context));
                        } else {
                            Common.displayAlertDialog(context,
                                    response.getString("statusMessage"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed; the progress indicator was already
                        // stopped above, and the list keeps whatever rows it had before.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    if (!isLoadMore)
                        Common.stopProgressDialog();
                    Toast.makeText(context, context.getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });

            // The request goes into the application's shared queue under this tag.
            MyApplication.getInstance()
                    .addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(context, getString(R.string.offline));
        }
    }

    /**
     * Lets the user pick one language for a campaign, stores it as the campaign's preferred
     * language, then shows the countdown screen. An empty list gives only a toast.
     */
    private void showLanguagesDialogWithList(final CompaignDetails compaignDetails, final List<String> languageslist) {
        List<String> itemList = languageslist;
        if (languageslist.size() <= 0) {
            Toast.makeText(context, "No languages found", Toast.LENGTH_SHORT).show();
            return;
        } else {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    context);
            View view = getActivity().getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
            Button submit = view.findViewById(R.id.btnSubmit);
            Button cancel = view.findViewById(R.id.btnCancel);
            TextView txtTitle = view.findViewById(R.id.txtTitle);
            txtTitle.setText("Choose a Language");
            final SingleLanguageSelectionAdapter filterAdapter = new SingleLanguageSelectionAdapter(context, itemList, selectedLanguages);
            // The adapter's checkedList starts empty. On submit only its first entry is used, and
            // if nothing was ticked the dialog just closes without launching.
            filterAdapter.checkedList.clear();

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // `dialog` holds this dialog once create() has run below, so the handlers
                    // dismiss the right window.
                    dialog.dismiss();
                    if (filterAdapter.checkedList.size() != 0) {
                        String language = filterAdapter.checkedList.get(0);
                        Toast.makeText(getActivity(), language, Toast.LENGTH_SHORT).show();
                        compaignDetails.setCampaignPrefferedLang(language);
                        showCampaignLaunchScreen(compaignDetails);
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            RecyclerView channelsRecyclerview = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
            channelsRecyclerview.setLayoutManager(new LinearLayoutManager(context));
            alertDialog.setView(view);
            alertDialog.setCancelable(true);
            channelsRecyclerview.setAdapter(filterAdapter);
            dialog = alertDialog.create();
            dialog.show();

        }
    }


    /**
     * type and adapterType are not read; position indexes the adapter's current list. A campaign
     * whose showType is not 1 and whose status is "New" (any case) goes through the countdown
     * screen; every other campaign opens its questions at once.
     */
    @Override
    public void myOnClick(int type, int position, int adapterType) {
        if (adapter.getItem(position).getShowType() != 1 && adapter.getItem(position).getCampaignStatus().equalsIgnoreCase("New")) {
            adapter.getItem(position).getqLanguagesList();
            showCampaignLaunchScreen(adapter.getItem(position));
        } else {
            launchQuestionsActivity(adapter.getItem(position));
        }
    }

    /**
     * Shows a full-screen countdown for one campaign and opens its questions after five seconds.
     * Pending handler work is cleared and any open launch dialog is closed first, so only one
     * countdown can be live at a time.
     */
    public void showCampaignLaunchScreen(final CompaignDetails campaignDetails) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissCampaignLaunchDialog();
        launchDialog = new Dialog(getActivity(),
                R.style.CustomDialog);
        launchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(),
                R.layout.new_launch_screen, null);
        launchRunnable = new Runnable() {
            @Override
            public void run() {
                launchQuestionsActivity(campaignDetails);
            }
        };

        TextView txtCName = (TextView) view
                .findViewById(R.id.txtCampaignNameL);
        TextView txtCampaignTypeL = (TextView) view
                .findViewById(R.id.txtCampaignTypeL);
        TextView txtcampaignDescription = (TextView) view.findViewById(R.id.txtcampaignDescription);
        TextView txtNoOfQuestions = (TextView) view
                .findViewById(R.id.txtNoOfQuestions);
        TextView txtNoOfpoints = (TextView) view
                .findViewById(R.id.noofpoints);
        TextView txtCounter = (TextView) view.findViewById(R.id.meter);

        // Counts down on screen while the questions open after the delay.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(5, 0);
        valueAnimator.setDuration(6 * 1000);


        handler.postDelayed(launchRunnable, 5 * 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // txtCounter is captured by this listener, so it must stay effectively final.
                txtCounter.setText(animation.getAnimatedValue().toString());
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after cancel(), so the cancel and back-key paths end
                // here as well. removeCallbacksAndMessages(null) clears every post on the shared
                // handler, not only launchRunnable.
                handler.removeCallbacksAndMessages(null);
                dismissCampaignLaunchDialog();
            }
        });
        valueAnimator.start();
        txtCampaignTypeL
                .setText(campaignDetails.getShowType() == 1 ? "Live" : "Offlive");
        txtCName.setText(campaignDetails.getName());
        txtcampaignDescription.setText(campaignDetails.getDescription());
        txtNoOfQuestions.setText("" + campaignDetails.getNumberOfQuestions());
        txtNoOfpoints.setText("" + campaignDetails.getMinimumPoints());

        // A separate ad view inside the dialog layout; this local hides the mAdView field, and the
        // banner field is not touched here.
        AdView mAdView = (AdView) view.findViewById(R.id.adViewInDialog);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        launchDialog.setContentView(view);

        // create layout params for launch dialog window.
        launchDialog.setTitle("");
        Window window = launchDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window is centred with the blur-behind flag cleared, then stretched to full screen
        // over a transparent background so the layout's own background is all that shows.
        wlp.gravity = Gravity.CENTER;
        wlp.flags = wlp.flags & ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        launchDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        launchDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        launchDialog.show();
        launchDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel stops both the pending launch and the countdown; the animator's
                        // end callback then clears the handler again and dismisses the dialog.
                        handler.removeCallbacks(launchRunnable);
                        valueAnimator.cancel();
                    }
                });
        launchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back stops the launch, closes the dialog and cancels the countdown. Returning
                // true for every key consumes them all, so the dialog's default back handling
                // never runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handler.removeCallbacks(launchRunnable);
                    launchDialog.dismiss();
                    valueAnimator.cancel();
                }
                return true;
            }
        });

    }

    /**
     * Campaigns with showType 1 open the live questions screen only after a successful server-time
     * reply; all others open the regular questions screen at once with only the "campaign" extra.
     */
    public void launchQuestionsActivity(CompaignDetails object) {
        if (object.getShowType() == 1) {
            final long reqTime = System.currentTimeMillis();
            Common.getTimeFromServer(getActivity(),
                    new MyNetworkCallListener() {
                        @Override
                        public void response(int type, Object response) {
                            // Only response type 0 is handled; any other type is ignored, so
                            // nothing opens.
                            if (type == 0) {
                                try {
                                    long serverTime = ((JSONObject) response)
                                            .getLong("serverTime");
                                    Intent intent = new Intent(context,
                                            CampaignsQuestionsLiveActivity.class);
                                    intent.putExtra("campaign", object);
                                    // The server time is shifted forward by the full round trip.
                                    // For example, with reqTime 1000, serverTime 50000 and a reply
                                    // arriving at 1200, the extra is 1200 + 50000 - 1000 = 50200.
                                    intent.putExtra(
                                            "serverTime",
                                            System.currentTimeMillis()
                                                    + serverTime - reqTime);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
        } else {
            Intent intent = new Intent(context,
                    CampaignsQuestionsActivity.class);
            intent.putExtra("campaign", object);
            startActivity(intent);
        }


    }

    /**
     * Visibility toggles drive loading: the first time the fragment becomes visible with a view,
     * it loads; afterwards it only re-attaches the existing ads adapter and shows either the list
     * or the empty image.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded even when there is no view yet; onCreateView uses it to load later.
        isViewShown = isVisibleToUser;
        if (isVisibleToUser && getView() != null && !isDataLoaded) {
            getCampaigns(false, 0);
        } else if (isVisibleToUser && getView() != null && isDataLoaded) {
            if (campaigns.size() != 0) {
                // The same adsAdapter instance kept from the last load is set again, so rows and
                // ads are not rebuilt.
                recyclerView.setAdapter(adsAdapter);
                noCampaignsImage.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noCampaignsImage.setVisibility(View.VISIBLE);
            }
        }
    }

    // sort list by points or views count, or clear all filters
    public void doFilter(Constants.filterTypes filterType,
                         ArrayList<String> filterList) {

        // Seeds the filter working set from the shown list when it has never been filled.
        if (allCampaigns.isEmpty()) {
            allCampaigns.addAll(campaigns);
        }
        // POINTS copies only rows that have minimum points, which drops the header rows, and shows
        // that copy sorted from highest to lowest. `campaigns` keeps its order, so clearing
        // filters brings back the sections. For example, points 10, 50, 30 are shown as 50, 30,
        // 10.
        if (filterType == Constants.filterTypes.POINTS) {
            // sort list with points
            List<CompaignDetails> sorted = new ArrayList<>();
            for (CompaignDetails campaign : campaigns) {
                if (campaign.getMinimumPoints() != null) { // header rows have no points
                    sorted.add(campaign);
                }
            }
            Collections.sort(sorted, new Comparator<CompaignDetails>() {
                @Override
                public int compare(CompaignDetails lherItem,
                                   CompaignDetails rherItem) {

                    // Arguments are compared in reversed order, which gives descending order.
                    return rherItem.getMinimumPoints().compareTo(
                            lherItem.getMinimumPoints());
                }
            });
            adapter.changeList(sorted);

        } else if (filterType == Constants.filterTypes.VIEWS_COUNT) {
            // sort list with views count
            Collections.sort(campaigns, new Comparator<CompaignDetails>() {
                @Override
                public int compare(CompaignDetails lherItem,
                                   CompaignDetails rherItem) {
                    return (lherItem.getViewsCount() == rherItem.getViewsCount()) ? 0
                            : (lherItem.getViewsCount() > rherItem
                            .getViewsCount()) ? -1 : 1;
                }
            });
            adapter.changeList(campaigns);
        } else if (filterType == Constants.filterTypes.CLEAR_FILTERS) {
            // Empties every selection list and shows the full `campaigns` list again; allCampaigns
            // becomes a fresh copy of it.
            allCampaigns.clear();
            selectedLanguages.clear();
            selectedChannels.clear();
            selectedShowTypes.clear();
            adapter.changeList(campaigns);
            allCampaigns.addAll(campaigns);
        }
    }

    /**
     * Opens a multi-select language filter if languages were already fetched into preferences and
     * the database; otherwise only a toast appears. Submit applies all current filters through
     * filterAll.
     */
    private void showLanguagesDialog() {
        if (!Common.getBooleanPerf(context, "isLanguagesFetched", false)) {
            Toast.makeText(context, "Fetching languages", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> itemList = DatabaseHelper.getInstance(context).getLangues();
        if (itemList.size() <= 0) {
            Toast.makeText(context, "No languages found", Toast.LENGTH_SHORT).show();
            return;
        } else {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    context);
            View view = getActivity().getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
            Button submit = view.findViewById(R.id.btnSubmit);
            Button cancel = view.findViewById(R.id.btnCancel);
            TextView txtTitle = view.findViewById(R.id.txtTitle);
            txtTitle.setText("Languages");
            // If the database reports a count of zero here, only a toast is shown and the dialog
            // is never created.
            if (DatabaseHelper.getInstance(context).getLanguageCount() == 0) {
                Toast.makeText(context, "Fetching Langues", Toast.LENGTH_SHORT).show();
            } else {
                // The adapter receives selectedLanguages, and filterAll reads that same list after
                // submit.
                final LanguageFilterAdapter channelFilterAdapter = new LanguageFilterAdapter(context, itemList, selectedLanguages);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        filterAll();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                RecyclerView channelsRecyclerview = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
                channelsRecyclerview.setLayoutManager(new LinearLayoutManager(context));
                alertDialog.setView(view);
                alertDialog.setCancelable(true);
                channelsRecyclerview.setAdapter(channelFilterAdapter);
                dialog = alertDialog.create();
                dialog.show();

            }
        }
    }

    /**
     * Same flow as the language filter, but for the channels stored under "EVENTS", with
     * selectedChannels as the selection list.
     */
    private void showChannelsDialog() {
        if (!Common.getBooleanPerf(context, "isChannelsFetched", false)) {
            Toast.makeText(context, "Fetching channels", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> itemList = DatabaseHelper.getInstance(context).getChannels("EVENTS");
        if (itemList.size() <= 0) {
            Toast.makeText(context, "No channels for EVENTS", Toast.LENGTH_SHORT).show();
            return;
        } else {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    context);
            View view = getActivity().getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
            Button submit = view.findViewById(R.id.btnSubmit);
            Button cancel = view.findViewById(R.id.btnCancel);
            TextView txtTitle = view.findViewById(R.id.txtTitle);
            txtTitle.setText("Channels");

            final ChannelFilterAdapter channelFilterAdapter = new ChannelFilterAdapter(context, itemList, selectedChannels);

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    filterAll();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            RecyclerView channelsRecyclerview = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
            channelsRecyclerview.setLayoutManager(new LinearLayoutManager(context));
            alertDialog.setView(view);
            alertDialog.setCancelable(true);
            channelsRecyclerview.setAdapter(channelFilterAdapter);
            dialog = alertDialog.create();
            dialog.show();

        }
    }

    /**
     * Show-type filter with no preconditions; the adapter works on selectedShowTypes, and submit
     * applies all filters.
     */
    private void showCampaignTypeFilterDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                context);
        View view = getActivity().getLayoutInflater().inflate(R.layout.channels_list_filter_dialog, null);
        Button submit = view.findViewById(R.id.btnSubmit);
        Button cancel = view.findViewById(R.id.btnCancel);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        txtTitle.setText("Campaign Type");
        final CampaignFilterAdapter campaignFilterAdapter = new CampaignFilterAdapter(context, selectedShowTypes);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                filterAll();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        RecyclerView channelsRecyclerview = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
        channelsRecyclerview.setLayoutManager(new LinearLayoutManager(context));
        alertDialog.setView(view);
        alertDialog.setCancelable(true);
        channelsRecyclerview.setAdapter(campaignFilterAdapter);
        dialog = alertDialog.create();
        dialog.show();

    }

    /**
     * Rebuilds allCampaigns from `campaigns` and keeps a row only if it passes each non-empty
     * selection: languages, then channels, then show types. Values within one selection are
     * alternatives, the three selections must all hold, and an empty selection allows everything.
     * For example, with X (A, C1, 1), Y (A, C2, 2) and Z (B, C1, 1), picking language A and
     * channel C1 leaves only X.
     */
    private void filterAll() {
        allCampaigns.clear();
        if (selectedLanguages.size() > 0) {
            for (CompaignDetails campaignDetails : campaigns) {
                if (selectedLanguages.contains(campaignDetails.getLanguage()))
                    allCampaigns.add(campaignDetails);
            }
        } else {
            allCampaigns.addAll(campaigns);
        }
        if (selectedChannels.size() > 0) {
            Iterator<CompaignDetails> iterator = allCampaigns.iterator();
            while (iterator.hasNext()) {
                CompaignDetails campaignDetails = iterator.next();
                if (!selectedChannels.contains(campaignDetails.getChannelName())) {
                    iterator.remove();
                }
            }
        }
        if (selectedShowTypes.size() > 0) {
            Iterator<CompaignDetails> iterator = allCampaigns.iterator();
            while (iterator.hasNext()) {
                CompaignDetails campaignDetails = iterator.next();
                if (!selectedShowTypes.contains(campaignDetails.getShowType())) {
                    iterator.remove();
                }
            }
        }
        // The adapter now shows allCampaigns, and the ads adapter is set on the list again before
        // the change is announced.
        adapter.changeList(allCampaigns);
        recyclerView.setAdapter(adsAdapter);
        adapter.notifyDataSetChanged();
    }

    private void onLoadMoreItems(int page, int totalItemsCount) {
        // The page number from the scroll listener is not used; the server's last returned index
        // decides which page comes next.
        getCampaigns(true, nextIndex);

    }

    /**
     * The launch dialog is closed and the native ads adapter released together with the view; the
     * banner AdView is destroyed separately in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissCampaignLaunchDialog();
        if (adsAdapter != null) {
            adsAdapter.destroy();
        }
    }

    private void dismissCampaignLaunchDialog() {
        if (launchDialog != null && launchDialog.isShowing()) {
            launchDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Passed to Common.withAds for the native ads in the list; every callback is empty, so ad
     * loading, failures and clicks change nothing on this screen.
     */
    StreamNativeAdCallback adCallback = new StreamNativeAdCallback() {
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


}
