/*
 * Shows the TV campaign list in a two-column grid, with a banner ad and native ads placed among
 * the rows. getCampaigns posts the stored access token, user id and the paging cursors seenIndex
 * and loadIndex with Volley, then uses Gson to turn the reply into CompaignDetails rows. A
 * first-page call rebuilds campaigns with section headers; a load-more call, started by the
 * endless scroll listener, appends rows. The speed-dial menu sorts the list or opens dialogs that
 * fill the selected-language, channel and type lists, which filterAll applies. Tapping a row
 * either opens the questions screen at once or first shows a five-second countdown dialog driven
 * by the shared handler; pause, stop and dialog dismissal clear that handler.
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
 * Receives row taps from CompaignsAdapter through myOnClick, because the fragment passes itself to
 * the adapter as its MyRecylerEventListener.
 */
public class Telivision_fragment extends Fragment implements MyRecylerEventListener {


    /**
     * Set to the hosting activity in onCreateView; preferences, dialogs, toasts and requests all
     * use it, so it is null until the view has been created.
     */
    Context context;
    RecyclerView campaignRecyclerView;
    GridLayoutManager gridLayoutManager;
    ImageView noCampaignsImage;
    private CompaignsAdapter adapter;
    /** The campaigns with the SDK's native ads placed among them. */
    private StreamAdRecyclerAdapter adsAdapter;

    /**
     * Holds whichever filter or language dialog was shown last; every submit and cancel listener
     * dismisses through this field, so only the most recent dialog can be closed this way.
     */
    AlertDialog alertDialog;
    /**
     * The three selection lists are handed to the dialog adapters and read by filterAll after
     * submit; CLEAR_FILTERS empties all of them.
     */
    ArrayList<String> selectedLanguages;
    ArrayList<String> selectedChannels;
    ArrayList<Integer> selectedCampaignTypes;
    /**
     * Becomes true when a load-more page returns no rows, so clearing filters does not reattach
     * paging once the server has run out; a first page that has rows sets it back to false.
     */
    private boolean isScrollListenerRemoved;

    /**
     * Attached only after a first page that has rows, and detached by every speed-dial choice, so
     * paging cannot append rows while a sorted or filtered list is showing.
     */
    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * The master list in display order, header rows (viewType 0) included; the CompaignsAdapter is
     * built over this same list object.
     */
    ArrayList<CompaignDetails> campaigns = new ArrayList<>();

    private AdView mAdView;
    Dialog launchDialog;
    Handler handler;

    /**
     * isViewShown tracks tab visibility from setUserVisibleHint, and isDataLoaded turns true on
     * any reply; together they decide whether onCreateView or setUserVisibleHint makes the first
     * fetch.
     */
    private boolean isViewShown = false;
    private boolean isDataLoaded = false;
    /**
     * The pending opening of the questions screen, posted on handler by the countdown dialog; any
     * removeCallbacksAndMessages call on handler cancels it.
     */
    Runnable launchRunnable = null;


    /**
     * The output of filterAll; doFilter fills it from campaigns whenever it is empty before
     * applying a sort.
     */
    ArrayList<CompaignDetails> filteredCampaigns = new ArrayList<>();

