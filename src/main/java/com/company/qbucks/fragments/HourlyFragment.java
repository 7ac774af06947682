/*
 * Shows the hourly check-in card and the history of earned check-ins. getHourlyCards asks the
 * server for the card state: when a card is unclaimed, the flip card is shown with its points;
 * when it is already claimed, a countdown runs until the next one. Flipping the card to its back
 * side sends a redeem request 3 seconds later. A successful redeem adds pendingPoints to the
 * stored total, broadcasts the new total, shows an interstitial ad and fetches the card state
 * again. pendingPoints and countDownTimer carry state between the fetch, the redeem and the
 * countdown.
 */
package com.company.qbucks.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.facebook.appevents.AppEventsLogger;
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

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import tourguide.tourguide.TourGuide;

public class HourlyFragment extends Fragment {


    RecyclerView recyclerView;
    Context context;
    private AdView mAdView;
    /**
     * Holds the one running countdown, so that cancelCountDown can stop it before a new one is
     * started or when the countdown ends.
     */
    CountDownTimer countDownTimer = null;

    /**
     * Backs the history grid and is shared with the adapter. A history response clears and refills
     * it.
     */
    ArrayList<CheckInData> checkInList = new ArrayList<>();
    EasyFlipView flipView = null;
    private RelativeLayout revealContainer;
    Activity activity;
    private RelativeLayout mainContainer;
    private float mPercentage;
    // points of the current card, added to the user's total once redeemed
    int pendingPoints = 0;
    InterstitialAd interstitialAd;
    private TextView pointsGot;
    TourGuide tourGuide = null;
    private TextView noCheckInText;
    /**
     * Set by setUserVisibleHint when the hint arrives while a view exists, in which case that call
     * has already fetched. onCreateView then skips its own fetch.
     */
    private boolean isViewShown = false;
    CardView cardView;
    private CheckInAdapter adapter;
    /**
     * Null until isFirstTime first reads the stored flag. After that it caches the value for this
     * fragment instance.
     */
    private Boolean firstTime = null;
    private TextView nextScratchCardTimerText;
    private TextView infoText;

