/*
 * Shows a two-column, paged list of campaigns fetched from a server, with banner and native ads,
 * filters, and a countdown screen before a campaign's questions open. Loading waits until the tab
 * is visible: setUserVisibleHint or onCreateView calls getCampaigns, and onResume reloads when
 * either of two application-wide flags asks for it. getCampaigns fills the shared campaigns list
 * with header and item rows, and an endless-scroll listener appends later pages using the
 * paginationIndex and seenIndex from the last reply. Filter dialogs edit shared selection lists
 * that filterAll applies to campaigns, while taps go through myOnClick either to the launch dialog
 * or straight to the questions screen.
 */
package com.company.qbucks.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
 * Acts as the click listener for the campaign adapter: CompaignsAdapter receives this fragment and
 * reports taps through myOnClick.
 */
public class OnMove_fragment extends Fragment implements MyRecylerEventListener {
    Context context;
    /**
     * Master list behind the adapter, in display order. A first page gives optional header rows
     * (view type 0), each followed by its items (type 1 for spotlight, type 2 otherwise), then the
     * plain campaign list; later pages are appended at the end.
     */
    ArrayList<CompaignDetails> campaigns = new ArrayList<CompaignDetails>();
    /**
     * Selection lists handed by reference to the filter dialog adapters; filterAll reads them
     * after a dialog is submitted, and CLEAR_FILTERS empties them. They are created in
     * onCreateView, so no filter may run before the view exists.
     */
    ArrayList<String> selectedLanguages;
    ArrayList<String> selectedChannels;
    ArrayList<Integer> selectedCampaignTypes;
    RecyclerView campaignsRecyclerView;
    GridLayoutManager gridLayoutManager;
    ImageView noCampaignsImageView;
    /**
     * isViewShown records the latest visibility hint, and isDataLoaded turns true on the first
     * server reply of any status. Together they make the first load start whichever of
     * setUserVisibleHint and onCreateView runs last.
     */
    private boolean isViewShown = false;
    private boolean isDataLoaded = false;
    Dialog launchDialog;
    /**
     * Posts launchRunnable for the launch dialog; a new launch screen, the animator's end, the
     * back key and onStop all clear its queue, so a pending launch does not fire late.
     */
    Handler handler;
    Runnable launchRunnable = null;
    /**
     * Holds the filter dialog shown most recently; every dialog's buttons dismiss through this
     * field, so it must be assigned at creation before any button can be pressed.
     */
    AlertDialog filterDialog;
    /**
     * Result of the last filter pass; filterAll rebuilds it from campaigns, and doFilter seeds it
     * from campaigns when it is empty.
     */
    ArrayList<CompaignDetails> filteredCampaigns = new ArrayList<>();
    private CompaignsAdapter adapter;
    /** The campaigns with the SDK's native ads placed among them. */
    private StreamAdRecyclerAdapter adsAdapter;
    /**
     * Paging cursors taken from each successful reply: seenIndex goes in every request,
     * paginationIndex only in load-more requests. onResume resets both to 0 before a full reload.
     */
    int paginationIndex = 0;
    int seenIndex = 0;
    private AdView mAdView;
    EndlessRecyclerViewScrollListener endlessScrollListener;
    /**
     * True once a load-more reply held no items, meaning no more pages; clearing filters then
     * leaves the endless-scroll listener off. A full load with items sets it back to false.
     */
    private boolean isScrollListenerRemoved;