    /**
     * Paging cursors copied from every 200 reply and sent back on the next request; onResume sets
     * both to 0 before a full reload.
     */
    int loadIndex = 0;
    int seenIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_fragment, container, false);
        campaignRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        context = getActivity();
        noCampaignsImage = (ImageView) rootView.findViewById(R.id.noCampaigns);

        mAdView = (AdView) rootView.findViewById(R.id.adView);
        // The banner is loaded again every time the view is created.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        if (getActivity() != null) {
            // Logs a "TVTab" app event, but only while an activity is attached.
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logEvent("TVTab");
        }
        campaignRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CompaignsAdapter(context, campaigns, this);
        // The campaign adapter is wrapped together with the native-ad callback; the previous ads
        // adapter, null on the first creation, is passed in and replaced by the result.
        campaignRecyclerView.setAdapter(adsAdapter = Common.withAds(context, adapter, nativeAdCallback, adsAdapter));

        handler = new Handler();
        // The endless listener calls onLoadMore near the end of the grid; onLoadMoreItems then
        // requests the next page starting at loadIndex.
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                CompaignDetails loadMoreItem = new CompaignDetails();
                loadMoreItem.setViewType(3);
                onLoadMoreItems(page, totalItemsCount);
            }
        };

        // Covers the case where the tab became visible before this view existed:
        // setUserVisibleHint could not fetch then because getView() was null.
        if (isViewShown && !isDataLoaded) {
            getCampaigns(false, 0);
        }

        FabSpeedDial fabSpeedDial = (FabSpeedDial) rootView.findViewById(R.id.fab_speed_dial);
        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Any menu choice stops paging first; only "remove filter" reattaches the
                // listener, and only while the server has not reported the last page.
                campaignRecyclerView.removeOnScrollListener(scrollListener);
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
                            campaignRecyclerView.addOnScrollListener(scrollListener);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The selections are recreated with each new view, so filters chosen before the view was
        // rebuilt are dropped, while campaigns keeps its rows.
        selectedLanguages = new ArrayList<>();
        selectedChannels = new ArrayList<>();
        selectedCampaignTypes = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        if (handler != null) {
            // Drops every pending callback, launchRunnable included, so a running countdown cannot
            // open the questions screen after the fragment has left the foreground.
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

        // Either application-wide flag triggers a first-page reload with both cursors reset; this
        // method does not clear the flags.
        if (MyApplication.refreshCampaigns) {
            loadIndex = 0;
            seenIndex = 0;
            getCampaigns(false, 0);
        } else if (MyApplication.isContentUpdatedInHome) {
            loadIndex = 0;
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
     * A first-page call (isLoadMore false) shows a progress dialog and rebuilds campaigns; a
     * load-more call sends loadIndex and appends the returned campaignList. When offline, only an
     * alert is shown and nothing is sent.
     */
    private void getCampaigns(boolean isLoadMore, int index) {
        JSONObject reqJson = new JSONObject();
        // A failure while building the body is only printed, and the request is still sent with
        // whatever fields were added.
        try {
            reqJson.put("accessToken", Common.getStringPref(context, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(context, "userId", ""));
            reqJson.put("campaignType", 0);
            reqJson.put("seenIndex", seenIndex);
            if (isLoadMore) {
                reqJson.put("index", loadIndex);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (!Common.isNetworkAvailable(context)) {
            Common.displayAlertDialog(context, getString(R.string.offline));
        } else {
            System.out.println("send details");
            if (!isLoadMore) {
                Common.displayProgress(context);
            }
            // A final copy so the anonymous listeners can tell a first page from a load-more call.
            final boolean finalIsLoadMore = isLoadMore;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://campaigns.example:8080/service-dev/user/getCampaingListByCampaingType", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            boolean isLoadMore = finalIsLoadMore;
                            if (!isLoadMore) {
                                // The progress dialog is stopped only for first-page calls, the
                                // only ones that opened it.
                                Common.stopProgressDialog();
                            }
                            System.out.println("after response:::: getCampaigns" + isLoadMore);
                            // Set for any reply that arrives, even one whose statusCode is not
                            // 200, so setUserVisibleHint will not fetch again on its own.
                            isDataLoaded = true;
                            try {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<CompaignDetails>>() {
                                }.getType();
                                // statusCode arrives as a string and is compared ignoring case.
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    // The cursors are taken from every 200 reply, first page or
                                    // load-more, so the next request carries on from where the
                                    // server left off.
                                    loadIndex = response.getInt("index");
                                    seenIndex = response.getInt("seenIndex");
                                    if (!isLoadMore) {
                                        // Sections are added in a fixed order: spotlight (header
                                        // plus rows of viewType 1), recent views and most views
                                        // (header plus rows of viewType 2), then campaignList rows
                                        // with no header. For example, 2 spotlight, no recent, 3
                                        // most-viewed and 4 list items give 1+2+1+3+4 = 11 rows.
                                        campaigns.clear();
                                        if (!response.isNull("CAMPAIGN_SPOT_LIGHT_VIEWS")) {
                                            CompaignDetails item = new CompaignDetails();
                                            item.setViewType(0);
                                            item.setName("Spot light");
                                            // Concatenating with "" turns the JSONArray into its
                                            // JSON text, which Gson parses into a list by way of
                                            // the TypeToken type.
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

                                        // A non-empty first page gets a fresh adapter and ads
                                        // wrapper. The listener is removed before it is added so
                                        // repeated refreshes never register it twice.
                                        if (campaigns.size() != 0) {
                                            filteredCampaigns.addAll(campaigns);
                                            adapter = new CompaignsAdapter(context, campaigns, Telivision_fragment.this);
                                            campaignRecyclerView.setAdapter(adsAdapter = Common.withAds(context, adapter, nativeAdCallback, adsAdapter));
                                            campaignRecyclerView.setVisibility(View.VISIBLE);
                                            noCampaignsImage.setVisibility(View.GONE);
                                            campaignRecyclerView.removeOnScrollListener(scrollListener);
                                            campaignRecyclerView.addOnScrollListener(scrollListener);
                                            isScrollListenerRemoved = false;
                                        } else {
                                            campaignRecyclerView.setVisibility(View.GONE);
                                            noCampaignsImage.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // A missing or null campaignList gives null, which is
                                        // handled the same as an empty page: paging stops for good
                                        // until the next first page.
                                        List<CompaignDetails> spotList = response.isNull("campaignList") ? null : gson.fromJson("" + response.getJSONArray("campaignList"), listType);
                                        if (spotList != null && spotList.size() > 0) {
                                            for (CompaignDetails spot : spotList) {
                                                spot.setViewType(2);
                                            }
                                            campaigns.addAll(spotList);
                                            // changeList receives the same campaigns list that was
                                            // just extended.
                                            adapter.changeList(campaigns);
                                        } else {
                                            // No more pages: stop listening for load-more scrolls
                                            campaignRecyclerView.removeOnScrollListener(scrollListener);
                                            isScrollListenerRemoved = true;
                                        }
                                    }
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {

                                    Common.doLogout(context);
                                } else {
                                    // Any other statusCode shows the server's statusMessage in an
                                    // alert.
                                    Common.displayAlertDialog(context, response.getString("statusMessage"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error, the progress dialog is stopped only for first-page
                    // calls, and the offline toast appears in both cases.
                    boolean isLoadMore = finalIsLoadMore;
                    System.out.println("error" + error);
                    if (!isLoadMore) {
                        Common.stopProgressDialog();
                    }
                    Toast.makeText(context, context.getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });
            // Queued on the application-wide Volley queue under the tag "user statistics".
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        }
    }

    /**
     * Lets the user choose one language for a single campaign. An empty list gives a toast and no
     * dialog; on submit, the first checked language is stored as the campaign's preferred language
     * and the countdown screen opens.
     */
    private void showLanguagesDialogWithList(final CompaignDetails compaignDetails, List<String> languageslist) {
        final List<String> itemList = languageslist;
        if (languageslist.size() <= 0) {
            Toast.makeText(context, "No languages found", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);

        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View dialogView = layoutInflaterAndroid.inflate(R.layout.channels_list_filter_dialog, null);

        Button submit = (Button) dialogView.findViewById(R.id.btnSubmit);
        Button cancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setText("Choose a Language");

        final SingleLanguageSelectionAdapter filterAdapter = new SingleLanguageSelectionAdapter(context, itemList, selectedLanguages);
        // The adapter's checked list is emptied so the dialog opens with nothing chosen, even
        // though selectedLanguages is passed in.
        filterAdapter.checkedList.clear();

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Submitting with nothing checked only closes the dialog.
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
                alertDialog.dismiss();
            }
        });
        RecyclerView channelsRecyclerView = (RecyclerView) dialogView.findViewById(R.id.channelsReclyerview);
        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        builder1.setView(dialogView);
        builder1.setCancelable(true);

        channelsRecyclerView.setAdapter(filterAdapter);

        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * A campaign whose showType is not 1 and whose status equals "New" (any case) goes through the
     * countdown screen; every other row opens the questions screen at once.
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

    public void showCampaignLaunchScreen(final CompaignDetails campaignDetails) {
        // Clears any earlier countdown and closes its dialog, so only one launch can be pending at
        // a time.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        dismissCampaignLaunchDialog();

        // The dialog is built from getActivity(), so this must run while the fragment is attached.
        launchDialog = new Dialog(getActivity());
        launchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = View.inflate(getActivity(), R.layout.new_launch_screen, null);

        launchRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable checks again, because the fragment may have been detached during
                // the five-second wait.
                if (getActivity() != null) {
                    launchQuestionsActivity(campaignDetails);
                }
            }
        };

        TextView txtCName = (TextView) root.findViewById(R.id.txtCampaignNameL);
        TextView txtCampaignTypeL = (TextView) root.findViewById(R.id.txtCampaignTypeL);
        TextView txtcampaignDescription = (TextView) root.findViewById(R.id.txtcampaignDescription);
        TextView views = (TextView) root.findViewById(R.id.txtNoOfUsers);
        TextView txtNoOfQuestions = (TextView) root.findViewById(R.id.txtNoOfQuestions);
        TextView txtNoOfpoints = (TextView) root.findViewById(R.id.noofpoints);

        final TextView txtCounter = (TextView) root.findViewById(R.id.meter);

        // Countdown shown in the dialog; the questions screen opens after 5 seconds
        final ValueAnimator animator = ValueAnimator.ofInt(5, 0);
        // The animator counts 5 to 0 over 6 s, but launchRunnable fires at 5 s. The questions
        // screen therefore opens first, and at 6 s onAnimationEnd clears the handler and closes
        // the dialog behind it.
        animator.setDuration(1000 * 6);

        handler.postDelayed(launchRunnable, 1000 * 5);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                txtCounter.setText(animation.getAnimatedValue().toString());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs both when the animation finishes and when it is cancelled by the back key,
                // since cancelling a ValueAnimator also ends it; dismissCampaignLaunchDialog
                // checks isShowing, so a second dismiss is harmless.
                handler.removeCallbacksAndMessages(null);
                dismissCampaignLaunchDialog();
            }
        });

        animator.start();


        // showType 1 is labelled "Live"; every other value gets the second label.
        txtCampaignTypeL.setText(campaignDetails.getShowType() == 1 ? "Live" : "Offlive");
        txtCName.setText(campaignDetails.getName());
        txtcampaignDescription.setText(campaignDetails.getDescription());
        txtNoOfQuestions.setText(campaignDetails.getNumberOfQuestions() + "");
        txtNoOfpoints.setText(campaignDetails.getMinimumPoints() + "");

        // A separate banner inside the dialog, held in a local variable that hides the mAdView
        // field; onPause, onResume and onDestroy manage only the field's banner.
        AdView mAdView = (AdView) root.findViewById(R.id.adViewInDialog);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        launchDialog.setContentView(root);
        launchDialog.setTitle("");
        // With cancelable off, a back press or touch does not cancel the dialog; the key listener
        // below handles the back key instead.
        launchDialog.setCancelable(false);
        Window window = launchDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        // The window fills the screen on a transparent background, so only the layout's own
        // content is visible.
        launchDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        launchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        launchDialog.show();

        launchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacks(launchRunnable);
                handler.removeCallbacksAndMessages(null);
                launchDialog.dismiss();
            }
        });

        launchDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back removes the pending launch before dismissing, then cancels the animator so
                // its countdown stops updating.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handler.removeCallbacks(launchRunnable);
                    handler.removeCallbacksAndMessages(null);
                    launchDialog.dismiss();
                    animator.cancel();
                }
                return false;
            }
        });
    }

    /**
     * Live campaigns (showType 1) fetch the server time first and open the live questions screen;
     * all others open CampaignsQuestionsActivity directly with the campaign as an extra.
     */
    public void launchQuestionsActivity(final CompaignDetails object) {

        if (object.getShowType() == 1) {
            final long reqTime = System.currentTimeMillis();
            Common.getTimeFromServer(getActivity(), new MyNetworkCallListener() {
                @Override
                public void response(int status, Object response) {
                    // Only status 0 starts the activity; any other status silently opens nothing.
                    if (status == 0) {
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            // Server time adjusted by the time elapsed since the request
                            final long startTimeServer = jsonObject.getLong("serverTime") + (System.currentTimeMillis() - reqTime);
                            Intent cam = new Intent(context, CampaignsQuestionsLiveActivity.class);
                            cam.putExtra("campaign", object);
                            cam.putExtra("serverTime", (startTimeServer));
                            startActivity(cam);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }
            });
        } else {
            Intent cam = new Intent(context, CampaignsQuestionsActivity.class);
            cam.putExtra("campaign", object);
            startActivity(cam);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isViewShown = isVisibleToUser;
        if (isVisibleToUser && getView() != null && !isDataLoaded) {
            getCampaigns(false, 0);
        } else if (isVisibleToUser && getView() != null && isDataLoaded) {
            if (campaigns.size() != 0) {
                campaignRecyclerView.setAdapter(adsAdapter);
                noCampaignsImage.setVisibility(View.GONE);
            } else {
                campaignRecyclerView.setVisibility(View.GONE);
                noCampaignsImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * POINTS and VIEWS_COUNT sort rows; CLEAR_FILTERS resets every selection and shows the full
     * list. Any other type only fills filteredCampaigns when it is empty.
     */
    public void doFilter(Constants.filterTypes filterType, ArrayList<String> filterList) {
        if (filteredCampaigns.isEmpty()) {
            filteredCampaigns.addAll(campaigns);
        }


        if (filterType == Constants.filterTypes.POINTS) {
            // The points sort works on a copy without rows whose minimum points are null, so
            // campaigns keeps its order. Points 50, 10 and 30 show as 50, 30, 10.
            List<CompaignDetails> sorted = new ArrayList<>();
            for (CompaignDetails campaign : campaigns) {
                if (campaign.getMinimumPoints() != null) { // header rows have no points
                    sorted.add(campaign);
                }
            }
            Collections.sort(sorted, new Comparator<CompaignDetails>() {
                @Override
                public int compare(CompaignDetails o1, CompaignDetails o2) {
                    return o2.getMinimumPoints().compareTo(o1.getMinimumPoints());
                }
            });

            adapter.changeList(sorted);
        } else if (filterType == Constants.filterTypes.VIEWS_COUNT) {
            // Unlike the points sort, this one reorders campaigns itself, header rows included, in
            // descending views count; views 5 and 9 become 9, 5.
            Collections.sort(campaigns, new Comparator<CompaignDetails>() {
                @Override
                public int compare(CompaignDetails o1, CompaignDetails o2) {
                    return o1.getViewsCount() == o2.getViewsCount() ? 0 : o1.getViewsCount() > o2.getViewsCount() ? -1 : 1;
                }
            });

            adapter.changeList(campaigns);
        } else if (filterType == Constants.filterTypes.CLEAR_FILTERS) {
            // After clearing, filteredCampaigns is refilled from campaigns so it again mirrors the
            // full list.
            filteredCampaigns.clear();
            selectedLanguages.clear();
            selectedChannels.clear();
            selectedCampaignTypes.clear();
            adapter.changeList(campaigns);
            filteredCampaigns.addAll(campaigns);
        }
    }

    /**
     * Opens a multi-select language filter backed by selectedLanguages; submitting runs filterAll.
     * It needs the isLanguagesFetched preference and at least one language in the database,
     * otherwise it shows a toast and returns.
     */
    private void showLanguagesDialog() {
        if (!Common.getBooleanPerf(context, "isLanguagesFetched", false)) {
            Toast.makeText(context, "Fetching languages", Toast.LENGTH_SHORT).show();
            return;
        }
        final List<String> itemList = DatabaseHelper.getInstance(context).getLangues();
        if (itemList.size() <= 0) {
            Toast.makeText(context, "No languages found", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View dialogView = layoutInflaterAndroid.inflate(R.layout.channels_list_filter_dialog, null);
        Button submit = (Button) dialogView.findViewById(R.id.btnSubmit);
        Button cancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setText("Languages");
        // This check runs after the dialog view is inflated but before it is shown; a count of
        // zero returns without showing it.
        if (DatabaseHelper.getInstance(context).getLanguageCount() == 0) {
            Toast.makeText(context, "Fetching Langues", Toast.LENGTH_SHORT).show();
            return;
        }
        final LanguageFilterAdapter filterAdapter = new LanguageFilterAdapter(context, itemList, selectedLanguages);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                filterAll();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        RecyclerView channelsRecyclerView = (RecyclerView) dialogView.findViewById(R.id.channelsReclyerview);
        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        builder1.setView(dialogView);
        builder1.setCancelable(true);
        channelsRecyclerView.setAdapter(filterAdapter);
        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Same flow as the language filter, but for the channels stored under "TV"; it needs the
     * isChannelsFetched preference and a non-empty list.
     */
    private void showChannelsDialog() {
        if (!Common.getBooleanPerf(context, "isChannelsFetched", false)) {
            Toast.makeText(context, "Fetching channels", Toast.LENGTH_SHORT).show();
            return;
        }
        final List<String> itemList = DatabaseHelper.getInstance(context).getChannels("TV");
        if (itemList.size() <= 0) {
            Toast.makeText(context, "No channels for TV", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View dialogView = layoutInflaterAndroid.inflate(R.layout.channels_list_filter_dialog, null);
        Button submit = (Button) dialogView.findViewById(R.id.btnSubmit);
        Button cancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setText("Channels");
        final ChannelFilterAdapter filterAdapter = new ChannelFilterAdapter(context, itemList, selectedChannels);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                filterAll();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        RecyclerView channelsRecyclerView = (RecyclerView) dialogView.findViewById(R.id.channelsReclyerview);
        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        builder1.setView(dialogView);
        builder1.setCancelable(true);
        channelsRecyclerView.setAdapter(filterAdapter);
        alertDialog = builder1.create();
        alertDialog.show();
        return;
    }

    /**
     * A campaign-type filter backed by selectedCampaignTypes; unlike the other two filters it has
     * no preconditions.
     */
    private void showCampaignTypeFilterDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View dialogView = layoutInflaterAndroid.inflate(R.layout.channels_list_filter_dialog, null);
        Button submit = (Button) dialogView.findViewById(R.id.btnSubmit);
        Button cancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
        txtTitle.setText("Campaign Type");
        final CampaignFilterAdapter filterAdapter = new CampaignFilterAdapter(context, selectedCampaignTypes);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                filterAll();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        RecyclerView channelsRecyclerView = (RecyclerView) dialogView.findViewById(R.id.channelsReclyerview);
        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        builder1.setView(dialogView);
        builder1.setCancelable(true);
        channelsRecyclerView.setAdapter(filterAdapter);
        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Applies the three selections one after another, so a row must pass every active one; an
     * empty selection does not restrict anything. Languages {Hindi} with types {1} and no channels
     * keeps only Hindi rows with showType 1. Header rows stay only if their own fields match an
     * active selection.
     */
    private void filterAll() {
        filteredCampaigns.clear();
        if (selectedLanguages.size() > 0) {
            for (CompaignDetails details : campaigns) {
                if (selectedLanguages.contains(details.getLanguage())) {
                    filteredCampaigns.add(details);
                }
            }
        } else {
            filteredCampaigns.addAll(campaigns);
        }
        if (selectedChannels.size() > 0) {
            Iterator<CompaignDetails> iterator = filteredCampaigns.iterator();
            while (iterator.hasNext()) {
                CompaignDetails c = iterator.next();
                if (!selectedChannels.contains(c.getChannelName())) {
                    iterator.remove();
                }

            }
        }
        if (selectedCampaignTypes.size() > 0) {
            Iterator<CompaignDetails> iterator = filteredCampaigns.iterator();
            while (iterator.hasNext()) {
                CompaignDetails c = iterator.next();
                // getShowType is boxed to an Integer here so contains compares by value with the
                // stored Integer types.
                if (!selectedCampaignTypes.contains(c.getShowType())) {
                    iterator.remove();
                }

            }
        }
        // The adapter is pointed at filteredCampaigns, which later filter calls clear and refill
        // in place.
        adapter.changeList(filteredCampaigns);
    }

    private void onLoadMoreItems(int page, int totalItemsCount) {
        // The page and totalItemsCount arguments are not used; the next page position comes from
        // the loadIndex cursor.
        getCampaigns(true, loadIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the countdown dialog and destroys the ads adapter along with the view; the field
        // still holds that adapter and passes it to Common.withAds when the view is created again.
        dismissCampaignLaunchDialog();
        if (adsAdapter != null) {
            adsAdapter.destroy();
        }
    }

    private void dismissCampaignLaunchDialog() {
        if (launchDialog != null && launchDialog.isShowing())
            launchDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also clears the handler on stop, cancelling any launch that was still pending.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Passed to Common.withAds for every ads wrapper; each handler body is empty, so ad load,
     * failure, open, click, close and completion events have no effect here.
     */
    StreamNativeAdCallback nativeAdCallback = new StreamNativeAdCallback() {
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


        @Override
        public void onStreamAdLoadFailed() {

        }
    };
}
