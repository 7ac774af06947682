/*
 * Runs a timed scratch card. The server reports whether a card is available and how many points it
 * holds, and the user scratches it in WScratchView. Lifting the finger with more than half
 * scratched reports the redemption. getHourlyCards either sets up a fresh card or shows a
 * countdown whose end fetches again; userScratchedUpdatingStatus adds the pending points to the
 * stored balance and then fetches again. pendingPoints carries the card's value from the first
 * request to the second, and mPercentage carries scratch progress from onScratch to onDetach.
 */
package com.company.qbucks.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.MyViews.WScratchView;
import com.company.qbucks.R;
import com.company.qbucks.utils.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class ScratchViewActivity extends AppCompatActivity {

    private WScratchView scratchView;
    private TextView pointsGot;
    /**
     * Last progress value reported by the scratch callback; read when the finger lifts.
     */
    private float mPercentage;
    private TextView nextScratchCardTimerText;
    TextView pointsView, titleView;
    /**
     * Points of the card currently offered; zero until a card is loaded and reset to zero after a
     * successful redeem.
     */
    int pendingPoints = 0;
    /**
     * Kept so onDestroy can cancel it; each call to countDownForNextScratchCard replaces the
     * reference.
     */
    private CountDownTimer cTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_view);
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onFinish from firing after the activity is destroyed, which would
        // otherwise send another getHourlyCards request.
        if (cTimer != null) {
            cTimer.cancel();
            cTimer = null;
        }
        super.onDestroy();
    }

    private void init() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        getSupportActionBar().
                setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");

        pointsView = (TextView) toolbar.findViewById(R.id.txt_points);
        pointsView.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScratchViewActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText("Daily CheckIns");
        nextScratchCardTimerText = (TextView) findViewById(R.id.time);
        ImageView imgToolbarBack = (ImageView) toolbar.findViewById(R.id.imgToolbarBack);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();


            }
        });

        pointsGot = (TextView) findViewById(R.id.text);
        scratchView = (WScratchView) findViewById(R.id.scratch_view);
        // The decoded bitmap is the cover layer the user scratches away.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.purplesqaure);
        scratchView.setScratchBitmap(bitmap);


        scratchView.setOnScratchCallback(new WScratchView.OnScratchCallback() {
            @Override
            public void onScratch(float percentage) {
                updatePercentage(percentage);
            }

            @Override
            public void onDetach(boolean fingerDetach) {
                // Lifting the finger past 50 percent reveals the whole card and redeems it; at or
                // below 50 nothing happens and scratching can continue. For example, 62.5 redeems
                // and 50.0 does not.
                if (mPercentage > 50) {
                    scratchView.setScratchAll(true);
                    updatePercentage(100);
                    // Sends the card type "hourly"; the points credited on success are the
                    // pendingPoints set by getHourlyCards.
                    userScratchedUpdatingStatus("hourly");
                }
            }
        });


        // Progress starts at zero before the first card request arrives.
        updatePercentage(0);
        getHourlyCards();
    }

    /**
     * The reset button covers the card again and zeroes progress without contacting the server.
     */
    public void onClickHandler(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.reset_button:
                scratchView.resetView();
                scratchView.setScratchAll(false);
                updatePercentage(0);
                break;


        }
    }

    /**
     * Stores the value that onDetach compares against 50.
     */
    protected final void updatePercentage(float percentage) {
        mPercentage = percentage;
        String temp = String.format("%.2f", percentage) + " %";
    }

    /**
     * Asks the server for the user's card state, showing a progress dialog until a listener stops
     * it. Without a network only the offline alert appears.
     */
    private void getHourlyCards() {
        final JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(this, "userId", ""));

        } catch (Exception e) {
        }
        if (Common.isNetworkAvailable(this)) {
            System.out.println("rewards details");
            String url = "http://api.example:8080/app-dev/user/getHourlyCards";
            Common.displayProgress(this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.POST, url,
                    reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after getHourlyCards response::::" + response);
                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    // hourlyStatus false means a card is available. It becomes
                                    // scratchable, is covered again, shows its points and keeps
                                    // them in pendingPoints. A non-numeric points string throws
                                    // NumberFormatException, which this JSONException handler does
                                    // not catch.
                                    if(!response.getBoolean("hourlyStatus")) {
                                        scratchView.setScratchable(true);

                                        scratchView.resetView();
                                        scratchView.setScratchAll(false);
                                        pointsGot.setText("Congrats ! You have won "+response.getString("points")+" points.");
                                        pendingPoints = Integer.parseInt(response.getString("points"));

                                    } else {
                                        // Otherwise the card is shown fully revealed and locked,
                                        // and nextResponse is passed on as the minutes until the
                                        // next card.
                                        nextScratchCardTimerText.setVisibility(View.VISIBLE);
                                        countDownForNextScratchCard(response.getInt("nextResponse"),nextScratchCardTimerText);
                                        scratchView.setScratchAll(true);
                                        scratchView.setScratchable(false);
                                        pointsGot.setText("You Have already scratched this card");


                                    }
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    // 405 ends the session; any other code shows the server's
                                    // statusMessage.
                                    Common.doLogout(ScratchViewActivity.this);
                                } else {
                                    Common.displayAlertDialog(ScratchViewActivity.this, response.getString("statusMessage"));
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
                    Toast.makeText(ScratchViewActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });


            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Reports that the card was scratched, without showing a progress dialog. Without a network
     * only the offline alert appears and no points are added.
     */
    private void userScratchedUpdatingStatus(String cardType) {
        final JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(this, "userId", ""));
            reqJson.put("cardType", cardType);

        } catch (Exception e) {
        }
        if (Common.isNetworkAvailable(this)) {
            System.out.println("rewards details");
            String url = "http://api.example:8080/app-dev/user/redeemHourlyCards";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.POST, url,
                    reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("after getHourlyCards response::::" + response);
                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    // The stored balance is parsed as a float and rounded before
                                    // the card's points are added. For example, "120.6" with
                                    // pendingPoints 10 gives 121 + 10 = "131". A non-numeric
                                    // stored value throws NumberFormatException.
                                    String userPoints = String.valueOf(Math.round(Float.parseFloat(Common.getStringPref(ScratchViewActivity.this, "points", "0"))) + pendingPoints);
                                    Common.savePref(ScratchViewActivity.this, "points", userPoints);
                                    pointsView.setText(Common.humanReadableByteCount(userPoints));
                                    // pendingPoints is cleared before fetching again so these
                                    // points are not carried into a later redeem; the new fetch
                                    // sets the card state shown next.
                                    pendingPoints = 0;
                                    getHourlyCards();
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(ScratchViewActivity.this);
                                } else {
                                    Common.displayAlertDialog(ScratchViewActivity.this, response.getString("statusMessage"));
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
                    Toast.makeText(ScratchViewActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });


            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * mins is converted to seconds, and the timer runs one extra second. For example, mins = 2
     * gives 120 s and a 121000 ms timer, so the first tick shows about 02:01, and the ticks come
     * every 1000 ms. At the end the timer text is hidden and the card state is fetched again.
     */
    public void countDownForNextScratchCard(int mins,final TextView tv) {
        int Sec = mins*60;
        long interval = 1000;
        cTimer = new CountDownTimer(Sec * 1000 + 1000, interval) {
            public void onTick(long millisUntilFinished) {

                // Remaining milliseconds are floored to whole seconds and split into minutes and
                // seconds; for example, 95400 ms gives 95 s, shown as 01:35.
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                tv.setText("Next scratch card will available after \n " + String.format("%02d", minutes)
                        + ":" + String.format("%02d", seconds));
                tv.setTextSize(30);
            }

            public void onFinish() {
                tv.setVisibility(View.GONE);
                getHourlyCards();
            }
        };
        cTimer.start();

    }


}
