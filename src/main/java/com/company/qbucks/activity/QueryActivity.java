/*
 * Lets the user send a support message made of a subject and a description to the rewards server.
 * onCreate sets up the toolbar and fonts, then wires the submit button. The button checks both
 * fields and calls submitQueryToServer, which builds a JSON body from the stored session values
 * and queues a POST through MyApplication. The response handler branches on the returned
 * statusCode: on success it shows this class's own dialog, which closes the screen once dismissed;
 * on "405" it logs out; otherwise it shows the shared alert and leaves the form open.
 */
package com.company.qbucks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.utils.Common;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivity extends AppCompatActivity {
    EditText subjectInput, descriptionInput;
    Button submitButton;
    TextView pointsView;
    /**
     * Both typefaces are loaded once in onCreate from the app assets, but only the medium one is
     * applied to views in this class.
     */
    Typeface mediumTypeface, regularTypeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        mediumTypeface = Typeface.createFromAsset(getResources().getAssets(),
                "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(getResources().getAssets(),
                "fonts/exo_regular.otf");
        AppEventsLogger.newLogger(this).logEvent("QueryActvity");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_points);
        setSupportActionBar(toolbar);
        // The default action bar title is hidden so that only the custom title TextView inside the
        // toolbar shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("");
        pointsView = (TextView) toolbar.findViewById(R.id.txt_points);
        // The points figure comes from the stored "points" preference (default "0") passed through
        // Common's formatter. It is read only when the screen is created.
        pointsView.setText(Common.humanReadableByteCount(Common.getStringPref(this, "points", "0")));
        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QueryActivity.this, PointsActivity.class);
                startActivity(intent);

            }
        });
        TextView txtTitle = (TextView)toolbar.findViewById(R.id.title);
        txtTitle.setText("Support");
        txtTitle.setTypeface(mediumTypeface);
        descriptionInput = (EditText) findViewById(R.id.editDescription);
        descriptionInput.setTypeface(mediumTypeface);
        subjectInput = (EditText) findViewById(R.id.editSubject);
        subjectInput.setTypeface(mediumTypeface);
        submitButton = (Button) findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject is checked before the description. If both are empty, only the
                // subject gets an error; the description is checked once a subject exists. For
                // example, subject "Help" with an empty description puts the error on the
                // description.
                if (subjectInput.getText().toString() != null && !subjectInput.getText().toString().equalsIgnoreCase("")) {
                    if (descriptionInput.getText().toString() != null && !descriptionInput.getText().toString().equalsIgnoreCase("")) {
                        // The text is sent untrimmed, so a field holding only spaces passes the
                        // check.
                        submitQueryToServer(subjectInput.getText().toString(), descriptionInput.getText().toString());
                    } else {
                        descriptionInput.setError("Please enter some text here");
                    }
                } else {
                    subjectInput.setError("Please enter some text here");
                }
            }
        });
        ((ImageView) toolbar.findViewById(R.id.imgToolbarBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void submitQueryToServer(String subject, String description) {

        if (Common.isNetworkAvailable(this)) {
            JSONObject reqJson = new JSONObject();
            try {
                // If no session has been stored, the access token and user id are sent as empty
                // strings.
                reqJson.put("accessToken", Common.getStringPref(this, "accessToken", ""));
                reqJson.put("userId", Common.getStringPref(this, "userId", ""));
                reqJson.put("message_title", subject);
                reqJson.put("message", description);
                // Every message from this screen uses category id "1".
                reqJson.put("message_category_id","1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println("send details");
            // Both the success and the error listener stop this progress dialog, so it never
            // outlives the request.
            Common.displayProgress(this);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                    Request.Method.POST, "http://rewards-api.example:8080/rewards-dev/user/createMessages",reqJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Common.stopProgressDialog();
                    System.out.println("after response:::: " + response);
                    try {
                        // statusCode is compared as a string, ignoring case. If the key is
                        // missing, getString throws, the catch only prints the trace, and the user
                        // sees no dialog.
                        if (response.getString("statusCode").equalsIgnoreCase("200")) {
                            System.out.println("Success response:::: " + response);
                            // This class's displayAlertDialog finishes the activity when
                            // dismissed. The Common version used for other codes leaves the form
                            // open so the user can retry.
                            displayAlertDialog(QueryActivity.this, response.getString("statusMessage"));
                        } else if (response.getString("statusCode").equalsIgnoreCase("405")) {
                            // A "405" status is handled by Common.doLogout instead of showing the
                            // server's message.
                            Common.doLogout(QueryActivity.this);
                        } else {
                            Common.displayAlertDialog(QueryActivity.this, response.getString("statusMessage"));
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
                    // Any Volley failure, such as a timeout or an HTTP error, shows the same
                    // offline message as a short toast, and the form keeps its text.
                    String message = QueryActivity.this.getString(R.string.offlineMsg);
                    Toast.makeText(QueryActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });

            MyApplication.getInstance().addToRequestQueue(jsonObjReq, "user statistics");
        } else {
            Common.displayAlertDialog(this, getString(R.string.offline));
        }
    }

    /**
     * Shows a title-less dialog with the server message. Both the button and a cancel (back key or
     * a touch outside) close the dialog and finish this activity.
     */
    public void displayAlertDialog(Context context, String message) {

        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.simple_single_button_alert);
        Button btnYes = (Button) dialog.findViewById(R.id.btnSubmit);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        dialog.getWindow().setDimAmount(0.7f);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                finish();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
