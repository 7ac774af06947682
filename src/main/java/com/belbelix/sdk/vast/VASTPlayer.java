/*
 * Takes a VAST ad from XML to playback: prepareVastModel parses and prepares the XML on a
 * background thread into a VastModel, and play starts VASTActivity with that model. Readiness and
 * errors are posted to the listener on the main thread, while vastShow is called directly from
 * play. A generation counter makes the result of an older prepare call, still running, be dropped
 * once a newer call starts. The constructor also registers a local broadcast receiver for
 * VAST_PLAYER_EVENTS that holds the listener.
 */
package com.belbelix.sdk.vast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;

import com.belbelix.sdk.vast.activity.VASTActivity;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.SchemaValidationException;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.domain.VastParseException;
import com.belbelix.sdk.vast.util.ConnectionUtils;
import com.belbelix.sdk.vast.util.VASTLog;

import java.io.IOException;

@SuppressWarnings({"unused", "ResultOfMethodCallIgnored"})
public class VASTPlayer {

    // Codes handed to VASTPlayerListener.vastError; which one is sent depends on the step that
    // failed in prepareVastModel or play.
    public final static int ERROR_NONE = 0;
    public final static int ERROR_NO_NETWORK = 1;
    public final static int ERROR_XML_OPEN_OR_READ = 2;
    public final static int ERROR_XML_PARSE = 3;
    public final static int ERROR_SCHEMA_VALIDATION = 4;
    public final static int ERROR_POST_VALIDATION = 5;
    public final static int ERROR_EXCEEDED_WRAPPER_LIMIT = 6;
    public final static int ERROR_VIDEO_PLAYBACK = 7;
    public final static int ERROR_VIDEO_LOAD = 8;
    public final static int ERROR_VIDEO_OPEN_OR_READ = 9;

    // Intent action the receiver registered in the constructor listens for through
    // LocalBroadcastManager.
    @NonNull
    public final static String VAST_PLAYER_EVENTS = "vast_player_events";


    private final boolean skippable;
    @NonNull
    final Context context;
    @Nullable
    final VASTPlayerListener listener;

    @Nullable
    @VisibleForTesting
    VastModel model;

    // Incremented by each prepareVastModel call and guarded by this object's monitor; a background
    // run compares its captured value with it to detect that a newer call superseded it.
    private int prepareGeneration;

    public interface VASTPlayerListener {
        void vastReady();

        void vastError(int error);

        void vastClick();

        void vastClose();

        void vastDismiss();

        void vastComplete();

        void vastShow();
    }

    public VASTPlayer(@NonNull final Context context,
                      final boolean skippable,
                      @Nullable final VASTPlayerListener listener) {
        this.context = context;
        this.listener = listener;
        this.skippable = skippable;

        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

        final BroadcastReceiver broadcastReceiver = new VASTPlayerReceiver(listener);
        final IntentFilter intentFilter = new IntentFilter(VAST_PLAYER_EVENTS);
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @VisibleForTesting
    final void sendError(final int error) {
        VASTLog.d("VASTPlayer", "sendError[" + error + "]");
        if (null != listener) {
            // Posting to the main looper puts the callback on the UI thread even when sendError is
            // called from the parsing thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.vastError(error);
                }
            });
        }
    }

    // actions
    public void play() {
        VASTLog.d("VASTPlayer", "play");
        // model is null before any preparation, while one is in progress, and after a preparation
        // that yielded nothing.
        if (null != model) {
            if (ConnectionUtils.isConnected(context)) {
                if (null != listener) {
                    // vastShow runs on the caller's thread, before the activity is started.
                    listener.vastShow();
                }

                final Intent intent = VASTActivity.createIntent(context, model, skippable);
                context.startActivity(intent);
            } else {
                sendError(ERROR_NO_NETWORK);
            }
        } else {
            sendError(ERROR_VIDEO_OPEN_OR_READ);
        }
    }

    public void prepareVastModel(@NonNull final String vastXml) {
        VASTLog.v("VASTPlayer", "loadVideoWithData" + System.getProperty("line.separator") + vastXml);
        final int generation;
        synchronized (this) {
            // Incrementing and clearing together under the lock means play sees no model from
            // earlier XML. With calls 1 and 2 holding generations 1 and 2, if run 1 finishes after
            // call 2, then 1 != 2 and it leaves model untouched.
            generation = ++prepareGeneration;
            model = null;
        }
        // Connectivity is checked only at call time; when offline, no thread starts and model
        // stays null.
        if (ConnectionUtils.isConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // parse
                    try {
                        final Vast vast = Vast.process(vastXml);

                        // A null result is stored as the model and reported below as
                        // ERROR_POST_VALIDATION.
                        final VastModel prepared = VastModel.Processor.prepare(vast,
                                new MediaPicker(context),
                                new IconPicker(),
                                new CompanionAdPicker(context)
                        );
                        synchronized (VASTPlayer.this) {
                            // A superseded result is dropped with no callback at all.
                            if (generation != prepareGeneration) {
                                return;
                            }
                            model = prepared;
                        }

                        // Neither a media file to play nor a companion to show
                        if (prepared == null) {
                            sendError(ERROR_POST_VALIDATION);
                        } else {
                            sendReady();
                        }
                    } catch (final SchemaValidationException e) {
                        VASTLog.e(e.getMessage(), e);
                        sendError(ERROR_SCHEMA_VALIDATION);
                    } catch (final VastParseException e) {
                        VASTLog.e(e.getMessage(), e);
                        sendError(ERROR_XML_PARSE);
                    } catch (IOException e) {
                        VASTLog.e(e.getMessage(), e);
                        sendError(ERROR_VIDEO_OPEN_OR_READ);
                    }
                }
            }).start();
        } else {
            sendError(ERROR_NO_NETWORK);
        }
    }

    // Mirrors sendError: with a listener present, vastReady is posted to the main thread,
    // otherwise nothing happens.
    private void sendReady() {
        VASTLog.d("VASTPlayer", "sendReady");
        if (null != listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       listener.vastReady();
                                                   }
                                               }
            );
        }
    }
}
