/*
 * Shows an accordion list of FAQs in which only one question is open at a time. onCreate first
 * fills the list from two built-in sample entries. It then either rebuilds the list from FAQ JSON
 * cached in preferences or, when no download has been recorded, fetches the list from the server,
 * caches it and rebuilds. getData turns a JSON array of id/question/answer objects, sorted with
 * the Faqlist comparator, into an insertion-ordered map from each question to a one-item answer
 * list. The toolbar shows stored points and links onward, and a banner ad is loaded.
 */
package com.company.qbucks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.adapters.ExpandableListAdapter;
import com.company.qbucks.models.Faqlist;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqsActivity extends AppCompatActivity {

    /**
     * -1 means no group has been expanded yet; otherwise it is the group the expand listener
     * collapses when another one opens.
     */
    private int lastExpandedPosition = -1;
    ExpandableListAdapter listAdapter;
    ExpandableListView faqListView;
    List<String> questions;
    LinkedHashMap<String, List<String>> faqData;
    private AdView mAdView;
    TextView pointsText, titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);
        initViews();
        Toolbar mToolbar = (Toolbar) (findViewById(R.id.toolbar_points));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        pointsText = (TextView) mToolbar.findViewById(R.id.txt_points);
        pointsText.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        pointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaqsActivity.this, PointsActivity.class);
                startActivity(intent);
            }
        });
        titleText = (TextView) mToolbar.findViewById(R.id.title);
        titleText.setText("FAQs");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("FaqsActivity");
        ImageView image = (ImageView) mToolbar.findViewById(R.id.logo);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FaqsActivity.this, MainDashboardActivity.class);
                startActivity(intent);
            }
        });
        ImageView back = (ImageView) mToolbar.findViewById(R.id.imgToolbarBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        faqListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // With group 1 open, expanding group 3 collapses group 1 and records 3; expanding
                // the already-recorded group collapses nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    faqListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        faqListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        faqListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Returning false leaves child clicks unhandled, so the list's default handling
                // applies.
                return false;
            }
        });
        // The sample entries fill the list first, so it is not empty while the download runs or if
        // it fails.
        faqData = getData(createDummyQuestion());
        questions = new ArrayList<>(faqData.keySet());
        listAdapter = new ExpandableListAdapter(this, questions, faqData);
        faqListView.setAdapter(listAdapter);
        // Once "isFaqsDownloaded" is set the server is not contacted again, and every later visit
        // uses the cached JSON.
        if (Common.getBooleanPerf(this, "isFaqsDownloaded", false)) {
            setAdapter();
        } else {
            getFaqsFromServer();
        }
    }

    private void getFaqsFromServer() {
        if (Common.isNetworkAvailable(FaqsActivity.this)) {
            final JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("accessToken", Common.getStringPref(this, "accessToken", ""));
                jsonobj.put("userId", Common.getStringPref(this, "userId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("send details");
            // The progress dialog is stopped in both the success and the error listener.
            Common.displayProgress(FaqsActivity.this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://rewards.example:8080/rewards-dev/user/getFaqs", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after response:::: after getPoints" + response);
                            try {
                                // statusCode is compared as a string: "200" caches the "faqs"
                                // array and rebuilds the list, "405" logs the user out, and any
                                // other code shows the server's statusMessage. A response missing
                                // these keys throws JSONException, which is only printed.
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    JSONArray data = response.getJSONArray("faqs");
                                    // The flag and data are saved before setAdapter because
                                    // setAdapter reads the array back from the "faqsData"
                                    // preference rather than taking it as an argument.
                                    Common.saveBooleanPref(FaqsActivity.this, "isFaqsDownloaded", true);
                                    Common.savePref(FaqsActivity.this, "faqsData", String.valueOf(data));
                                    setAdapter();
                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(FaqsActivity.this);
                                } else {
                                    Common.displayAlertDialog(FaqsActivity.this, response.getString("statusMessage"));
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
                    Toast.makeText(FaqsActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            // Without a network only the alert is shown, and the list keeps the sample entries.
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Parses the cached "faqsData" string. If it is empty or invalid JSON, or getData throws, the
     * exception is caught and the current list stays as it was. Each call builds a new adapter
     * rather than updating the existing one.
     */
    private void setAdapter() {
        try {
            JSONArray array = new JSONArray(Common.getStringPref(this, "faqsData", ""));
            faqData = getData(array);
            questions = new ArrayList<>(faqData.keySet());
            listAdapter = new ExpandableListAdapter(this, questions, faqData);
            faqListView.setAdapter(listAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        faqListView = (ExpandableListView) findViewById(R.id.expandableListView);
    }

    /**
     * Each element needs "id" (trimmed and parsed as an integer), "question" and "answer". A
     * JSONException stops the loop but keeps the entries already read; a non-numeric id throws
     * NumberFormatException to the caller. Questions are map keys, so when two entries share the
     * same text only the later one's answer remains, at the position of the first.
     */
    private LinkedHashMap<String, List<String>> getData(JSONArray jary) {
        LinkedHashMap<String, List<String>> expandableListDetail = new LinkedHashMap<>();
        List<Faqlist> faqarraylist = new ArrayList<Faqlist>();
        try {
            JSONObject ojb = null;
            for (int i = 0; i < jary.length(); i++) {
                ojb = jary.getJSONObject(i);

                Faqlist lrv = new Faqlist(Integer.parseInt(ojb.get("id").toString().trim()),
                        ojb.get("question").toString().trim(),
                        ojb.get("answer").toString().trim());

                faqarraylist.add(lrv);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Collections.sort(faqarraylist, new Faqlist());
        System.out.println("faq:::" + faqarraylist);
        String question, answer;
        for (Faqlist faqlist : faqarraylist) {
            question = faqlist.getQuestion();
            answer = faqlist.getAnswer();
            // Each question maps to a single-element list, so the expandable adapter shows the
            // answer as the group's only child row.
            List<String> technology = new ArrayList<String>();
            technology.add(answer);
            expandableListDetail.put(question, technology);
        }
        return expandableListDetail;

    }

    /**
     * Builds the two built-in entries, with ids 1 and 2, in the same shape the server array uses,
     * so getData handles both alike.
     */
    private JSONArray createDummyQuestion() {
        JSONArray array = new JSONArray();
        try {
            //first
            JSONObject sub = new JSONObject();
            sub.put("id", 1);
            sub.put("question", "How to use the app?");
            sub.put("answer", "Click on launcher icon");
            //second


            JSONObject sub2 = new JSONObject();
            sub2.put("id", 2);
            sub2.put("question", "How to use the app from server?");
            sub2.put("answer", "Click on launcher icon");


            //add question objects to array in sequence
            array.put(sub);
            array.put(sub2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home action finishes the activity, and the item is still passed to the
            // superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
