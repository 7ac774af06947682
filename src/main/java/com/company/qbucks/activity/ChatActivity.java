/*
 * Reads messageId and subject from the intent, fills the toolbar and POSTs a request for the
 * thread through the app's Volley queue when created. Sending a reply POSTs the same credentials
 * plus the subject and text to a second endpoint. Both requests go through call(), whose success
 * handler replaces the whole in-memory list with the server's messagesList, refreshes the adapter
 * and scrolls to the last item. A 405 status logs the user out, and any other status shows the
 * server's statusMessage.
 */
package com.company.qbucks.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.adapters.ChatHistoryAdapter;
import com.company.qbucks.models.ChatMessage;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One support enquiry (extras messageId, subject): its messages, the user's on the right, and a
 * box to reply in.
 */
public class ChatActivity extends AppCompatActivity {

    private String messageId, subject;
    /**
     * Cleared and refilled in place on each response and never reassigned; this same object is
     * handed to the adapter.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private RecyclerView chatList;
    private EditText editMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        AppEventsLogger.newLogger(this).logEvent("ChatActivity");
        messageId = getIntent().getStringExtra("messageId");
        subject = getIntent().getStringExtra("subject");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.title)).setText(subject);
        ((TextView) toolbar.findViewById(R.id.txt_points)).setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        toolbar.findViewById(R.id.imgToolbarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chatList = (RecyclerView) findViewById(R.id.chatList);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.setAdapter(new ChatHistoryAdapter(messages, this));
        editMessage = (EditText) findViewById(R.id.editMessage);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text that comes out empty is ignored, so blank or whitespace-only
                // replies send nothing.
                String message = editMessage.getText().toString().trim();
                if (!message.isEmpty()) {
                    sendMessage(message);
                }
            }
        });
        // The thread loads once on open; after that it changes only through the response to a sent
        // reply.
        getMessages();
    }

    /**
     * Builds the fields both calls share; accessToken and userId fall back to an empty string when
     * nothing is stored.
     */
    private JSONObject request() {
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
            reqJson.put("userId", Common.getStringPref(this, "userId", ""));
            reqJson.put("messageId", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqJson;
    }

    private void getMessages() {
        // When offline, only an alert is shown; no progress dialog or request starts.
        if (!Common.isNetworkAvailable(this)) {
            Common.displayAlertDialog(this, getString(R.string.offline));
            return;
        }
        call("http://api.example:8080/app-dev/user/getMessages", request());
    }

    private void sendMessage(String message) {
        // Starts from the shared fields, then adds the subject as the title, the text and a fixed
        // category id of "1".
        JSONObject reqJson = request();
        try {
            reqJson.put("message_title", subject);
            reqJson.put("message", message);
            reqJson.put("message_category_id", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!Common.isNetworkAvailable(this)) {
            Common.displayAlertDialog(this, getString(R.string.offline));
            return;
        }
        // The box is cleared only once the request is about to go out, so when offline the typed
        // text stays for another try.
        editMessage.setText("");
        call("http://rewards-api.example:8080/rewards-dev/user/createMessages", reqJson);
    }

    /**
     * Both operations answer with the whole thread in messagesList, oldest first.
     */
    private void call(String url, JSONObject reqJson) {
        // Both listeners stop this progress dialog, so it closes once per request whatever the
        // outcome.
        Common.displayProgress(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, reqJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Common.stopProgressDialog();
                System.out.println("after response:::: chat" + response);
                try {
                    // statusCode is compared as a string, ignoring case. A missing key throws
                    // JSONException, which is only printed; the dialog is already stopped by then.
                    if (response.getString("statusCode").equalsIgnoreCase("200")) {
                        JSONArray list = response.getJSONArray("messagesList");
                        // Replacing rather than appending means the list ends up exactly as the
                        // server sent it; e.g. three items arriving after two local ones leave
                        // three.
                        messages.clear();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            // A messageFrom of "user", in any case, marks the message as the
                            // user's own; any other sender counts as the other side.
                            messages.add(new ChatMessage(item.getString("message"), item.getLong("message_created_date"),
                                    item.getString("messageFrom").equalsIgnoreCase("user")));
                        }
                        chatList.getAdapter().notifyDataSetChanged();
                        // The last position holds the newest message, since the server sends the
                        // thread oldest first.
                        chatList.scrollToPosition(messages.size() - 1);
                    } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                        Common.doLogout(ChatActivity.this);
                    } else {
                        Common.displayAlertDialog(ChatActivity.this, response.getString("statusMessage"));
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
                // Every transport or HTTP error gets the same offline toast, whatever its cause.
                Toast.makeText(ChatActivity.this, getString(R.string.offlineMsg), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
    }
}
