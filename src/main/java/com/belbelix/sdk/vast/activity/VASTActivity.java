/*
 * Plays a VAST ad full screen in landscape. createIntent packs the model and a closable flag into
 * an Intent, and onCreate unpacks them into a VastView. The view's listener turns playback
 * callbacks into local broadcasts with the action "vast_player_events" and a "message" extra. The
 * completed flag is set only by that listener and is the state that lets the back button close the
 * activity. Pause and resume are passed on to the view whenever one has been created.
 */
package com.belbelix.sdk.vast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vast.widget.VastView;

/**
 * An Activity that displays a VAST video.
 * <p>
 * To start, construct an Intent using VASTActivity#createIntent(Context, VastModel, boolean).
 */
public class VASTActivity extends Activity {
    /**
     * The name of this class.
     */
    private static final String CLASS_NAME = "VASTActivity";

    /**
     * Extra key for the model; onCreate reads it back with getParcelableExtra, so the model must
     * travel as a Parcelable.
     */
    @NonNull
    private static final String KEY_EXTRA_VAST = "vastModel";

    @NonNull
    private static final String KEY_EXTRA_CLOSABLE = "closable";

    /**
     * Builds the only Intent shape onCreate understands; isClosable is stored under
     * KEY_EXTRA_CLOSABLE and becomes the view's close-button state.
     */
    @NonNull
    public static Intent createIntent(@NonNull Context context, @NonNull VastModel vastModel, boolean isClosable) {
        return new Intent(context, VASTActivity.class)
                .putExtra(KEY_EXTRA_VAST, vastModel)
                .putExtra(KEY_EXTRA_CLOSABLE, isClosable);
    }


    /**
     * A flag for completed video. When false, the back button is disabled.
     */
    private boolean completed = false;


    /* Instance variables. */

    @Nullable
    private VastView vastView;

    /**
     * Stays null when the Intent carried no model; in that case onCreate finishes at once.
     */
    @Nullable
    private VastModel model;


    /**
     * Broadcasts a video event locally.
     *
     * @param event the message that will be sent
     */
    private void sendEvent(String event) {
        VASTLog.d(String.format("Video activity sent message [%s]", event));
        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // app process for this action see the event.
        final Intent intent = new Intent("vast_player_events")
                .putExtra("message", event);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * super is not called, so back presses are swallowed until playback has completed; after that
     * the view is destroyed before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        VASTLog.d(CLASS_NAME, "entered onBackPressed");
        if (completed) {
            if (vastView != null) {
                vastView.destroy();
            }
            finish();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In any orientation but landscape, this pass only requests landscape and builds no view,
        // so vastView and model stay null here.
        int currentOrientation = getResources().getConfiguration().orientation;
        VASTLog.d(CLASS_NAME, "currentOrientation:" + currentOrientation);
        if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            VASTLog.d(CLASS_NAME, "Orientation is not landscape.....forcing landscape");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // requestWindowFeature has to run before setContentView, which is why the window is
            // set up before the view is built.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            final Intent intent = getIntent();
            model = (VastModel) intent.getParcelableExtra(KEY_EXTRA_VAST);

            if (model == null) {
                VASTLog.e(CLASS_NAME, "vastModel is null. Stopping activity.");
                finish();
            } else if (model.mediaModel == null && model.companionAdModel == null) {
                VASTLog.e(CLASS_NAME, "Media url and companion object are empty. Stopping activity.");
                finish();
            } else {
                vastView = new VastView(this);
                vastView.setVast(model);
                // If the extra is missing, the close button defaults to enabled.
                vastView.setCloseButtonEnabled(intent.getBooleanExtra(KEY_EXTRA_CLOSABLE, true));

                vastView.setListener(new VastView.Listener() {
                    @Override
                    public void onCompleted() {
                        // The guard sends "video_completed" once even if the view reports
                        // completion again, and setting the flag unlocks onBackPressed.
                        if (!completed) {
                            completed = true;
                            sendEvent("video_completed");
                        }
                    }

                    @Override
                    public void onClosed() {
                        // Two events are sent in order, dismissed and then closed, before the
                        // activity finishes.
                        sendEvent("video_dismissed");
                        sendEvent("video_closed");
                        finish();
                    }

                    @Override
                    public void onClick() {
                        sendEvent("video_clicked");
                    }

                    @Override
                    public void onError() {
                        // An error is only logged and broadcast; the activity stays open.
                        VASTLog.e(CLASS_NAME, "Error while playing video");
                        sendEvent("video_failed");
                    }
                });

                setContentView(vastView);
            }
        }
    }


    /**
     * vastView is null after an early finish or the portrait pass, hence the check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (vastView != null) {
            vastView.onPause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (vastView != null) {
            vastView.onResume();
        }
    }

}