    public OnMove_fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_home_fragment, container, false);
        campaignsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        noCampaignsImageView = (ImageView) view.findViewById(R.id.noCampaigns);
        // Kept because later callbacks use it for preferences, toasts, dialogs and intents.
        context = getActivity();
        // The Handler is bound to the looper of the thread running onCreateView, the main thread,
        // so launchRunnable runs on the UI thread.
        handler = new Handler();

        mAdView = (AdView) view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()

                .build();
        // The banner is loaded with a default request; onPause, onResume and onDestroy pause,
        // resume and destroy it.
        mAdView.loadAd(adRequest);


        if (getActivity() != null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logEvent("onMoveTab");
        }
        // Two spans per row gives the two-column grid.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        campaignsRecyclerView.setLayoutManager(gridLayoutManager);

        adapter = new CompaignsAdapter(context, campaigns, this);
        // Common.withAds wraps the list adapter together with the previous adsAdapter value; the
        // wrapper is stored and installed in one step, so the field matches what the RecyclerView
        // shows.
        campaignsRecyclerView.setAdapter(adsAdapter = Common.withAds(context, adapter, streamAdCallback, adsAdapter));
        // When the grid nears its end this listener calls onLoadMoreItems, which asks for the next
        // page; it is attached only after a full load returns items.
        endlessScrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                CompaignDetails baseModel = new CompaignDetails();
                baseModel.setViewType(3);
                OnMove_fragment.this.onLoadMoreItems(page, totalItemsCount);
            }
        };
        // Covers a tab that became visible before this view existed: setUserVisibleHint then
        // skipped the load because getView() was null, so it starts here.
        if (isViewShown && !isDataLoaded)
            getCampaigns(false, 0);

        FabSpeedDial fabSpeedDial = (FabSpeedDial) view.findViewById(R.id.fab_speed_dial);
        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                // Paging is switched off for every menu choice so that a sorted or filtered list
                // does not pull in more pages; only clearing filters turns it back on, and only if
                // paging was not already exhausted.
                campaignsRecyclerView.removeOnScrollListener(endlessScrollListener);
                switch (menuItem.getItemId()) {
                    case R.id.languagesFilter:
                        showLanguagesDialog();
                        break;
                    case R.id.pointsFilter:
                        doFilter(Constants.filterTypes.POINTS, null);
                        break;
                    case R.id.channnelsFilter: {
                        showChannelsDialog();
                        break;
                    }
                    case R.id.campaignFilter:
                        showCampaignTypeFilterDialog();
                        break;
                    case R.id.removeFliter:
                        doFilter(Constants.filterTypes.CLEAR_FILTERS, null);
                        if (!isScrollListenerRemoved) {
                            campaignsRecyclerView.addOnScrollListener(endlessScrollListener);
                        }

                        break;
                }
                return false;
            }
        });


        // These lists must exist before any filter dialog or doFilter call, since both read them.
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
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        // Either flag triggers a full reload from the first page, with both cursors reset so the
        // server starts over.
        if (MyApplication.refreshCampaigns) {

            paginationIndex = 0;
            seenIndex = 0;
            getCampaigns(false, 0);
        } else if (MyApplication.isContentUpdatedInHome) {
            paginationIndex = 0;
            seenIndex = 0;
            getCampaigns(false, 0);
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
     * Sends one POST for on-move campaigns (campaignType 3) with the stored access token and user
     * id. A full load (isLoadMore false) shows a progress dialog, rebuilds campaigns and installs
     * a new adapter; a load-more request adds the index cursor and appends to the existing list.
     */
    private void getCampaigns(final boolean isLoadMore, int index) {


        JSONObject reqJson = new JSONObject();
        try {
            // Missing preferences are sent as empty strings; a failed put is only printed, and the
            // request still goes out with the fields set so far.
            reqJson.put("accessToken", Common.getStringPref(context, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(context, "userId", ""));
            reqJson.put("campaignType", 3);
            reqJson.put("seenIndex", seenIndex);
            if (isLoadMore)
                reqJson.put("index", paginationIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no connection no request is made and an alert is shown; the progress dialog was
        // never started, so nothing needs stopping.
        boolean isNetwork = Common.isNetworkAvailable(context);
        if (isNetwork) {
            System.out.println("send details");
            // Only full loads block the screen; load-more requests run quietly, and both callbacks
            // match this by stopping the dialog only when isLoadMore is false.
            if (!isLoadMore)
                Common.displayProgress(context);

            final String TAG_LOGIN = "user statistics";
            final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://campaigns.example:8080/app-dev/user/getCampaingListByCampaingType", reqJson, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (!isLoadMore)
                        Common.stopProgressDialog();

                    System.out.println("after response:::: getCampaigns" + isLoadMore);
                    // Set before the status check, so a reply with any status stops
                    // setUserVisibleHint from asking again; a Volley error leaves it false, so the
                    // next visible hint retries.
                    isDataLoaded = true;
                    try {

                        Gson gson = new Gson();
                        final Type listType = new TypeToken<List<CompaignDetails>>() {
                        }.getType();
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {
                            // Parsing json
                            paginationIndex = response.getInt("index");
                            seenIndex = response.getInt("seenIndex");
                            if (!isLoadMore) {
                                // A full load replaces the list. Each present section adds a
                                // header row named for it, then its items; a reply with two
                                // spotlight items, no recent or most views, and three plain
                                // campaigns gives six rows of types 0, 1, 1, 2, 2, 2.
                                campaigns.clear();
                                if (!response.isNull("CAMPAIGN_SPOT_LIGHT_VIEWS")) {
                                    CompaignDetails item = new CompaignDetails();
                                    item.setViewType(0);
                                    item.setName("Spot light");
                                    // Gson parses the array's string form into CompaignDetails
                                    // objects using listType.
                                    List<CompaignDetails> spotList = gson.fromJson("" + response.getJSONArray("CAMPAIGN_SPOT_LIGHT_VIEWS"), listType);
                                    for (CompaignDetails spot : spotList) {
                                        spot.setViewType(1);
                                    }
                                    campaigns.add(item);
                                    campaigns.addAll(spotList);
                                }
                                if (!response.isNull("CAMPAIGN_RECENT_VIEWS")) {
                                    CompaignDetails item = new CompaignDetails();
                                    item.setViewType(0);
                                    item.setName("Recent views");
                                    List<CompaignDetails> spotList = gson.fromJson("" + response.getJSONArray("CAMPAIGN_RECENT_VIEWS"), listType);
                                    for (CompaignDetails spot : spotList) {
                                        spot.setViewType(2);
                                    }
                                    campaigns.add(item);
                                    campaigns.addAll(spotList);
                                }
                                if (!response.isNull("CAMPAIGN_MOST_VIEWS")) {
                                    CompaignDetails item = new CompaignDetails();
                                    item.setViewType(0);
                                    item.setName("Most views");
                                    List<CompaignDetails> spotList = gson.fromJson("" + response.getJSONArray("CAMPAIGN_MOST_VIEWS"), listType);
                                    for (CompaignDetails spot : spotList) {
                                        spot.setViewType(2);
                                    }
                                    campaigns.add(item);
                                    campaigns.addAll(spotList);
                                }
                                if (!response.isNull("campaignList")) {
                                    List<CompaignDetails> spotList = gson.fromJson("" + response.getJSONArray("campaignList"), listType);
                                    for (CompaignDetails spot : spotList) {
                                        spot.setViewType(2);
                                    }
                                    campaigns.addAll(spotList);
                                }


                                // With rows present, a new adapter and ad wrapper are installed
                                // and the paging listener is attached; removing it first keeps it
                                // from being added twice across reloads.
                                if (campaigns.size() != 0) {
                                    filteredCampaigns.addAll(campaigns);
                                    adapter = new CompaignsAdapter(context, campaigns, OnMove_fragment.this);
                                    campaignsRecyclerView.setAdapter(adsAdapter = Common.withAds(context, adapter, streamAdCallback, adsAdapter));
                                    campaignsRecyclerView.setVisibility(View.VISIBLE);
                                    noCampaignsImageView.setVisibility(View.GONE);
                                    campaignsRecyclerView.removeOnScrollListener(endlessScrollListener);
                                    campaignsRecyclerView.addOnScrollListener(endlessScrollListener);
                                    isScrollListenerRemoved = false;

                                } else {
                                    // With no rows the grid is hidden and the empty image shown;
                                    // the previous adapter stays installed.
                                    campaignsRecyclerView.setVisibility(View.GONE);
                                    noCampaignsImageView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A missing or empty campaignList means no further pages: the
                                // listener is removed and the flag set, so clearing filters will
                                // not re-add it. Otherwise the items get view type 2, are
                                // appended, and the existing adapter is refreshed with changeList.
                                List<CompaignDetails> spotList = response.isNull("campaignList") ? null : gson.fromJson("" + response.getJSONArray("campaignList"), listType);
                                if (spotList != null && spotList.size() > 0) {
                                    for (CompaignDetails spot : spotList) {
                                        spot.setViewType(2);
                                    }

                                    campaigns.addAll(spotList);
                                    adapter.changeList(campaigns);

                                } else {

                                    campaignsRecyclerView.removeOnScrollListener(endlessScrollListener);
                                    isScrollListenerRemoved = true;
                                }

                            }

                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            // Status 405 logs the user out; any other non-200 status shows the
                            // server's statusMessage.
                            Common.doLogout(context);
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
                    if (!isLoadMore)
                        Common.stopProgressDialog();
                    // Any Volley error, including an error status from the server, is reported
                    // with the offline message.
                    Toast.makeText(context, context.getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });


            MyApplication.getInstance().addToRequestQueue(jsonObjReq, TAG_LOGIN);

        } else {
            Common.displayAlertDialog(context, getString(R.string.offline));
        }

    }

    /**
     * Single-choice language picker for one campaign: on submit the first checked language becomes
     * its preferred language and the launch screen opens; with nothing checked the dialog just
     * closes. An empty list shows a toast instead of a dialog.
     */
    private void showLanguagesDialogWithList(final CompaignDetails compaignDetails, final List<String> languageslist) {
        if (languageslist.size() <= 0) {
            Toast.makeText(context, "No languages found", Toast.LENGTH_SHORT).show();

        } else {


            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.channels_list_filter_dialog, null);
            Button submit = (Button) view.findViewById(R.id.btnSubmit);
            Button cancel = (Button) view.findViewById(R.id.btnCancel);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtTitle.setText("Choose a Language");
            final SingleLanguageSelectionAdapter filterAdapter = new SingleLanguageSelectionAdapter(context, languageslist, selectedLanguages);
            // The checked list is emptied so the dialog opens with nothing selected.
            filterAdapter.checkedList.clear();
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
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
                    filterDialog.dismiss();
                }
            });


            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);

            recyclerView.setLayoutManager(layoutManager);


            alertDialog.setView(view);
            alertDialog.setCancelable(true);

            recyclerView.setAdapter(filterAdapter);
            filterDialog = alertDialog.create();
            filterDialog.show();
        }
    }


    /**
     * Chooses by the tapped campaign: one that is not live (show type other than 1) and whose
     * status equals "New", ignoring case, gets the countdown launch screen; live campaigns and any
     * other status open the questions screen at once. The position is looked up in the inner
     * adapter through getItem.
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
     * Full-screen countdown dialog before a campaign opens. A runnable posted for 5 seconds opens
     * the questions screen while a 6-second animator counts the text from 5 down to 0; when the
     * animator ends it clears the handler and closes the dialog, so the launch comes about a
     * second before the dialog goes.
     */
    public void showCampaignLaunchScreen(final CompaignDetails campaignDetails) {
        if (handler != null) {
            // Drops a launch still pending from an earlier dialog and closes that dialog before a
            // new one is built.
            handler.removeCallbacksAndMessages(null);
        }
        dismissCampaignLaunchDialog();
        launchDialog = new Dialog(getActivity(), R.style.CustomDialog);

        launchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.new_launch_screen, null);
        launchRunnable = new Runnable() {
            @Override
            public void run() {
                launchQuestionsActivity(campaignDetails);
            }
        };
        TextView txtCName = (TextView) view.findViewById(R.id.txtCampaignNameL);
        TextView txtCampaignTypeL = (TextView) view.findViewById(R.id.txtCampaignTypeL);
        TextView txtcampaignDescription = (TextView) view.findViewById(R.id.txtcampaignDescription);
        TextView txtNoOfQuestions = (TextView) view.findViewById(R.id.txtNoOfQuestions);
        TextView txtNoOfpoints = (TextView) view.findViewById(R.id.noofpoints);

        final TextView txtCounter = (TextView) view.findViewById(R.id.meter);

        // The animated value runs from 5 down to 0 over 6000 ms and is written to the counter text
        // on each update.
        final ValueAnimator animator = ValueAnimator.ofInt(5, 0);
        animator.setDuration(6000);


        // 1000 * 5 is a 5000 ms delay, one second short of the animator's 6000 ms.
        handler.postDelayed(launchRunnable, 1000 * 5);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                txtCounter.setText(animation.getAnimatedValue().toString());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached at the animator's normal end, after the launch posted at 5 seconds has
                // run, and also when the back key cancels the animator, since cancel ends the
                // animation too.
                handler.removeCallbacksAndMessages(null);
                dismissCampaignLaunchDialog();

            }
        });
        animator.start();


        // Show type 1 is labelled as live; every other value gets the other label.
        txtCampaignTypeL.setText(campaignDetails.getShowType() == 1 ? "Live" : "Offlive");


        txtCName.setText(campaignDetails.getName());
        txtcampaignDescription.setText(campaignDetails.getDescription());
        // Concatenating with an empty string turns the values into text for setText.
        txtNoOfQuestions.setText("" + campaignDetails.getNumberOfQuestions());
        txtNoOfpoints.setText("" + campaignDetails.getMinimumPoints());

        AdView adViewInDialog = (AdView) view.findViewById(R.id.adViewInDialog);

        AdRequest adRequest = new AdRequest.Builder()

                .build();
        adViewInDialog.loadAd(adRequest);
        launchDialog.setContentView(view);
        launchDialog.setTitle("");

        // The window is centred, blur is cleared, and it fills the screen with a transparent
        // background, so only the inflated layout is seen.
        Window window = launchDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        launchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        launchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        launchDialog.show();
        // Cancelling removes the pending launch so the questions screen does not open.
        launchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacks(launchRunnable);
            }
        });
        launchDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back removes the launch, closes the dialog and cancels the counter. The listener
                // returns true for every key, so the dialog consumes all key events and its
                // default back handling never runs.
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
     * Live campaigns (show type 1) first fetch the server time and open the live questions screen
     * with a clock estimate; all others open the normal questions screen at once. Both pass the
     * campaign as the "campaign" extra.
     */
    public void launchQuestionsActivity(final CompaignDetails object) {
        if (object.getShowType() == 1) {
            final long reqTime = System.currentTimeMillis();
            Common.getTimeFromServer(getActivity(), new MyNetworkCallListener() {
                @Override
                public void response(int type, Object response) {
                    if (type == 0) {
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            long serverTime = jsonObject.getLong("serverTime");
                            Intent intent = new Intent(context, CampaignsQuestionsLiveActivity.class);
                            intent.putExtra("campaign", object);
                            // Estimates the current server time by adding the time elapsed since
                            // the request to the time the server reported: reqTime 1,000,
                            // serverTime 50,000 and a reply handled at 1,300 give 50,300. A
                            // non-zero type or a parse failure opens nothing.
                            intent.putExtra("serverTime", System.currentTimeMillis() + serverTime - reqTime);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {

            Intent intent = new Intent(context, CampaignsQuestionsActivity.class);
            intent.putExtra("campaign", object);
            startActivity(intent);
        }
    }


    /**
     * Called as the tab gains or loses visibility. The first visible call with a view starts a
     * load; later visible calls reinstall adsAdapter and pick the grid or the empty image from
     * campaigns. Hidden calls only record the hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isViewShown = isVisibleToUser;
        if (isVisibleToUser && getView() != null && !isDataLoaded) {

            getCampaigns(false, 0);
        } else if (isVisibleToUser && getView() != null && isDataLoaded) {
            if (campaigns.size() != 0) {
                campaignsRecyclerView.setAdapter(adsAdapter);
                noCampaignsImageView.setVisibility(View.GONE);
            } else {
                campaignsRecyclerView.setVisibility(View.GONE);
                noCampaignsImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * POINTS shows a new list sorted by minimum points, highest first, leaving campaigns in its
     * order; VIEWS_COUNT sorts campaigns itself by views count, highest first; CLEAR_FILTERS
     * empties all three selections and shows campaigns unfiltered.
     */
    public void doFilter(final Constants.filterTypes filterType, ArrayList<String> filterList) {
        // Seeds filteredCampaigns from the full list when nothing has filled it yet.
        if (filteredCampaigns.isEmpty()) {
            filteredCampaigns.addAll(campaigns);
        }
        if (filterType == Constants.filterTypes.POINTS) {
            List<CompaignDetails> sorted = new ArrayList<>();
            for (CompaignDetails campaign : campaigns) {
                if (campaign.getMinimumPoints() != null) { // header rows have no points
                    sorted.add(campaign);
                }
            }
            Collections.sort(sorted, new Comparator<CompaignDetails>() {
                @Override
                public int compare(CompaignDetails lhs, CompaignDetails rhs) {
                    // Comparing rhs to lhs gives descending order: points 30, 50, 10 show as 50,
                    // 30, 10.
                    return rhs.getMinimumPoints().compareTo(lhs.getMinimumPoints());
                }
            });

            adapter.changeList(sorted);
        } else if (filterType == Constants.filterTypes.VIEWS_COUNT) {


            Collections.sort(campaigns, new Comparator<CompaignDetails>() {
                @Override
                public int compare(CompaignDetails lhs, CompaignDetails rhs) {
                    // Returns -1 when lhs has more views, giving descending order; equal counts
                    // return 0, and Collections.sort is stable, so ties keep their current order.
                    return lhs.getViewsCount() == rhs.getViewsCount() ? 0 : lhs.getViewsCount() > rhs.getViewsCount() ? -1 : 1;
                }
            });

            adapter.changeList(campaigns);
        } else if (filterType == Constants.filterTypes.CLEAR_FILTERS) {
            // Cleared and refilled so filteredCampaigns mirrors the full list again for later
            // filters.
            filteredCampaigns.clear();
            selectedLanguages.clear();
            selectedChannels.clear();
            selectedCampaignTypes.clear();
            adapter.changeList(campaigns);
            filteredCampaigns.addAll(campaigns);

        }
    }

    /**
     * Multi-select language filter over every language stored in the local database; until the
     * "isLanguagesFetched" preference is true it only shows a toast. Submit runs filterAll, and
     * cancel leaves the current filtering as it is.
     */
    private void showLanguagesDialog() {
        if (!Common.getBooleanPerf(context, "isLanguagesFetched", false)) {
            Toast.makeText(context, "Fetching languages", Toast.LENGTH_SHORT).show();

        } else {
            final List<String> languageslist = DatabaseHelper.getInstance(context).getLangues();

            if (languageslist.size() <= 0) {
                Toast.makeText(context, "No languages found", Toast.LENGTH_SHORT).show();

            } else {


                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.channels_list_filter_dialog, null);
                Button submit = (Button) view.findViewById(R.id.btnSubmit);
                Button cancel = (Button) view.findViewById(R.id.btnCancel);
                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtTitle.setText("Languages");
                // A second guard on the database count; when it is zero a toast appears and the
                // inflated view is never shown.
                if (DatabaseHelper.getInstance(context).getLanguageCount() == 0) {
                    Toast.makeText(context, "Fetching Langues", Toast.LENGTH_SHORT).show();

                } else {
                    // Given selectedLanguages itself, so filterAll on submit reads the same list
                    // the adapter received.
                    final LanguageFilterAdapter filterAdapter = new LanguageFilterAdapter(context, languageslist, selectedLanguages);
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


                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);

                    recyclerView.setLayoutManager(layoutManager);


                    alertDialog.setView(view);
                    alertDialog.setCancelable(true);

                    recyclerView.setAdapter(filterAdapter);
                    filterDialog = alertDialog.create();
                    filterDialog.show();

                }
            }
        }
    }


    /**
     * Multi-select channel filter limited to channels stored under "ONMOVE", and only after the
     * "isChannelsFetched" preference is true; submit runs filterAll.
     */
    private void showChannelsDialog() {
        if (!Common.getBooleanPerf(context, "isChannelsFetched", false)) {
            Toast.makeText(context, "Fetching channels", Toast.LENGTH_SHORT).show();

        } else {
            final List<String> channelsList = DatabaseHelper.getInstance(context).getChannels("ONMOVE");

            if (channelsList.size() <= 0) {
                Toast.makeText(context, "No channels for ON MOVE", Toast.LENGTH_SHORT).show();

            } else {


                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.channels_list_filter_dialog, null);
                Button submit = (Button) view.findViewById(R.id.btnSubmit);
                Button cancel = (Button) view.findViewById(R.id.btnCancel);
                TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtTitle.setText("Channels");
                final ChannelFilterAdapter filterAdapter = new ChannelFilterAdapter(context, channelsList, selectedChannels);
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


                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);

                recyclerView.setLayoutManager(layoutManager);


                alertDialog.setView(view);
                alertDialog.setCancelable(true);

                recyclerView.setAdapter(filterAdapter);
                filterDialog = alertDialog.create();
                filterDialog.show();

            }
        }
    }

    /**
     * Campaign type filter with no preconditions; the adapter receives selectedCampaignTypes,
     * which filterAll reads on submit.
     */
    private void showCampaignTypeFilterDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.channels_list_filter_dialog, null);
        Button submit = (Button) view.findViewById(R.id.btnSubmit);
        Button cancel = (Button) view.findViewById(R.id.btnCancel);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setText("Campaign Type");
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


        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.channelsReclyerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);


        alertDialog.setView(view);
        alertDialog.setCancelable(true);

        recyclerView.setAdapter(filterAdapter);
        filterDialog = alertDialog.create();
        filterDialog.show();
    }


    /**
     * Applies the three selections in turn, all of which must match: languages pick rows from
     * campaigns, or all rows when none are selected, then channels and campaign types remove rows
     * that do not match. With languages [A] and channels [X], a campaign in A on X stays, while
     * one in A on Y and one in B on X are dropped.
     */
    private void filterAll() {

        filteredCampaigns.clear();

        if (selectedLanguages.size() > 0) {
            for (CompaignDetails campaignDetails : campaigns) {
                if (selectedLanguages.contains(campaignDetails.getLanguage())) {
                    filteredCampaigns.add(campaignDetails);
                }
            }

        } else {
            filteredCampaigns.addAll(campaigns);
        }
        if (selectedChannels.size() > 0) {
            Iterator<CompaignDetails> iterator = filteredCampaigns.iterator();
            while (iterator.hasNext()) {
                CompaignDetails campaignDetails = iterator.next();
                if (!selectedChannels.contains(campaignDetails.getChannelName())) {
                    // Iterator.remove drops the current row without the
                    // ConcurrentModificationException that removing from the list inside a
                    // for-each loop would throw.
                    iterator.remove();
                }
            }
        }
        if (selectedCampaignTypes.size() > 0) {
            Iterator<CompaignDetails> iterator = filteredCampaigns.iterator();
            while (iterator.hasNext()) {
                CompaignDetails campaignDetails = iterator.next();
                // The show type is boxed to Integer so contains can compare it with the Integer
                // selection list.
                if (!selectedCampaignTypes.contains(campaignDetails.getShowType())) {
                    iterator.remove();
                }
            }
        }
        // Only the adapter gets the filtered list; campaigns stays whole, so CLEAR_FILTERS can
        // restore it.
        adapter.changeList(filteredCampaigns);
    }

    /**
     * Native ad callbacks handed to Common.withAds; all seven methods are empty, so ad events
     * change nothing in this fragment.
     */
    StreamNativeAdCallback streamAdCallback = new StreamNativeAdCallback() {
        @Override
        public void onStreamAdLoadFailed() {

        }

        @Override
        public void onAdLoaded(
                @NonNull NativeAd nativeAd) {

        }

        @Override
        public void onAdFailed(
                @NonNull NativeAd nativeAd,
                @NonNull ResponseStatus responseStatus) {
        }

        @Override
        public void onAdOpened(
                @NonNull NativeAd nativeAd) {

        }

        @Override
        public void onAdClicked(
                @NonNull NativeAd nativeAd) {

        }

        @Override
        public void onAdClosed(
                @NonNull NativeAd nativeAd) {

        }

        @Override
        public void onAdCompleted(
                        @NonNull NativeAd nativeAd) {

       }

    };

    /**
     * The page number from the scroll listener is not passed on; the request's position comes from
     * paginationIndex as set by the last reply.
     */
    private void onLoadMoreItems(final int page, final int totalItemsCount) {
        getCampaigns(true,paginationIndex);

    }

    /**
     * Closes any launch dialog and destroys the ad wrapper along with the view; onCreateView
     * builds a new wrapper.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissCampaignLaunchDialog();
        if (adsAdapter != null) {
            adsAdapter.destroy();
        }
    }

    /**
     * The isShowing check skips dismissing a dialog that is already closed, and the null check
     * covers the case where none was ever built.
     */
    private void dismissCampaignLaunchDialog() {
        if (launchDialog != null && launchDialog.isShowing())
            launchDialog.dismiss();
    }

    /**
     * Clears all posted runnables, including a pending launch, so leaving the screen during the
     * countdown does not open the questions screen later.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