    public HourlyFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the screen, logs the tab event, loads the banner ad and starts the first card fetch.
     * It also wires the flip card, sets up the two-column history grid and preloads an
     * interstitial ad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hourly, container, false);
        infoText = view.findViewById(R.id.infoText);
        cardView = view.findViewById(R.id.cardView);
        activity = getActivity();
        if(getActivity()!=null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logEvent("hourlyTab");
        }


        mAdView = (AdView)view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (!isViewShown) {
            // The request is asynchronous and its listener runs on the main thread after this
            // method returns. The views looked up below are therefore already assigned when the
            // response is handled.
            getHourlyCards();
        }

        revealContainer = (RelativeLayout) view.findViewById(R.id.revealContainer);
        flipView = (EasyFlipView) view.findViewById(R.id.easyFlipView2);
        // The card stays hidden until a response reports an unclaimed card. Each flip animation
        // lasts 1000 ms.
        flipView.setVisibility(View.GONE); flipView.setFlipDuration(1000);
        flipView.setFlipEnabled(true);
        // Any touch on the card flips it while flipping is enabled. Returning false leaves the
        // touch unconsumed.
        flipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                flipView.flipTheView();
                return false;
            }
        });
        flipView.setOnFlipListener(new EasyFlipView.OnFlipAnimationListener() {
            @Override
            public void onViewFlipCompleted(EasyFlipView flipView, EasyFlipView.FlipState newCurrentSide) {
                // Turning the card back to its front for a new card claims nothing.
                if (newCurrentSide == EasyFlipView.FlipState.FRONT_SIDE) {
                    return;
                }
                // Stops further touches from turning the card back while the redeem is pending.
                // getHourlyCards enables flipping again when the next card is available.
                flipView.setFlipEnabled(false);
                // play the default notification sound once the card is revealed
                try {
                    // Playing the sound can fail, for example when no default notification sound
                    // exists. The exception is only printed, so the redeem below still runs.
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
                    r.play();
                    }catch (Exception e){
                    e.printStackTrace();
                }

                // Waits 3000 ms so the revealed points stay on screen before the redeem. The
                // fragment may be detached by then, so the runnable checks isAdded and the
                // activity first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (!isAdded() || activity == null) {
                            return;
                        }
                        // "hourly" is sent as the cardType of the redeem request.
                        userScratchedUpdatingStatus("hourly");
                    }
                }, 3000);

            }
        });

        pointsGot = (TextView)view.findViewById(R.id.textWonPoints);
        noCheckInText = (TextView)view.findViewById(R.id.noCheckIn);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setLayoutManager(glm);

        // The adapter shares checkInList. A history response later replaces this adapter with a
        // new one over the same list.
        adapter = new CheckInAdapter(getActivity(), checkInList);

        recyclerView.setAdapter(adapter);
        context = getActivity();
        BitmapFactory.decodeResource(getResources(), R.drawable.purplesqaure);

        nextScratchCardTimerText = (TextView) view.findViewById(R.id.time);

        MobileAds.initialize(getActivity(), getString(R.string.adds_app_id));

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstial_adds));
        interstitialAd.setAdListener(new AdListener(){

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

        // Preloads the interstitial so that showInterstitial after a redeem can show it right
        // away.
        startAdd();

        return view;

    }
    /**
     * Starts a load only when the ad is neither loading nor loaded, so repeated calls never stack
     * requests.
     */
    private void startAdd()
    {
        if(!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * When no ad is ready, nothing is shown now. Instead a load is started so that a later call
     * can show one.
     */
    private void showInterstitial()
    {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else{
            startAdd();
        }
    }

    private void prepareDummyData(){
        CheckInData checkInData = new CheckInData("200 Points", "20th Jan 2018", "hourly");
        checkInList.add(checkInData);


        CheckInData checkInData1 = new CheckInData("100 Points", "19th FEB 2017","campaign");
        checkInList.add(checkInData1);


        CheckInData checkInData2 = new CheckInData("10 Points", "1st JAN 2018","hourly");
        checkInList.add(checkInData2);

        CheckInData checkInData3 = new CheckInData("10 Points", "1st JAN 2018","hourly");
        checkInList.add(checkInData3);

        adapter.notifyDataSetChanged();


    }

    /**
     * Posts the stored accessToken and userId, which default to "", to fetch the card state and
     * history. A progress dialog stays up until the response or the error arrives. Without a
     * network, only an offline alert is shown.
     */
    private void getHourlyCards() {
        JSONObject regJson = new JSONObject();
        try {
            regJson.put("accessToken", Common.getStringPref(getActivity(), "accessToken", ""));
            regJson.put("userId", Common.getStringPref(getActivity(), "userId", ""));

        } catch (Exception x) {
        }
        if (Common.isNetworkAvailable(getActivity())) {
            System.out.println("rewards details");
            Common.displayProgress(getActivity());
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://app.example:8080/app-dev/user/getHourlyCards", regJson, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    System.out.println("after getHourlyCards response::::" + response);

                    try {
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {

                            // A false hourlyStatus means the current card has not been claimed
                            // yet. A true value means it has, and the countdown branch runs.
                            if (!response.getBoolean("hourlyStatus")) {
                                noCheckInText.setVisibility(View.GONE);
                                flipView.setVisibility(View.VISIBLE);
                                flipView.setFlipEnabled(true);
                                // A card left on its back side by the previous redeem is turned to
                                // the front. The flip listener ignores FRONT_SIDE, so this flip
                                // claims nothing.
                                if (flipView.isBackSide()) {
                                    flipView.clearAnimation();
                                    flipView.flipTheView();
                                }

                                // isFirstTime runs first in this condition, so the stored flag is
                                // cleared on the first unclaimed-card response even when the
                                // visibility checks that follow fail. The guide then appears at
                                // most once per fragment instance, and only in that response.
                                if (isFirstTime()&&isAdded() && isVisible() && getUserVisibleHint() && cardView.getVisibility() == View.VISIBLE) {
                                    new GuideView.Builder(getActivity())
                                            .setTitle("Flip the view!")
                                            .setContentText("Upon clicking on the card,  It will flip and you will be able to get the points... " )
                                            .setGravity(smartdevelop.ir.eram.showcaseviewlib.GuideView.Gravity.auto)
                                            .setDismissType(smartdevelop.ir.eram.showcaseviewlib.GuideView.DismissType.anywhere)
                                            .setTargetView(cardView)
                                            .setContentTextSize(12)
                                            .setTitleTextSize(14)
                                            .build()
                                            .show();
                                }

                                pointsGot.setText("You have won " + response.getString("points") + " points.");
                                infoText.setText("You are eligible for this Checkin");
                                // Keeps the card's value until the redeem succeeds. "points" must
                                // be an integer string, for example "25" gives 25. parseInt throws
                                // NumberFormatException for anything else, and the JSONException
                                // catch does not handle that.
                                pendingPoints = Integer.parseInt(response.getString("points"));
                            }
                            else
                            {
                                flipView.setVisibility(View.GONE);
                                // Cancels any earlier timer first so that two countdowns never
                                // write to the same TextView.
                                cancelCountDown();
                                noCheckInText.setVisibility(View.VISIBLE);
                                nextScratchCardTimerText.setText("");
                                nextScratchCardTimerText.setVisibility(View.VISIBLE);

                                // nextResponse is read as whole minutes until the next card
                                // unlocks.
                                countDownForNextScratchCard(response.getInt("nextResponse"), nextScratchCardTimerText);
                                infoText.setText("Next checkin unlocks after");
                            }

                            // The history is rebuilt only when the key is present. Every entry
                            // needs points, createdTime and bonusEarnedType as strings, or a
                            // JSONException ends parsing.
                            if (response.has("hourHistor")) {
                                JSONArray arrayResponseData = response.getJSONArray("hourHistor");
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
                    // On a network or server error, the progress dialog is closed and the offline
                    // toast is shown.
                    System.out.println("error" + error);
                    Common.stopProgressDialog();

                    Toast.makeText(context, context.getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }

            });

            // Queued on the application-wide Volley queue under the tag "user statistics".
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(getActivity(), getString(R.string.offline));
        }
    }

    /**
     * Claims the current card of the given type, using the same credentials as getHourlyCards. No
     * progress dialog is shown for this request.
     */
    private void userScratchedUpdatingStatus(String cardType) {
        JSONObject regJson = new JSONObject();
        try {
            regJson.put("accessToken", Common.getStringPref(getActivity(), "accessToken", ""));
            regJson.put("userId", Common.getStringPref(getActivity(), "userId", ""));
            regJson.put("cardType", cardType);

        } catch (Exception x) {

        }
        if (Common.isNetworkAvailable(getActivity())) {
            System.out.println("rewards details");
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://app.example:8080/app-dev/user/redeemHourlyCards", regJson, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("after getHourlyCards response::::" + response);

                    try {
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {

                            // The stored "points" string is parsed as a float, rounded, and
                            // pendingPoints is added to it. For example, "120.6" with 25 pending
                            // gives 121 + 25 = 146, which is sent to observers under id 1.
                            int userPoints = Math.round(Float.parseFloat(Common.getStringPref(getActivity(), "points", "0"))) + pendingPoints;
                            MyApplication.getInstance().notifyObservers(1, String.valueOf(userPoints));
                            // Cleared so that the same card's points cannot be added a second
                            // time.
                            pendingPoints = 0;
                            showInterstitial();
                            // Fetches again so the screen switches to the claimed state and its
                            // countdown.
                            getHourlyCards();


                             }
                         else if (response.getString("statusCode").equalsIgnoreCase("405")) {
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
     * Wraps the text in a font tag so Html.fromHtml can render it in the given color.
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Runs for mins minutes plus 1000 ms, ticking every second. The first tick fires almost at
     * once, so the extra second makes it read, for mins=5, 05m 00s instead of 04m 59s. The
     * duration is computed in int, so mins above 35791 overflows.
     */
    public void countDownForNextScratchCard(int mins, final TextView tv) {
        tv.setText("");
        countDownTimer = new CountDownTimer((mins*60*1000 + 1000), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds. For example, 125400 ms gives
                // 125 s, which is 2 minutes and 5 seconds, shown as 02m 05s.
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                String timeLeftMinutesFormatted = getColoredSpanned(String.format("%02d", minutes), "#800000");
                String timeLeftSecondsFormatted = getColoredSpanned(String.format("%02d", seconds), "#000080");
                tv.setText(Html.fromHtml(timeLeftMinutesFormatted + "m " + timeLeftSecondsFormatted + "s"));
            }

            @Override
            public void onFinish() {
                // The timer can outlive the fragment, so the refetch happens only while the
                // fragment is attached.
                if (getActivity() != null && isAdded()) {
                    tv.setVisibility(View.GONE);
                    cancelCountDown();
                    getHourlyCards();
                }
            }
        }.start();

    }

    /**
     * The field is not cleared, so calling this again on a finished or cancelled timer is
     * harmless.
     */
    final void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Fetches whenever a view exists and the fragment is attached, whether the tab becomes visible
     * or hidden.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);


        if (getView() != null) {
            isViewShown = true;
            if (getActivity() != null&&isAdded()) {
                getHourlyCards();
            }
        } else {
            isViewShown = false;
        }
    }

    /**
     * Reads the "hourlyNew" preference once. If it is true, it immediately stores false with a
     * synchronous commit, so later fragment instances get false. This instance keeps returning the
     * cached value.
     */
    private boolean isFirstTime()
    {
        if (firstTime==null)
        {
            SharedPreferences mPreferences = getActivity().getSharedPreferences("hourlyNew", Context.MODE_PRIVATE);
            firstTime = mPreferences.getBoolean("hourlyNew", true);
            if (firstTime)
            {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("hourlyNew", false);
                editor.commit();
            }
        }

        return firstTime;
    }

}
