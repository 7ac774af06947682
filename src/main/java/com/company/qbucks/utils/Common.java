/*
 * Preference helpers all read and write one private file, each write applied in the background.
 * One progress dialog is kept in a static field, so showing a new one first dismisses the old.
 * Logout empties the whole preferences file and restarts at sign-in, and getTimeFromServer calls
 * it when the server answers "405". The remaining helpers format points and dates, filter typed
 * text, and wrap a campaign adapter so native ads are mixed into its rows.
 */
package com.company.qbucks.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.belbelix.sdk.nativead.recyclerview.StreamAdRecyclerAdapter;
import com.company.qbucks.R;
import com.company.qbucks.activity.LoginActivity;
import com.company.qbucks.activity.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by every screen: the preferences (file "Pref-Values"), the progress and
 * alert dialogs, logout, the text formats for points and dates, and the native ads of the campaign
 * lists.
 */
public class Common {

    private static final String PREF_FILE = "Pref-Values";
    /**
     * formatToYesterdayOrToday parses with this pattern, so only strings in exactly this shape can
     * be relabelled; others make the parse throw.
     */
    private static final String DATE_PATTERN = "EEE hh:mm a MMM d, yyyy";

    /**
     * At most one progress dialog is held: displayProgress replaces it, and stopProgressDialog
     * dismisses it and sets this back to null.
     */
    private static ProgressDialog progressDialog;

