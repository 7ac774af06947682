/*
 * Sends tracking URLs for one ad's playback: callers report pause, resume, close and end, while a
 * single-thread scheduler polls the attached player about every 250 ms for progress and quartile
 * events. Each event id picks matching entries from the model's tracking list, filters them by
 * playhead offset, fills in the playhead and media URL, and passes the URLs to UrlTracker. After
 * release no URL is sent and polling stops.
 */
package com.belbelix.sdk.vast.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.domain.TrackingEvent;
import com.belbelix.sdk.vast.domain.TrackingUrlBuilder;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.util.UrlTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class PlaybackTracker {

    @NonNull
    private List<TrackingEvent> trackings;

    @NonNull
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private AtomicBoolean paused = new AtomicBoolean(false);

    @Nullable
    private String mediaUrl;

    /**
     * Weak, so the tracker does not keep the player alive; once the player is gone, polling stops
     * and events are sent without offset filtering.
     */
    @Nullable
    private WeakReference<VideoPlayer> playerRef;

    private boolean ended;
    private boolean released;

    @Nullable
    private Future pendingTask;

    /** Bumped by each pause, guarded by this. */
    private int generation;
    /** Generation of the check running now. Only touched on the scheduler thread. */
    private int runningGeneration;

    PlaybackTracker(@NonNull VastModel vastModel) {
        if (vastModel.mediaModel != null) {
            this.mediaUrl = vastModel.mediaModel.mediaUrl;
        }
        this.trackings = Collections.unmodifiableList(vastModel.trackings);
    }

    final void attachPlayer(@NonNull VideoPlayer videoPlayer) {
      this.playerRef = new WeakReference<>(videoPlayer);
    }

    private int computePercent(int duration, int position) {
        if (duration > 0 && position > 0) {
            // Integer percent, truncated. Example: position 5500 ms of 20000 gives 27, which
            // checkProgress maps to quartile 1; a zero or negative input gives 0.
            return position * 100 / duration;
        }
        return 0;
    }

    private synchronized void scheduleCheck(boolean immediate) {
        // An immediate request always schedules. A follow-up from a running check schedules only
        // when not paused and when no pause has bumped generation since that check was created.
        // Example: a check of generation 3 still running after pauseChecks moves generation to 4
        // does not reschedule, even once resumeChecks clears paused, because resume starts its own
        // chain.
        if (immediate || (!paused.get() && runningGeneration == generation)) {
            pendingTask = scheduler.schedule(new ProgressTask(this), 250, TimeUnit.MILLISECONDS);
        }
    }

    private void sendProgressEvent(int quartile) {
        if (quartile == 0) {
            trackEvent(8);
        } else if (quartile == 1) {
            trackEvent(9);
        } else if (quartile == 2) {
            trackEvent(10);
        } else if (quartile == 3) {
            trackEvent(11);
        }
    }

    /**
     * Event 12 goes out at most once. After that, pause and resume are ignored, and resumeChecks no
     * longer starts polling.
     */
    final void markEnded() {
        if (!ended) {
            ended = true;
            trackEvent(12);
        }
    }

    final void trackPause() {
        if (ended) {
            return;
        }
        trackEvent(13);
    }

    final void trackResume() {
        if (ended) {
            return;
        }
        trackEvent(14);
    }

    public void trackClose() {
        trackEvent(4);
    }

    @Nullable
    private Integer getPlayerPosition() {
        final VideoPlayer videoPlayer = playerRef == null ? null :  playerRef.get();
        return videoPlayer == null ? null : videoPlayer.getCurrentPosition();
    }

    @Nullable
    private Integer getPlayerDuration() {
        final VideoPlayer videoPlayer = playerRef == null ? null :  playerRef.get();
        return videoPlayer == null ? null : videoPlayer.getDuration();
    }

    public void trackEvent(int eventId) {
        if (released) {
            return;
        }

        final Integer contentDuration = getPlayerDuration();
        final Integer playheadOffset = getPlayerPosition();
        final List<String> urls = collectTrackingUrls(eventId, contentDuration, playheadOffset);
        UrlTracker.track(urls);
    }

    @NonNull
    private List<String> collectTrackingUrls(int eventId, @Nullable Integer contentDuration,
                                             @Nullable Integer playheadOffset) {

        final List<String> collected = new ArrayList<>();

        for (TrackingEvent te : this.trackings) {
            // Keeps only entries for this event id whose isPending() is false; the offset filter
            // below applies only when both duration and position are known.
            if (te.eventId != eventId || te.isPending()) {
                continue;
            }
            if (contentDuration != null && playheadOffset != null &&
                    !te.matchesOffset(contentDuration, playheadOffset)) {
                continue;
            }

            // we're dealing with a potential match
            final String url = TrackingUrlBuilder.create(te.url)
                    .setContentPlayhead(playheadOffset)
                    .setAssetUri(mediaUrl)
                    .build();
            collected.add(url);
            // Marks each entry that produced a URL.
            te.enabled = true;
        }

        return collected;
    }

    private void checkProgress() {
        final VideoPlayer player = playerRef == null ? null :  playerRef.get();
        if (player == null) {
            return;
        }

        final int position = player.getCurrentPosition();
        final int duration = player.getDuration();
        // Events 7 and 17 are sent on every poll while position and duration are both positive,
        // not just once.
        if (position > 0 && duration > 0) {
            trackEvent(7);
            trackEvent(17);
        }
        final int percent = computePercent(duration, position);
        final int quartile = percent / 25;
        sendProgressEvent(quartile);
        // Quartile 4 means percent reached 100, which ends the polling chain; quartiles 0 to 3
        // send their progress event again on each poll.
        if (quartile < 4) {
            // schedule next check
            scheduleCheck(false);
        }
    }

    final synchronized void resumeChecks() {
        // Pausing first bumps generation and cancels any pending check, so an older chain cannot
        // keep running beside the new one.
        pauseChecks();

        paused.set(false);
        if (!ended && !released) {
            scheduleCheck(true);
        }
    }

    final void release() {
        released = true;
        // pauseChecks leaves paused set, so a check that is still running cannot schedule onto the
        // shut-down executor.
        pauseChecks();
        scheduler.shutdown();

        if (playerRef != null) {
            playerRef.clear();
        }
    }

    final synchronized void pauseChecks() {
        generation++;
        paused.set(true);
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
    }

    static class ProgressTask implements Runnable {

        @NonNull
        final PlaybackTracker tracker;
        final int generation;

        /**
         * Captures generation at creation; since tasks are created only inside the synchronized
         * scheduleCheck, this read happens under the tracker's lock.
         */
        ProgressTask(@NonNull PlaybackTracker tracker) {
            this.tracker = tracker;
            this.generation = tracker.generation;
        }

        @Override
        public void run() {
            tracker.runningGeneration = generation;
            tracker.checkProgress();
        }
    }
}
