/*
 * Builds the ad request for the Loader. load() posts the command's ad unit id to the server's "ad"
 * operation and wraps the same JSON answer twice: as NativeAdData for the assets and as Callbacks
 * for the tracking URLs, both inside one ShowAdCommand. Read the result with getShowAdCommand once
 * the loader reports completion.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.GetServerAdCommand;
import com.belbelix.sdk.base.ShowAdCommand;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.Callbacks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The ad request: asks the ad server for an ad of the command's ad unit and keeps the answer as
 * a ShowAdCommand.
 */
public class GetAdLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final HttpClient httpClient;
    /**
     * Must be non-null by the time load() runs, because its adUnitId is read there.
     */
    @Nullable
    public GetServerAdCommand command;
    @Nullable
    private ShowAdCommand showAdCommand;

    public GetAdLoadable(@NonNull Context context, @NonNull HttpClient httpClient) {
        this.context = context.getApplicationContext();
        this.httpClient = httpClient;
    }

    @Override
    public void load() throws IOException {
        try {
            final JSONObject ad = httpClient.post(context, "ad", new JSONObject().put("adUnitId", command.adUnitId));
            // Set only on success; after a failure the field keeps whatever it held before, which
            // is null on a first load.
            showAdCommand = new ShowAdCommand(new NativeAdData(ad), new Callbacks(ad));
        } catch (JSONException e) {
            // JSON faults are rethrown as IOException so the Loader reports them through
            // onLoadError, the same way as network errors.
            throw new IOException("Bad ad answer", e);
        }
    }

    /**
     * The ad the server answered, once loaded.
     */
    @Nullable
    public ShowAdCommand getShowAdCommand() {
        return showAdCommand;
    }
}
