/*
 * Shows hourly bonus cards in a two-column grid and lets the user redeem one through a flip-card
 * dialog. getHourlyCards posts the stored access token and user id, refills the shared bonusList
 * from "bonusHistoryList" and switches between the grid and an empty view; it runs when the view
 * is created or when the visibility hint changes while a view exists. Opening a card with status 0
 * stores its points in pendingPoints and shows the dialog. Once the card is flipped,
 * userScratchedUpdatingStatus reports the redeem, publishes the new point total to observers,
 * shows an interstitial and reloads the list. In both server calls, status "405" logs out and any
 * other non-200 code shows the server message.
 */
package com.company.qbucks.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.MyViews.SpacesItemDecoration;
import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.adapters.BonusAdapter;
import com.company.qbucks.models.BonusData;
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

public class BonusFragment extends Fragment implements BonusAdapter.IProcessFilter {


    /**
     * Static, so one reference is shared by every instance; it holds the timer most recently
     * started by countDownForNextScratchCard.
     */
    public static CountDownTimer cTimer = null;
    Dialog overlayDialog;
    Context context;
    /**
     * Handed to each BonusAdapter and refilled in place by getHourlyCards, so the adapter and this
     * fragment read the same list.
     */
    ArrayList<BonusData> bonusList=  new ArrayList<BonusData>();
    RecyclerView recyclerView;
    InterstitialAd interstitialAd;
    private BonusAdapter adapter;
    private BonusAdapter.IProcessFilter mCallback;
    private TextView emptyView,noCheckInText,pointsGot,nextScratchCardTimerText,infoText;
    private AdView mAdView;
    private float mPercentage;
    EasyFlipView flipView=null;
    /**
     * Points of the card in the open dialog. Set when the dialog opens, added to the saved total
     * on a 200 redeem response, then reset to 0.
     */
    int pendingPoints=0;
    /**
     * Set to true when setUserVisibleHint arrives while a view exists and has already fetched;
     * onCreateView then skips its own fetch.
     */
    private boolean isViewShown =false;

    public BonusFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View  view = inflater.inflate(R.layout.fragment_bonus, container, false);

        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mCallback=this;

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (TextView) view.findViewById(R.id.empty_view);

        // Two cards per row.
        GridLayoutManager glm = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(glm);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        adapter = new BonusAdapter(getActivity(), bonusList,this);
        recyclerView.setAdapter(adapter);
        context=getActivity();

