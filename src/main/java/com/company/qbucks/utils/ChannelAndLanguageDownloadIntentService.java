/*
 * Refreshes the app's cached channel list, language list and FAQs from the backend when a download
 * is missing or older than the timestamps the caller passes in. onHandleIntent compares each
 * timestamp extra with the server time saved after the last successful download and with a fetched
 * flag. For each stale item it clears the flag, then queues a Volley request. The response
 * callbacks fill the database or preferences, save the server's presentTime and set the flag back
 * to true. The request methods only queue work and return at once, so the results arrive later in
 * their callbacks.
 */
package com.company.qbucks.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAndLanguageDownloadIntentService extends IntentService {
    /**
     * Preference keys under which the server's presentTime from the last successful download is
     * kept; onHandleIntent compares them with the intent's timestamps.
     */
    private static final String channelsDownloadedTime = "channelsDownloadedTime";
    private static final String languagesDownloadedTime = "languagesDownloadedTime";
    private static final String faqsDownloadedTime = "faqsDownloadedTime";
    Context context;
    DatabaseHelper databaseHelper;
    /**
     * The three updated-time fields are overwritten from the intent extras on every onHandleIntent
     * call.
     */
    private long serverTime, channelsUpdatedTime, languagesUpdatedTime, faqsUpdatedTime;

    public ChannelAndLanguageDownloadIntentService() {
        super("ChannelAndLanguageDownloadIntentService");
    }

    /**
     * These stored timestamps are replaced by the intent extras once onHandleIntent runs.
     */
    public ChannelAndLanguageDownloadIntentService(long channelSDownloadedTime, long languagesDownloadedTime, long faqsDownloadedTime) {
        super("ChannelAndLanguageDownloadIntentService");
        channelsUpdatedTime = channelSDownloadedTime;
        languagesUpdatedTime = languagesDownloadedTime;
        faqsUpdatedTime = faqsDownloadedTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The helper is fetched here so it exists before any onHandleIntent call deletes or
        // inserts records.
        databaseHelper = DatabaseHelper.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // A missing extra reads as 0, and the stored time also defaults to 0, so 0 > 0 is false
        // and only a cleared fetched flag then triggers a download.
        channelsUpdatedTime = workIntent.getLongExtra("channelsUpdatedTime", 0);
        languagesUpdatedTime = workIntent.getLongExtra("languagesUpdatedTime", 0);
        faqsUpdatedTime = workIntent.getLongExtra("faqsUpdatedTime", 0);
        // An intent carrying the "update" extra skips all three refresh checks.
        if (workIntent.hasExtra("update") == false) {
            // Example: stored channelsDownloadedTime 1000 and extra 1500 gives 1500 > 1000, so
            // channels are fetched again even though the flag is true.
            if (!Common.getBooleanPerf(this, "isChannelsFetched", false) || channelsUpdatedTime > Common.getLongPref(this, channelsDownloadedTime, 0)) {
                // The flag becomes true again only in a 200 response handler, so a failed or
                // interrupted fetch leaves it false and the next run retries.
                Common.saveBooleanPref(this, "isChannelsFetched", false);
                // The table is emptied before the request is queued, so it stays empty until the
                // response is processed.
                databaseHelper.deleteRecords("Channel");
                getChannels();
            }
            if (!Common.getBooleanPerf(this, "isLanguagesFetched", false) || languagesUpdatedTime > Common.getLongPref(this, languagesDownloadedTime, 0)) {
                Common.saveBooleanPref(this, "isLanguagesFetched", false);
                databaseHelper.deleteRecords("Language");
                getLanguages();
            }
            if (!Common.getBooleanPerf(this, "isFaqsDownloaded", false) || faqsUpdatedTime > Common.getLongPref(this, faqsDownloadedTime, 0)) {
                // FAQs are not deleted here because they live in a preference that the success
                // handler overwrites.
                Common.saveBooleanPref(this, "isFaqsDownloaded", false);
                getFaqsFromServer();
            }
        }
    }

    /**
     * Posts the user's credentials, splits the reply by mediaId and inserts every channel name
     * with a category label.
     */
    private void getChannels() {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(this, "userId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Credentials missing from preferences are sent as empty strings.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://backend.example:8080/service-dev/user/getChannels", reqJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Common.stopProgressDialog();
                        System.out.println("after response:::: after getChannels" + response);
                        try {
                            if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                // presentTime is saved as soon as the status is 200, before the
                                // channel lists are parsed.
                                Common.saveLongPref(ChannelAndLanguageDownloadIntentService.this, channelsDownloadedTime, response.getLong("presentTime"));
                                JSONArray channelsNewMapList = response.getJSONArray("channelsNewMapList");
                                // An empty map list inserts nothing but still marks channels as
                                // fetched below.
                                if (channelsNewMapList.length() > 0) {
                                    JSONArray tvchannelList = new JSONArray();
                                    JSONArray radiochannelList = new JSONArray();
                                    JSONArray eventschannelList = new JSONArray();
                                    JSONArray onmovechannelList = new JSONArray();
                                    // mediaId: 0 = TV, 1 = events, 2 = radio, 3 = on the move
                                    for (int i = 0; i < channelsNewMapList.length(); i++) {
                                        // If two entries share a mediaId, the later entry's
                                        // channelList replaces the earlier one; entries with any
                                        // other mediaId are skipped.
                                        JSONObject json = (JSONObject) channelsNewMapList.getJSONObject(i);
                                        if (json.getString("mediaId").equalsIgnoreCase("0")) {
                                            tvchannelList = json.getJSONArray("channelList");
                                        } else if (json.getString("mediaId").equalsIgnoreCase("1")) {
                                            eventschannelList = json.getJSONArray("channelList");
                                        } else if (json.getString("mediaId").equalsIgnoreCase("2")) {
                                            radiochannelList = json.getJSONArray("channelList");
                                        } else if (json.getString("mediaId").equalsIgnoreCase("3")) {
                                            onmovechannelList = json.getJSONArray("channelList");
                                        }
                                    }
                                    // Each list is written with its own category label, in the
                                    // order TV, EVENTS, RADIO, ONMOVE.
                                    if (tvchannelList.length() > 0) {

                                        for (int i = 0; i < tvchannelList.length(); i++) {
                                            JSONObject json = (JSONObject) tvchannelList.getJSONObject(i);
                                            databaseHelper.insertChannel(json.getString("channelName"), "TV");
                                        }
                                    }
                                    if (eventschannelList.length() > 0) {

                                        for (int i = 0; i < eventschannelList.length(); i++) {
                                            JSONObject json = (JSONObject) eventschannelList.getJSONObject(i);
                                            databaseHelper.insertChannel(json.getString("channelName"), "EVENTS");
                                        }
                                    }
                                    if (radiochannelList.length() > 0) {

                                        for (int i = 0; i < radiochannelList.length(); i++) {
                                            JSONObject json = (JSONObject) radiochannelList.getJSONObject(i);
                                            databaseHelper.insertChannel(json.getString("channelName"), "RADIO");
                                        }
                                    }
                                    if (onmovechannelList.length() > 0) {

                                        for (int i = 0; i < onmovechannelList.length(); i++) {
                                            JSONObject json = (JSONObject) onmovechannelList.getJSONObject(i);
                                            databaseHelper.insertChannel(json.getString("channelName"), "ONMOVE");
                                        }
                                    }
                                }
                                // This point is not reached if a JSONException interrupts parsing,
                                // so the flag stays false and the next run deletes and refetches
                                // the table.
                                Common.saveBooleanPref(ChannelAndLanguageDownloadIntentService.this, "isChannelsFetched", true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error" + error);
                Common.stopProgressDialog();
            }
        }

        )

        {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.LOW;
            }
        };
        // Queuing returns immediately; onHandleIntent does not wait for the response.
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, "get channels");

    }

    /**
     * Follows the same flow as getChannels but inserts each entry's "language" value into a single
     * list.
     */
    private void getLanguages() {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(this, "userId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "http://backend.example:8080/service-dev/user/getLanguages", reqJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Common.stopProgressDialog();
                        System.out.println("after response:::: after getLanguages" + response);
                        try {
                            // Any status other than 200 leaves the flag false, so the languages
                            // are downloaded again on the next run.
                            if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                Common.saveLongPref(ChannelAndLanguageDownloadIntentService.this, languagesDownloadedTime, response.getLong("presentTime"));
                                JSONArray languagesArray = response.getJSONArray("languages");
                                if (languagesArray.length() > 0) {
                                    for (int i = 0; i < languagesArray.length(); i++) {
                                        JSONObject json = (JSONObject) languagesArray.getJSONObject(i);
                                        // The table was emptied in onHandleIntent, so these
                                        // inserts rebuild it from scratch.
                                        databaseHelper.insertLanguage(json.getString("language"));
                                    }
                                }
                                Common.saveBooleanPref(ChannelAndLanguageDownloadIntentService.this, "isLanguagesFetched", true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error" + error);
                Common.stopProgressDialog();
            }
        }

        )

        {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.LOW;
            }
        };
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, "get channels");
    }

    /**
     * Skips the request entirely when no network is available, leaving the FAQ flag false for a
     * later retry.
     */
    private void getFaqsFromServer() {
        if (Common.isNetworkAvailable(this)) {
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(this, "userId", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            System.out.println("send details");
            // The request is a GET with a null body.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    "http://backend.example:8080/service-dev/user/getFaqs", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Common.stopProgressDialog();
                            System.out.println("after response:::: after getPoints" + response);
                            try {
                                if (response.getString("statusCode").equalsIgnoreCase("200")) {
                                    JSONArray data = response.getJSONArray("faqs");
                                    // The whole faqs array is stored as its JSON text under
                                    // "faqsData", so readers must parse it back into an array.
                                    Common.saveBooleanPref(ChannelAndLanguageDownloadIntentService.this, "isFaqsDownloaded", true);
                                    Common.savePref(ChannelAndLanguageDownloadIntentService.this, "faqsData", data + "");
                                    Common.saveLongPref(ChannelAndLanguageDownloadIntentService.this, faqsDownloadedTime, response.getLong("presentTime"));

                                } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                                    Common.doLogout(ChannelAndLanguageDownloadIntentService.this);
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
                    // Volley delivers the error callback on the main thread, which allows this
                    // Toast to be shown.
                    Toast.makeText(ChannelAndLanguageDownloadIntentService.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        }
    }
}
