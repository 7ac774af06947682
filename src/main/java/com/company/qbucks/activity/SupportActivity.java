/*
 * Shows the user's support enquiries in a searchable list, under a toolbar with a points counter
 * and above an ad banner, with a control to write a new enquiry. Each time the activity resumes,
 * getListOfMessages posts the stored access token and user id through the application request
 * queue. It then rebuilds enquiryList from the reply and installs a fresh adapter on the
 * RecyclerView. Typing in the search field runs filter over enquiryList and hands the matches to
 * the current adapter. A tap outside a focused EditText drops its focus and hides the keyboard,
 * which in turn makes the banner visible again.
 */
package com.company.qbucks.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.adapters.EnquiryHistoryAdapter;
import com.company.qbucks.models.UserEnquiryDetails;
import com.company.qbucks.utils.Common;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends AppCompatActivity{
    private  AdView mAdView;
    /**
     * Holds every enquiry from the last successful load; filter always searches this list, never
     * the adapter's filtered contents.
     */
    private List<UserEnquiryDetails> enquiryList = new ArrayList<>();
    private List<UserEnquiryDetails> enquiryFliteredList = new ArrayList<>();
    /**
     * Replaced each time messages load, so filter always talks to the adapter currently attached
     * to recyclerView.
     */
    private EnquiryHistoryAdapter mAdapter;
    private LinearLayout writeUs;
    private RecyclerView recyclerView;
    TextView pointsText;
    Typeface mediumTypeface,regularTypeface;
    TextView titleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/exo_regular.otf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
         getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setTitle("");

        pointsText = (TextView) toolbar.findViewById(R.id.txt_points);
        // The stored points string is read only here, so a change made on another screen shows
        // only after this activity is created again.
        pointsText.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));

        titleText = (TextView) toolbar.findViewById(R.id.title);
        titleText.setText("Support");

        pointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so back from PointsActivity returns here.
                Intent intent = new Intent(SupportActivity.this,PointsActivity.class);
                startActivity(intent);

            }
        });

        ImageView image = (ImageView)toolbar.findViewById(R.id.logo);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is finished after opening the dashboard, so back from the
                // dashboard does not come back to Support.
                Intent intent = new Intent(SupportActivity.this,MainDashboardActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        recyclerView = (RecyclerView) findViewById(R.id.userEnquiryList);
        writeUs = (LinearLayout)findViewById(R.id.writeUs);
        EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
        inputSearch.setTypeface(mediumTypeface);

        // Hide the banner while the search field has focus
        inputSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mAdView.setVisibility(View.INVISIBLE);
                }else {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after each edit with the whole current text, so the list is refiltered on
                // every keystroke or deletion.
                filter(editable.toString());
            }
        });

        writeUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new enquiry appears on return because onResume reloads the message list.
                Intent intent = new Intent(SupportActivity.this, QueryActivity.class);
                startActivity(intent);
            }
        });

        ImageView imageClose = (ImageView)toolbar.findViewById(R.id.imgToolbarBack);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter starts over the still-empty enquiryList; rows appear only once
        // getListOfMessages is called from onResume.
        mAdapter = new EnquiryHistoryAdapter(enquiryList,this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture is checked, so dragging does not repeatedly clear
        // focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);


                // Raw coordinates are screen-based like getGlobalVisibleRect, so the two compare
                // directly; for a field spanning y 200–260, a tap at y 500 clears focus and hides
                // the keyboard.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tapped view still gets its click even after the
        // keyboard closes.
        return super.dispatchTouchEvent( event );
    }

    /**
     * Matching is a case-insensitive substring test on message, subject and date; the query "ord"
     * keeps an entry with subject "Order issue". An empty query is contained in every string, so
     * clearing the field restores the full list. Each entry's message, subject and date must be
     * non-null.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<UserEnquiryDetails> filterdNames = new ArrayList<>();

        //looping through existing elements
        for (UserEnquiryDetails s : enquiryList) {
            //if the existing elements contains the search input
            if (s.getFirstMessage().toString().toLowerCase().contains(text.toLowerCase())
                    || s.getSubject().toString().toLowerCase().contains(text.toLowerCase())
                    || s.getDate().toString().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(s);

            }
        }

        //calling a method of the adapter class and passing the filtered list
        mAdapter.filterList(filterdNames);

    }



    /**
     * Fills enquiryList with three fixed entries and tells the adapter its data changed.
     */
    private void prepareMovieData() {
        UserEnquiryDetails userobj = new UserEnquiryDetails("13th March", "Action & Adventure", "2015");
        enquiryList.add(userobj);

        userobj = new UserEnquiryDetails("14th March", "Animation, Kids & Family", "2015");
        enquiryList.add(userobj);

        userobj = new UserEnquiryDetails("16th July", "Action", "2015");
        enquiryList.add(userobj);


        mAdapter.notifyDataSetChanged();
    }

    private void getListOfMessages(){

        // Without a connection no request is sent and only the offline alert is shown.
        if (Common.isNetworkAvailable(this)) {


            JSONObject reqJson = new JSONObject();
            try {
                // Missing preferences are sent as empty strings rather than omitted.
                reqJson.put("accessToken",Common.getStringPref(this,"accessToken",""));
                reqJson.put("userId", Common.getStringPref(this, "userId", ""));
                reqJson.put("index", "1");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            System.out.println("send details");

            // Shown before the request is queued; both the success and the error listener stop it.
            Common.displayProgress(this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://api.example:8080/app-dev/user/getMessages", reqJson,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Common.stopProgressDialog();

                            JSONArray arrayResponseData;
                            System.out.println("after response:::: " + response);
                            try {
                                // statusCode arrives as a string: "200" loads the list, "405" logs
                                // the user out, and any other value shows the server's
                                // statusMessage.
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                        arrayResponseData = response.getJSONArray("messagesList");
                                        // The old entries are dropped before parsing. When
                                        // messagesList is empty, no new adapter is attached and
                                        // notifyDataSetChanged is not called.
                                        enquiryList.clear();
                                        if (arrayResponseData.length() > 0) {
                                            for (int i = 0; i < arrayResponseData.length(); i++) {

                                                UserEnquiryDetails item = new UserEnquiryDetails();
                                                // A missing key in any entry throws JSONException,
                                                // which ends parsing at that entry and leaves the
                                                // entries read so far in enquiryList.
                                                JSONObject jsonObject = arrayResponseData.getJSONObject(i);

                                                item.setSubject(jsonObject.getString("message_title"));
                                                item.setFirstMessage(jsonObject.getString("message"));
                                                // The creation date arrives as a millisecond count
                                                // in string form and is stored already formatted,
                                                // which is the text filter searches.
                                                item.setDate(convertMillisToDate(jsonObject.getString("message_created_date").toString()));
                                                item.setEnquiryId(jsonObject.getString("messageId"));
                                                item.setReadStatus(jsonObject.getString("userMessageReadStatus"));
                                                enquiryList.add(item);

                                            }
                                            // A new adapter over the refilled list replaces the
                                            // old one; any text already in the search field is not
                                            // reapplied.
                                            mAdapter = new EnquiryHistoryAdapter(enquiryList,SupportActivity.this);
                                            recyclerView.setAdapter(mAdapter);

                                        }



                                }else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                        Common.doLogout(SupportActivity.this);

                                }else {
                                    Common.displayAlertDialog(SupportActivity.this, response.getString("statusMessage"));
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
                    // Any Volley failure, network or HTTP, gets the same offline toast.
                    Toast.makeText(SupportActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();

                }
            });

            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(SupportActivity.this, getString(R.string.offline));
        }
    }

    /**
     * string_date must be a decimal count of milliseconds since the epoch; Long.parseLong throws
     * NumberFormatException otherwise. The visible text comes from Common.getFormattedDate.
     */
    private String convertMillisToDate(String string_date)
    {
        long millis = Long.parseLong(string_date);
        java.util.Date date = new java.util.Date(millis);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yy");
        String dateString = Common.getFormattedDate(date);
        return dateString;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not just in onCreate, refreshes the list after returning from
        // QueryActivity or PointsActivity.
        getListOfMessages();


    }

}
