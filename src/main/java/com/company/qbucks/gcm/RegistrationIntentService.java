/*
 * Obtains a GCM registration token, stores it in the "Pref-Values" preferences, subscribes it to
 * every topic in TOPICS and reports it to the backend for the logged-in user. onHandleIntent
 * fetches a new token only when forced or when none is stored; otherwise it resends only if the
 * sent flag, read through Common.getBooleanPerf, is false. Every fetch resets SENT_TOKEN_TO_SERVER
 * to false, and only a Volley response with statusCode "200" sets it back to true. A local
 * REGISTRATION_COMPLETE broadcast follows every fetch attempt, whether it succeeded or failed.
 */
package com.company.qbucks.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.utils.Common;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	/**
	 * MyGcmListenerService selects its handling by index into this array (2, 3 and 5), so
	 * inserting or reordering entries changes how topic messages are routed.
	 */
	public static final String[] TOPICS = { "updates", "offers", "new_campaign", "new_rewards", "customPn", "dummyPn" };

	/**
	 * Assigned at the start of onHandleIntent and read again later by the asynchronous Volley
	 * response callback.
	 */
	SharedPreferences preferences;

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		preferences = getSharedPreferences("Pref-Values", Context.MODE_PRIVATE);
		String token = preferences.getString(QuickstartPreferences.REGISTRATION_TOKEN, "");

		// A FORCE_REGISTER extra set to true fetches a new token even when one is already stored.
		if (intent.getBooleanExtra(QuickstartPreferences.FORCE_REGISTER, false) || token.isEmpty()) {

			try {
				// Initially this call goes out to the network to retrieve the
				// token, subsequent calls
				// are local.
				InstanceID instanceID = InstanceID.getInstance(this);

				token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE,
						null);
				preferences.edit().putString(QuickstartPreferences.REGISTRATION_TOKEN, token).apply();
				// Marks the fresh token as not yet reported until the server confirms it.
				preferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();

				// Without a logged-in user nothing is sent, and the flag stays false so a later
				// run with a userId will send it.
				if (!Common.getStringPref(this, "userId", "").isEmpty()) {

					sendRegistrationToServer(token);

				}

				// Subscribe to topic channels
				subscribeTopics(token);

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a subscription IOException, leaves the token marked as
				// not sent.
				preferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
			}

			// Notify that registration has completed.
			Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
			// Sent after both success and failure, so listeners learn that the attempt ended, not
			// that it succeeded.
			LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

		} else {

			// With a stored token and no force flag, the server is contacted only if the earlier
			// report was not confirmed.
			if (!Common.getBooleanPerf(this, QuickstartPreferences.SENT_TOKEN_TO_SERVER, false)) {

				if (!Common.getStringPref(this, "userId", "").isEmpty()) {

					sendRegistrationToServer(token);

				}

			}

		}
	}

	/**
	 * Sends the stored GCM registration token of the logged-in user to the
	 * app's server.
	 * 
	 * @param token
	 *            The new token.
	 */
	private void sendRegistrationToServer(String token) {

		// Without a network nothing is queued and the sent flag keeps its current value.
		if (Common.isNetworkAvailable(RegistrationIntentService.this)) {

			JSONObject reqJson = new JSONObject();

			try {
				reqJson.put("accessToken", Common.getStringPref(RegistrationIntentService.this, "accessToken", ""));
				reqJson.put("userId", Common.getStringPref(RegistrationIntentService.this, "userId", ""));
				reqJson.put("deviceType", "0");
				// The device token is read from the stored preference under the
				// "gcmRegistrationToken" key, not taken from the token argument.
				reqJson.put("deviceToken", Common.getStringPref(RegistrationIntentService.this, "gcmRegistrationToken", ""));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.POST,
					"http://rewards.example:8080/rewards-dev/user/updateUser", reqJson,

					new Response.Listener<JSONObject>() {

						@Override

						public void onResponse(JSONObject response) {

							System.out.println("after response:::: device token update" + response);

							try {

								// The status is compared as text; a missing statusCode throws a
								// JSONException, which is caught, and the flag stays false.
								if (response.getString("statusCode").equalsIgnoreCase("200")) {

									preferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();

								}

							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							// Failures are only printed, so the flag stays false and the next run
							// without a new token tries again.
							System.out.println("error" + error);

						}

					});

			// Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(jsonObjReq, "update token");

		}
	}

	/**
	 * Subscribe to any GCM topics of interest, as defined by the TOPICS
	 * constant.
	 * 
	 * @param token
	 *            GCM token
	 * @throws IOException
	 *             if unable to reach the GCM PubSub service
	 */
	private void subscribeTopics(String token) throws IOException {
		// Subscribes the token to "/topics/" plus each TOPICS entry in order; an IOException from
		// one subscription stops the rest and propagates to the caller.
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

	/**
	 * Returns true only when Google Play services reports SUCCESS on this device.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}
}