        // The Mobile Ads SDK is initialised before the interstitial is created and given its unit
        // id.
        MobileAds.initialize(getActivity(), getString(R.string.adds_app_id));
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstial_adds));

        // None of these callbacks reloads the ad after it closes. The next showInterstitial call
        // finds it not loaded and starts a new load instead of showing one.
        interstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                });
        // Begins loading the interstitial now, so one may be ready by the first successful redeem.
        startAdd();
        if(!isViewShown)
        {
            getHourlyCards();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisibleToUser is never checked, so a fetch runs whenever the hint changes while the
        // view exists and the fragment is attached to an activity.
        if (this.getView() != null) {
            isViewShown = true;
            if (getActivity() != null && isAdded()) {
                getHourlyCards();
            }
        } else {
            isViewShown = false;
        };
    }

    // Hourly cards service call to show list
    private void getHourlyCards() {
        JSONObject reqJson = new JSONObject();
        // A failure while building the body is ignored, and the request still goes out with
        // whatever fields were put.
        try {
            reqJson.put("accessToken", Common.getStringPref(getActivity(),"accessToken",""));
            reqJson.put("userId", Common.getStringPref(getActivity(),"userId",""));

        } catch (Exception e) {
        }
        if (Common.isNetworkAvailable(getActivity())) {

            System.out.println("rewards details");
            // The progress dialog is only shown by this call; both the success and error listeners
            // stop it.
            Common.displayProgress(getActivity());

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://api.example:8080/app-dev/user/getHourlyCards", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    System.out.println("after getHourlyCards response::::" + response);
                    try {

                        if (response.getString("statusCode").equalsIgnoreCase("200")) {

                            if (!response.isNull("bonusHistoryList")) {
                                JSONArray arrayResponseData = response.getJSONArray("bonusHistoryList");
                                // Clearing first makes a reload replace the cards rather than
                                // append to them. If the array is then empty, bonusList is always
                                // empty at the check below, so the empty view is shown.
                                bonusList.clear();
                                if(arrayResponseData!=null && arrayResponseData.length()>0)
                                {
                                    for (int i = 0; i < arrayResponseData.length(); i++) {
                                        BonusData item = new BonusData();
                                        // getString and getInt throw JSONException on a missing
                                        // key. The catch below then leaves bonusList holding only
                                        // the items parsed so far, and the grid is not re-set.
                                        JSONObject jsonObject = arrayResponseData.getJSONObject(i);

                                        item.setEarnedPoints(jsonObject.getString("points"));
                                        item.setRedeemTime(jsonObject.getString("createdTime"));
                                        item.setBonusEarnedType(jsonObject.getString("bonusEarnedType"));
                                        item.setBonusStatus(jsonObject.getInt("bonusStatus"));
                                        item.setBonusEarnedId(jsonObject.getInt("bonusEarnedId"));

                                        bonusList.add(item);
                                    }
                                    adapter = new BonusAdapter(context, bonusList,BonusFragment.this );
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);

                                }else{

                                    if (bonusList.isEmpty()) {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                    }

                                }
                            }else
                            {
                                if (bonusList.isEmpty()) {
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            Common.doLogout(getActivity());
                        } else{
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
                    if(getActivity()!=null && isAdded()){
                        Toast.makeText(getActivity(), getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Queued on the application-wide Volley queue under the tag "user statistics".
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");

        } else {
            Common.displayAlertDialog(getActivity(), getString(R.string.offline));
        }

    }

    // update on server, while user scratched  the hourly card
    private void userScratchedUpdatingStatus(String cardType, int bonusEarnedID) {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(getActivity(),"accessToken",""));
            reqJson.put("userId", Common.getStringPref(getActivity(),"userId",""));
            reqJson.put("cardType", cardType);
            reqJson.put("bonusEarnedId", bonusEarnedID);

        } catch (Exception e) {
        }
        if (Common.isNetworkAvailable(getActivity())) {

            System.out.println("rewards details");

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://api.example:8080/app-dev/user/redeemHourlyCards", reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("after getHourlyCards response::::" + response);
                    try {

                        if (response.getString("statusCode").equalsIgnoreCase("200")) {

                            if(overlayDialog !=null && overlayDialog.isShowing())
                            {
                                overlayDialog.dismiss();
                            }
                            // The saved "points" string is rounded and then pendingPoints is
                            // added. For example, a saved "120.6" rounds to 121, and with 15
                            // pending points the value 136 is passed on. A non-numeric saved value
                            // throws NumberFormatException.
                            int  userPoints= Math.round(Float.parseFloat(Common.getStringPref(getActivity(), "points", "0")))+ pendingPoints;

                            MyApplication.getInstance().notifyObservers(1,String.valueOf(userPoints));
                            pendingPoints=0;
                            showInterstitial();
                            // Reloads so the redeemed card comes back with its new status from the
                            // server.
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
                    if(getActivity()!=null && isAdded()){
                        Toast.makeText(getActivity(), getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");

        } else {
            Common.displayAlertDialog(getActivity(), getString(R.string.offline));
        }

    }
    /**
     * Wraps the text in an HTML font tag for Html.fromHtml; the colour is inserted without quotes.
     */
    private String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }
    /**
     * Counts down a given number of minutes in tv, then reloads the cards. For 2 minutes, Sec is
     * 120 and the timer runs 121000 ms with a tick every 1000 ms. A tick with 95000 ms left shows
     * 01m 35s, with minutes and seconds in two different colours.
     */
    public void countDownForNextScratchCard(int mins, final TextView tv)
    {
       final  int Sec=mins*60;
       tv.setText("");
        cTimer = new CountDownTimer(Sec*1000+1000, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                 String mins =getColoredSpanned(String.format("%02d", minutes),"#800000");
                 String secs = getColoredSpanned(String.format("%02d",seconds),"#000080");
                 tv.setText(Html.fromHtml(mins + "m" + " " + secs + "s"));
            }
            // Hides the countdown and fetches the cards again once the wait is over.
            public void onFinish() {

                tv.setVisibility(View.GONE);
                getHourlyCards();
            }
        };
        cTimer.start();
    }

    /**
     * Requests an ad only when none is loading or already loaded, so repeated calls never stack
     * requests.
     */
    private void startAdd()
    {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise reload the ad.
       if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
         }
        else
        { startAdd(); }
    }

    @Override
    public void onProcessFilter(BonusData bonusData) {
        Toast.makeText(getActivity(),"onClickPRocess",Toast.LENGTH_SHORT).show();
    }

    /**
     * Only cards with bonus status 0 open the dialog; any other status makes a tap do nothing.
     */
    public void showDialogForFlipView(BonusData bonusData) {

        if (bonusData.getBonusStatus() == 0) {

            showOverlayDialogWithInstructions(bonusData);
        }

    }

// overlay dialog showing the won points on a flip card
    public void showOverlayDialogWithInstructions(BonusData bonusData) {
        // Parsed before the dialog is built; non-integer points throw NumberFormatException here,
        // and then no dialog appears.
        pendingPoints = Integer.parseInt(bonusData.getEarnedPoints());
        overlayDialog = new Dialog(getActivity(), R.style.CustomDialog);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(getActivity(), R.layout.fliptheview_dialog, null);
        TextView tv=(TextView) view.findViewById(R.id.textWonPoints);
           tv.setText("Congratulations !" +" "+"You have won"+" "+bonusData.getEarnedPoints()+ " Points");
        final EasyFlipView easyFlipView = (EasyFlipView)view.findViewById(R.id.easyFlipView2);
        easyFlipView.setFlipDuration(1000); //ms
        easyFlipView.setFlipEnabled(true);
        // Any touch starts a flip; returning false leaves the event to the view's own handling.
        easyFlipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                easyFlipView.flipTheView();
                return false;
            }
        });
        easyFlipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
            @Override
            public void onViewFlipCompleted(EasyFlipView easyFlipView, EasyFlipView.FlipState newCurrentSide) {
                // Disabling flips after the first one completes means each dialog sends at most
                // one redeem.
                easyFlipView.setFlipEnabled(false);


                // A failure to play the notification sound is caught, so it never blocks the
                // redeem below.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The redeem request goes out 2000 ms after the flip ends, and the dialog stays
                // open until a 200 response dismisses it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The literal "bonusType" is sent as the card type, with this card's
                        // earned id.
                        userScratchedUpdatingStatus("bonusType",  bonusData.getBonusEarnedId());
                    }
                },2000);
            }
        });

            overlayDialog.setContentView(view);
            overlayDialog.setTitle("");
            Window window = overlayDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.CENTER;
            // Clears the blur-behind flag; together with the transparent background, only the
            // dialog's own layout is drawn over the screen.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            window.setAttributes(wlp);

            overlayDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            overlayDialog.show();


            overlayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(overlayDialog !=null && overlayDialog.isShowing())
                {
                    overlayDialog.dismiss();
                }
            }
        });
            // Returns true for every key, so all key events are consumed. Back dismisses directly,
            // which does not cancel a redeem already scheduled by a completed flip.
            overlayDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        overlayDialog.dismiss();
                    }
                    return true;
                }
            });
    }
}
