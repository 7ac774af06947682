package com.belbelix.sdk.internal.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belbelix.sdk.logger.Logger;

/**
 * Opens its URL, in the app that shows such links, when the view is clicked.
 */
public class OpenUrlClickListener implements View.OnClickListener {

    @Nullable
    private final String url;

    public OpenUrlClickListener(@Nullable String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        open(view.getContext(), url);
    }

    /**
     * Opens the URL, if any, in the app that shows such links.
     */
    public static void open(@NonNull Context context, @Nullable String url) {
        if (url == null) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.error("No app opens " + url, e);
        }
    }
}
