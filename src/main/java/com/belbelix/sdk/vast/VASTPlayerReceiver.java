/*
 * Turns a broadcast's "message" text into one call on the player listener. Five known messages map
 * one-to-one onto listener methods, with video_failed passing VASTPlayer.ERROR_VIDEO_PLAYBACK; any
 * other message, or none, is ignored.
 */
package com.belbelix.sdk.vast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Hands the events that VASTActivity broadcasts ("message" of VAST_PLAYER_EVENTS) to the
 * player's listener.
 */
public class VASTPlayerReceiver extends BroadcastReceiver {

    @Nullable
    private final VASTPlayer.VASTPlayerListener listener;

    public VASTPlayerReceiver(@Nullable VASTPlayer.VASTPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // With a null listener the receiver does nothing, so it can be registered before a
        // listener exists.
        if (listener == null || message == null) {
            return;
        }
        // Matching uses String.equals and is case-sensitive, so "Video_completed" falls through to
        // default.
        switch (message) {
            case "video_completed":
                listener.vastComplete();
                break;
            case "video_dismissed":
                listener.vastDismiss();
                break;
            case "video_closed":
                listener.vastClose();
                break;
            case "video_clicked":
                listener.vastClick();
                break;
            case "video_failed":
                listener.vastError(VASTPlayer.ERROR_VIDEO_PLAYBACK);
                break;
            default:
                break;
        }
    }
}
