/*
 * Sends one handshake for an ad unit, naming the ad type by its enum name and the adapters as a
 * JSON array. It stores the answer's positioning and optional pool settings in a single
 * setSettings call. The "positioning" object and its "positions" array are required: if either is
 * missing, or a position is not an integer, the whole call fails as an IOException and nothing is
 * stored. "adPool" and its parts are optional, and absent values are passed on as null rather than
 * as defaults. execute blocks on the network call.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.InFeedAdPoolSettings;
import com.belbelix.sdk.base.InFeedCapacity;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.nativead.StreamAdPositioning;
import com.belbelix.sdk.network.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * The handshake for an ad unit: tells the ad server the ad type and the mediation adapters at
 * hand, and keeps the ad rows and the pool settings it answers in the ad unit's storage.
 */
public class HandshakeCall {

    @NonNull
    private final String adUnitId;
    @NonNull
    private final List<String> adapters;
    @NonNull
    private final AdType adType;
    @NonNull
    private final AdUnitStorage storage;
    @NonNull
    private final HttpClient httpClient;

    public HandshakeCall(@NonNull String adUnitId, @NonNull List<String> adapters, @NonNull AdType adType,
                         @NonNull AdUnitStorage storage, @NonNull HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.adapters = adapters;
        this.adType = adType;
        this.storage = storage;
        this.httpClient = httpClient;
    }

    public void execute(@NonNull Context context) throws IOException {
        try {
            final JSONObject answer = httpClient.post(context, "handshake", new JSONObject()
                    .put("adUnitId", adUnitId)
                    .put("adType", adType.name())
                    .put("adapters", new JSONArray(adapters)));
            final JSONObject positioning = answer.getJSONObject("positioning");
            // For example, {"positions":[2,7]} becomes the array {2, 7}; an empty array gives no
            // fixed positions.
            final JSONArray fixed = positioning.getJSONArray("positions");
            final int[] positions = new int[fixed.length()];
            for (int i = 0; i < positions.length; i++) {
                positions[i] = fixed.getInt(i);
            }
            final JSONObject pool = answer.optJSONObject("adPool");
            // optInt answers 0 when "repeatInterval" is missing, so {"positions":[2]} alone gives
            // interval 0.
            storage.setSettings(new StreamAdPositioning(positions, positioning.optInt("repeatInterval")),
                    pool == null ? null : new InFeedAdPoolSettings(
                            pool.has("ttlMillis") ? pool.getLong("ttlMillis") : null, capacity(pool.optJSONObject("capacity"))));
        } catch (JSONException e) {
            throw new IOException("Bad handshake answer", e);
        }
    }

    /**
     * Null when adPool has no capacity object; otherwise each bound is null on its own, so
     * {"min":1} gives (1, null, null).
     */
    private static InFeedCapacity capacity(JSONObject capacity) throws JSONException {
        return capacity == null ? null : new InFeedCapacity(integer(capacity, "min"), integer(capacity, "max"),
                integer(capacity, "maxVideo"));
    }

    private static Integer integer(@NonNull JSONObject json, @NonNull String name) throws JSONException {
        // has() tells an absent key apart from 0; a key that is present but not a number throws
        // JSONException, which execute turns into IOException.
        return json.has(name) ? json.getInt(name) : null;
    }
}
