package com.belbelix.sdk.network.parsers;

import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The URLs an ad's answer names to call when the ad is seen and when it is clicked.
 */
public class Callbacks {

    @NonNull
    public final List<String> impressionUrls;
    @NonNull
    public final List<String> clickUrls;

    public Callbacks(@NonNull JSONObject ad) {
        impressionUrls = urls(ad.optJSONArray("impressionUrls"));
        clickUrls = urls(ad.optJSONArray("clickUrls"));
    }

    @NonNull
    private static List<String> urls(JSONArray array) {
        final List<String> urls = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }
}
