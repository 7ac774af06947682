/*
 * A WebView-based companion view that starts hidden (GONE) and carries a fixed resource id. Its
 * nested click handler reports each click as a click-through with the URL the handler was built
 * with.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.belbelix.sdk.vast.R;

/**
 * This view represents the Companion and extends the
 * {@link android.webkit.WebView View} class.
 */
public class CompanionView extends VastWebView {

    interface ClickThroughListener {
        void onClickThrough(@NonNull String url);
    }

    public CompanionView(@NonNull Context context) {
        super(context);

        // Give it a resource id for layout purposes.
        setId(R.id.avo_vast_companion);

        // Starts GONE, so it takes no layout space until something makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * The URL is fixed at construction, so every click reports that same URL whichever view was
     * clicked.
     */
    static class CompanionClickHandler implements OnClickListener {

        @NonNull
        private final String url;

        @NonNull
        private final ClickThroughListener listener;

        CompanionClickHandler(@NonNull String url, @NonNull ClickThroughListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClickThrough(url);
        }
    }
}
