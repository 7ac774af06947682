/*
 * An image button with a transparent background and no padding that starts hidden, shows the
 * replay icon, and reports clicks to a ReplayListener through a small adapter.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;

import com.belbelix.sdk.vast.R;

/**
 * A simple image button that calls onReplayClick() when the replay button is clicked.
 */
public class ReplayButton extends AppCompatImageButton {

    interface ReplayListener {
        void onReplayClick();
    }

    public ReplayButton(@NonNull Context context) {
        super(context);

        // Hidden until a caller makes it visible; ControlPanel only adds and sizes it.
        setVisibility(View.GONE);
        setImageDrawable(context.getResources().getDrawable(R.drawable.avo_vast_ic_replay_24dp));
        // CENTER_CROP with zero padding fills whatever square size ControlPanel assigns.
        setScaleType(ScaleType.CENTER_CROP);

        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.TRANSPARENT);

        // Give it a resource id for layout purposes.
        setId(R.id.avo_vast_replay);
    }

    /**
     * A null listener removes the click listener altogether instead of installing an adapter.
     */
    public void setListener(@Nullable ReplayListener listener) {
        setOnClickListener(listener == null ? null : new ReplayClickAdapter(listener));
    }

    static class ReplayClickAdapter implements OnClickListener {

        @NonNull
        private final ReplayListener listener;

        private ReplayClickAdapter(@NonNull ReplayListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View view) {
            listener.onReplayClick();
        }
    }
}
