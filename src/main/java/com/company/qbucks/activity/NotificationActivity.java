/*
 * Lists the signed-in user's notifications fetched from the server and keeps the toolbar point
 * total current. Every onResume registers the activity as an observer of the application and calls
 * getNotifications, which posts the stored access token and user id, parses
 * userNotificationMapList into UserNotifications and installs a new adapter on the RecyclerView.
 * onPause removes the observer, so point updates arrive through update only while the activity is
 * in the foreground. A server status of 405 logs the user out, and other non-200 codes show the
 * server's message; userSeenHisNotificationUpdateToServer follows the same rules for a single
 * notification id.
 */
package com.company.qbucks.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.adapters.UserNotificationAdapter;
import com.company.qbucks.models.UserNotifications;
import com.company.qbucks.utils.AppObserver;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements AppObserver {
    /**
     * Handed to the first adapter; getNotifications consults it for visibility only when a
     * response has no items, and builds its own list otherwise.
     */
    ArrayList<UserNotifications> notifications = new ArrayList<UserNotifications>();
    private TextView txtUserPoints;
    private TextView emptyView;
    Context activityContext;
    /**
     * Refers to this activity once onCreate assigns it; the network callbacks use it, and they
     * only run after that assignment.
     */
    private Context mContext;
    private WebView webView;
    private boolean isWeb = false;
    private Typeface custom_font_medium;
    private Typeface custom_font_regular;
    //CUSTOM ADAPTER
    private UserNotificationAdapter adapter;
    RecyclerView notificationList;
    private ImageView cancleImg;
    private ImageView img;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_notifications_layout);
        // Assigned first because the adapter and the network calls below rely on mContext.
        mContext = this;

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        AppEventsLogger.newLogger(this).logEvent("NotificationActivity");
        txtUserPoints = (TextView) mToolbar.findViewById(R.id.txt_points);
        // Shows the stored total for now; onResume and update refresh it later.
        txtUserPoints.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        txtUserPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });
        ImageView logo = (ImageView) mToolbar.findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo opens the dashboard and keeps this activity on the back stack.
                Intent intent = new Intent(NotificationActivity.this, MainDashboardActivity.class);
                startActivity(intent);

            }
        });
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.imgToolbarBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back opens the dashboard and finishes this screen, unlike the system
                // back button, which only pops it.
                Intent intent = new Intent(NotificationActivity.this, MainDashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView txtTitle  = (TextView) mToolbar.findViewById(R.id.title);
        txtTitle.setText("Notifications");
        txtTitle.setTypeface(custom_font_medium);
        activityContext = this;
        notificationList = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = (TextView)findViewById(R.id.empty_view);
        // The RecyclerView gets its adapter in getNotifications once a fetch returns items.
        adapter = new UserNotificationAdapter(mContext, notifications);
        // A span count of 1 lays the grid out as a single column.
        GridLayoutManager glm = new GridLayoutManager(this, 1);
        notificationList.setLayoutManager(glm);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reports a notification as seen by posting the access token, the user id and notificationId.
     * A 200 reply changes nothing, 405 logs out, and any other code shows statusMessage; a
     * transport error shows a toast, and with no connection the offline dialog appears instead of
     * sending.
     */
    public void userSeenHisNotificationUpdateToServer(String notificationId){
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(mContext, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(mContext, "userId", ""));
            reqJson.put("notificationId", notificationId);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(Common.isNetworkAvailable(mContext)){
            System.out.println("rewards details");
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://rewards-api.example:8080/qbucks-dev/user/updateNotification", reqJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("after response::::" + response);
                            try {
                                // Success needs no UI change, so the 200 branch is empty.
                                if(response.getString("statusCode").equalsIgnoreCase("200")){
                                }else if (response.getString("statusCode").equalsIgnoreCase("405")){
                                    Common.doLogout(mContext);

                                }else{
                                    Common.displayAlertDialog(mContext,response.getString("statusMessage"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("error" + error);
                    Toast.makeText(mContext, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });
            // Queued on the application's shared request queue; Volley delivers the listener
            // callbacks later on the main thread.
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "reward history");
        }
        else{
            Common.displayAlertDialog(mContext,getString(R.string.offline));

        }

    }


    /**
     * this method will ask the server and get notifications
     */

    private void getNotifications(){
        // The body carries only the stored access token and user id, both defaulting to empty
        // strings.
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(mContext, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(mContext, "userId", ""));
        }catch (Exception e){
            e.printStackTrace();
        }
        if(Common.isNetworkAvailable(mContext)){
            System.out.println("rewards details");
            // The progress dialog appears only after the network check passes; the success and
            // error listeners both stop it as their first step.
            Common.displayProgress(mContext);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://rewards-api.example:8080/qbucks-dev/user/getUserNotification", reqJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                                Common.stopProgressDialog();
                                System.out.println("after response::::" + response);
                                try {
                                    // statusCode is read as a string and compared
                                    // case-insensitively; a missing key throws JSONException and
                                    // lands in the catch below.
                                    if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                        // isNull is true both for an absent key and for an
                                        // explicit JSON null.
                                        if(!response.isNull("userNotificationMapList")){
                                            JSONArray arrayResponseData = response.getJSONArray("userNotificationMapList");
                                            if(arrayResponseData!=null&&arrayResponseData.length()>0) {
                                                ArrayList<UserNotifications> arrayList = new ArrayList<UserNotifications>();
                                                JSONObject userNotificationJsonObject;
                                                UserNotifications userNotifications;
                                                // Every element must carry all six keys; createdTime
                                                // arrives as a string and is parsed to a long, so
                                                // "42" becomes 42L.
                                                for (int i = 0; i < arrayResponseData.length(); i++) {
                                                    userNotificationJsonObject = arrayResponseData.getJSONObject(i);
                                                    userNotifications = new UserNotifications();
                                                    userNotifications.setImageUrl(userNotificationJsonObject.getString("imgUrl"));
                                                    userNotifications.setNotificationDescription(userNotificationJsonObject.getString("notificationMessage"));
                                                    userNotifications.setNotificationType(userNotificationJsonObject.getString("notificationType"));
                                                    userNotifications.setCreatedDateAndTime(Long.parseLong(userNotificationJsonObject.getString("createdTime")));
                                                    userNotifications.setNotificationId(userNotificationJsonObject.getString("notificationId"));
                                                    userNotifications.setNotificationTitle(userNotificationJsonObject.getString("notificationTitle"));
                                                    arrayList.add(userNotifications);

                                                }


                                                notificationList.setVisibility(View.VISIBLE);
                                                emptyView.setVisibility(View.GONE);
                                                // Each successful refresh replaces the previous
                                                // adapter, so repeated onResume calls do not append
                                                // duplicate rows.
                                                adapter = new UserNotificationAdapter(mContext, arrayList);
                                                notificationList.setAdapter(adapter);


                                            }else{

                                                // With no items returned, visibility follows the
                                                // field list: an empty list shows emptyView,
                                                // otherwise the list stays visible.
                                                if (notifications.isEmpty()) {
                                                    notificationList.setVisibility(View.GONE);
                                                    emptyView.setVisibility(View.VISIBLE);
                                                } else {
                                                    notificationList.setVisibility(View.VISIBLE);
                                                    emptyView.setVisibility(View.GONE);
                                                }
                                            }
                                        }else {
                                            // The same visibility rule applies when the key is
                                            // absent or null.
                                            if (notifications.isEmpty()) {
                                                notificationList.setVisibility(View.GONE);
                                                emptyView.setVisibility(View.VISIBLE);
                                            } else {
                                                notificationList.setVisibility(View.VISIBLE);
                                                emptyView.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                        else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                            Common.doLogout(mContext);

                                        } else {
                                            Common.displayAlertDialog(mContext,response.getString("statusMessage"));
                                        }
                                    } catch(JSONException e){
                                        e.printStackTrace();
                                        Toast.makeText(mContext, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                                    }

                                }

                            },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                System.out.println("error" + error);
                                Common.stopProgressDialog();
                                Toast.makeText(mContext, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                                }
                        });
        // Queued under the same tag string that the seen-update request uses.
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, "reward history");
        }
        else{
            // Without a connection no progress dialog is shown and nothing is queued.
            Common.displayAlertDialog(mContext,getString(R.string.offline));

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // No break follows, so after finish the item still goes to the superclass handler.
            case android.R.id.home: // Handle the case when the home button is pressed
                finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the total each time the screen returns, because it may have changed while
        // another screen was showing.
        txtUserPoints.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        // Added here and removed in onPause so that update fires only while the activity is
        // visible; the two calls must stay paired.
        MyApplication.getInstance().addObserver(this);
        // Fetches again on every resume, including the first one after onCreate.
        getNotifications();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().deleteObserver(this);

    }

    /**
     * Observer callback in which code 1 carries the new point total as a String in arg, and other
     * codes are ignored; the view change is posted with runOnUiThread so it runs on the main
     * thread whichever thread calls update.
     */
    @Override
    public void update(int i, Object arg) {
        if (i == 1) {
            // The Thread object serves only as a Runnable: runOnUiThread calls its run method on
            // the main thread, and no new thread is started.
            runOnUiThread(new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The cast throws ClassCastException if code 1 arrives with an argument that
                    // is not a String.
                    String points = (String) arg;
                    txtUserPoints.setText(Common.humanReadableByteCount(points));

                }
            });
        }
    }


}