    /**
     * Every preference helper opens this same file, so keys share one namespace and the clear in
     * doLogout removes all of them.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void savePref(Context context, String key, String value) {
        // apply() returns at once and writes to disk in the background; a read right after it in
        // the same process already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPerf(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPerf(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void saveLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void deletePref(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline; a network still connecting
        // also gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void displayProgress(Context context) {
        // Any dialog still showing is dismissed first, so repeated calls do not stack two
        // spinners.
        stopProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        // Not cancellable, so the back key does not close it; it stays until stopProgressDialog
        // runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void stopProgressDialog() {
        // dismiss can throw when the dialog's window is already gone, as after its activity
        // finished; the error is printed and the field is cleared anyway.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }

    public static void displayAlertDialog(Context context, String message) {
        simpleSingleButtonAlertDialog(context, message, null);
    }

    /**
     * A message with one button; the listener, if any, hears the button (type 0).
     */
    public static void simpleSingleButtonAlertDialog(Context context, String message, final MyAlertListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a listener the dialog closes only by its button, so back or an outside tap cannot
        // bypass the listener; without one, both close it.
        dialog.setCancelable(listener == null);
        dialog.setCanceledOnTouchOutside(listener == null);
        dialog.setContentView(R.layout.simple_single_button_alert);
        Button btnYes = (Button) dialog.findViewById(R.id.btnSubmit);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        dialog.getWindow().setDimAmount(0.7f);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.buttonClicked(0);
                }
            }
        });
        // Showing a window for an activity that is finishing can throw, so the dialog is dropped
        // here and its listener is never called.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * The session is over (statusCode "405"): forgets the user and goes back to sign-in.
     */
    public static void doLogout(Context context) {
        stopProgressDialog();
        // Removes every key in the preferences file, so any getter afterwards returns its default.
        prefs(context).edit().clear().apply();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start sign-in, and CLEAR_TASK drops the task's
        // other activities, so back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Points as a short label: "950", "12.5", "1.2K", "3.4M"; "0" when it is not a number.
     */
    public static String humanReadableByteCount(String points) {
        double value;
        try {
            // Null, blank or non-numeric text lands in the catch and gives "0".
            value = Double.parseDouble(points.trim());
        } catch (Exception e) {
            return "0";
        }
        int unit = 1000;
        if (Math.abs(value) < unit) {
            // Below 1000, whole values drop the ".0": 950.0 gives "950", while 12.5 stays "12.5".
            return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
        // exp counts the factors of 1000 that fit: for 1234567 the base-1000 log is about 2.03, so
        // exp is 2 and 1.234567 prints as "1.2M".
        int exp = (int) (Math.log(Math.abs(value)) / Math.log(unit));
        // Capped at 6, the index of the last suffix "E", so larger values grow in the number part
        // instead of running past the suffix list.
        exp = Math.min(exp, 6);
        // Locale.US keeps the decimal point a dot on every device; exp - 1 maps 1 to "K".
        return String.format(Locale.US, "%.1f%c", value / Math.pow(unit, exp), "KMGTPE".charAt(exp - 1));
    }

    public static String getDate(long milliSeconds, String dateFormat) {
        // Uses the device's default time zone and locale, so one instant can read differently on
        // different devices.
        return new SimpleDateFormat(dateFormat).format(new Date(milliSeconds));
    }

    /**
     * Takes a date made by getDate with "EEE hh:mm a MMM d, yyyy" and says "Today hh:mm a" or
     * "Yesterday hh:mm a" for those days; other days stay as they are.
     */
    public static String formatToYesterdayOrToday(String date) throws ParseException {
        Date dateTime = new SimpleDateFormat(DATE_PATTERN).parse(date);
        String time = new SimpleDateFormat("hh:mm a").format(dateTime);
        Calendar day = Calendar.getInstance();
        day.setTime(dateTime);
        Calendar today = Calendar.getInstance();
        if (isSameDay(day, today)) {
            return "Today " + time;
        }
        // Stepping back one day of the year also crosses years: on 1 January this lands on 31
        // December of the year before.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, today)) {
            return "Yesterday " + time;
        }
        return date;
    }

    /**
     * Only year and day of year are compared, so 00:05 and 23:50 of one date match.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A day as "13th March".
     */
    public static String getFormattedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String suffix = "th";
        // 11, 12 and 13 keep "th"; otherwise the last digit decides: 1, 21 and 31 take "st", 22
        // "nd", 23 "rd", 30 "th".
        if (day < 11 || day > 13) {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
            }
        }
        // MMMM is the full month name in the default locale: 2 May gives "2nd May".
        return day + suffix + " " + new SimpleDateFormat("MMMM").format(date);
    }

    /**
     * Lets only letters and spaces into a text field.
     */
    public static InputFilter[] filterAllowCharacters() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Character.isLetter accepts letters of any script; digits and punctuation are
                    // dropped.
                    if (Character.isLetter(c) || c == ' ') {
                        kept.append(c);
                    }
                }
                // Returning null accepts the input unchanged; otherwise only the kept characters
                // go in, so pasting "ab1 c" enters "ab c".
                return kept.length() == end - start ? null : kept;
            }
        }};
    }

    /**
     * Asks the server for its time; the listener gets (0, the response with "serverTime") or a
     * non-zero type on failure.
     */
    public static void getTimeFromServer(final Context context, final MyNetworkCallListener listener) {
        JSONObject reqJson = new JSONObject();
        try {
            // A missing token or user id is sent as an empty string rather than stopping the call.
            reqJson.put("accessToken", getStringPref(context, "accessToken", ""));
            reqJson.put("userId", getStringPref(context, "userId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "http://api.example:8080/app-dev/user/getServerTime", reqJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("getServerTime response" + response);
                // optString gives "" when statusCode is absent, so such replies fall to type 1;
                // only "200" reaches the listener with type 0.
                if (response.optString("statusCode").equalsIgnoreCase("200")) {
                    listener.response(0, response);
                } else if (response.optString("statusCode").equalsIgnoreCase("405")) {
                    // On "405" the listener is not called at all; the user is signed out instead.
                    doLogout(context);
                } else {
                    listener.response(1, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error" + error);
                // Errors arrive as type 2 with a VolleyError rather than a JSONObject, so the
                // listener must check the type before casting.
                listener.response(2, error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjReq, "server time");
    }

    /** A native ad row of a campaign list. */
    private static final NativeAdView.Builder CAMPAIGN_AD_VIEW = new NativeAdView.Builder() {
        @Override
        public NativeAdView createAdView(Context context, ViewGroup container) {
            // attachToRoot is false: the container only supplies layout parameters, and the caller
            // adds the returned row itself.
            NativeAdView view = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.campaign_ad_item, container, false);
            view.setIconView(R.id.adIcon);
            view.setTitleView(R.id.adTitle);
            view.setTextView(R.id.adText);
            view.setCoverImageView(R.id.adImage);
            view.setMediaContainerView(R.id.adMedia);
            view.setStarRatingView(R.id.adRating);
            view.setCallToActionView(R.id.adCallToAction);
            view.setAdChoiceIconView(R.id.adChoice);
            view.setAdAttributionView(R.id.adAttribution);
            return view;
        }
    };

    /**
     * The campaigns with the SDK's native ads of the campaigns' ad unit placed among them, the ads
     * loading; the wrapper shown before, if any, is released. Rows bind with the campaigns' own
     * positions.
     */
    public static StreamAdRecyclerAdapter withAds(Context context, RecyclerView.Adapter campaigns,
                                                  StreamNativeAdCallback callback, StreamAdRecyclerAdapter previous) {
        // Callers pass the adapter returned last time, so the old wrapper is destroyed before its
        // replacement is built.
        if (previous != null) {
            previous.destroy();
        }
        StreamAdRecyclerAdapter ads = new StreamAdRecyclerAdapter.Builder()
                .setAdapter(campaigns)
                .setAdUnitId(context.getString(R.string.campaigns_ad_unit_id))
                .setViewBuilder(CAMPAIGN_AD_VIEW)
                .setStreamNativeAdCallback(callback)
                .build(context);
        // Ads start loading before the caller has attached the returned adapter.
        ads.loadAd();
        return ads;
    }
}
