/*
 * Plays a VAST ad full-screen in a landscape configuration against a stub ad server, and checks
 * its controls, listener events and tracking calls. Each test opens the player's activity through
 * play, which also fires the surface callbacks by hand. The tests then advance the clock in
 * one-second steps so that progress is polled. The server records every tracking request; tracked
 * filters them by path, and counts tallies several kinds at once. Setup gives ShadowMediaPlayer a
 * 20-second media info for the creative, and tests replace it to force playback errors.
 */
package com.belbelix.sdk.vast;

import static com.belbelix.sdk.vast.VastPlayerTest.WRAPPER;
import static com.company.qbucks.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.belbelix.sdk.vast.activity.VASTActivity;
import com.belbelix.sdk.vast.widget.CloseButton;
import com.belbelix.sdk.vast.widget.PlaybackButton;
import com.belbelix.sdk.vast.widget.VastView;
import com.company.qbucks.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class VastActivityTest {

    private static final String MEDIA = "http://ads.example:8080/media/sale-360.mp4";

    private StubServer server;
    private Activity host;
    private final VastPlayerTest.Heard heard = new VastPlayerTest.Heard();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Without media info ShadowMediaPlayer cannot prepare the creative; 20000 ms makes the
        // video 20 seconds long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, Uri.parse(MEDIA)), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The ad's screen, as VASTPlayer.play opens it, once its video surface is there. */
    private VastView play() throws Exception {
        // The player is prepared with the wrapper response shared with VastPlayerTest before play
        // is called.
        VASTPlayer player = new VASTPlayer(host, true, heard);
        VastPlayerTest.prepare(player, heard, WRAPPER);
        player.play();
        // play only starts an intent, so the test builds the activity from that intent itself.
        Intent shown = shadowOf(host).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(VASTActivity.class, shown).setup().get();
        // The ad's view is the first child of the activity's content frame.
        VastView view = (VastView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView surface = view.findViewById(R.id.avo_vast_surface);
        // Calling each registered surfaceCreated hands the player a surface so that playback can
        // begin.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** The first view of that type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the video play on, a little at a time, as the tracker polls it. */
    private static void playFor(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
        }
    }

    /** The tracking calls of that kind the ad server got. */
    private List<String> tracked(String kind) {
        List<String> calls = new ArrayList<>();
        for (String call : server.tracked()) {
            // The query is dropped before comparing, so a kind matches however its macros were
            // filled.
            if (call.split("\\?")[0].equals("/track/" + kind)) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** The number of calls of each kind, in the order given. */
    private List<Integer> counts(String... kinds) {
        List<Integer> counts = new ArrayList<>();
        for (String kind : kinds) {
            counts.add(tracked(kind).size());
        }
        return counts;
    }

    @Test
    public void theVideoPlaysWithItsControlsIconAndCompanionAndTheListenerHearsIt() throws Exception {
        // A resolvable browser lets the view intent from the info click be started and inspected.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://ads.example:8080/landing/sale")), browser);
        VastView view = play();
        // The companion stays hidden while the video plays.
        assertTrue(view.findViewById(R.id.avo_vast_companion).getVisibility() != View.VISIBLE);
        view.findViewById(R.id.avo_vast_info).performClick();
        Intent landing = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://ads.example:8080/landing/sale", landing.getDataString());

        // The playback button followed by 21 seconds of play takes the 20-second video to its end.
        find(view, PlaybackButton.class).performClick();
        playFor(21);
        idleUntil(() -> heard.events.contains("complete"));
        View companion = view.findViewById(R.id.avo_vast_companion);
        // The companion is shown once playback completes.
        assertEquals(View.VISIBLE, companion.getVisibility());
        // A cancel, then a down, a move and an up 40 pixels across, go to the companion; the
        // expected events below hold only the one click from the info view.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_CANCEL, 0}, {MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_UP, 40}}) {
            companion.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 10, 0));
        }

        find(view, CloseButton.class).performClick();
        idleUntil(() -> heard.events.contains("close"));
        // The full event order, from ready to close.
        assertEquals("[ready, show, click, complete, dismiss, close]", heard.events.toString());
    }

    @Test
    public void eachTrackingUrlIsCalledOnceWithItsMacrosFilled() throws Exception {
        VastView view = play();
        playFor(3);
        // Pauses after three seconds, then resumes, with an idle between so the two clicks are
        // handled apart.
        find(view, PlaybackButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(view, PlaybackButton.class).performClick();
        playFor(19);
        idleUntil(() -> heard.events.contains("complete"));
        idleUntil(() -> tracked("complete").size() > 0);

        // Each of these kinds, wrapper ones included, is called exactly once despite the pause,
        // the resume and the polling.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1), counts("impression", "wrapper-impression", "start",
                "wrapper-start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume", "icon", "companion"));
        // The start call's at macro holds a playback time under ten seconds with milliseconds, and
        // media holds the creative's URL percent-encoded.
        assertTrue(tracked("start").get(0).matches("/track/start\\?at=00:00:0\\d\\.\\d{3}&media=http%3A%2F%2Fads\\.example%3A8080%2Fmedia%2Fsale-360\\.mp4"));
        // The impression's cb macro is filled with eight digits.
        assertTrue(tracked("impression").get(0).matches("/track/impression\\?cb=\\d{8}"));
        // None of these fired; close is checked before the close button is clicked.
        assertEquals(Arrays.asList(0, 0, 0, 0), counts("mute", "error", "skip", "close"));
        find(view, CloseButton.class).performClick();
    }

    @Test
    public void closingEarlySendsSkipAndCloseOnceAndAPlaybackErrorItsError() throws Exception {
        VastView view = play();
        playFor(2);
        find(view, CloseButton.class).performClick();
        idleUntil(() -> !tracked("close").isEmpty());
        // Closing at two seconds sends skip and close once each, and never complete.
        assertEquals(Arrays.asList(1, 1, 0), counts("skip", "close", "complete"));

        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(20000, 0);
        // The replacement media info schedules an error one second in, so the second play fails
        // partway through.
        broken.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, Uri.parse(MEDIA)), broken);
        play();
        playFor(2);
        idleUntil(() -> heard.events.contains("error " + VASTPlayer.ERROR_VIDEO_PLAYBACK));
        idleUntil(() -> !tracked("error").isEmpty());
        // Only this playback error is tracked, with code 405; the earlier close sent no error.
        assertEquals(Collections.singletonList("/track/error?code=405"), tracked("error"));

        // Now setting the source itself throws, and the listener still hears a playback error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(host, Uri.parse(MEDIA)), new IOException("unreachable"));
        heard.events.clear();
        play();
        idleUntil(() -> heard.events.contains("error " + VASTPlayer.ERROR_VIDEO_PLAYBACK));
        assertTrue(heard.events.contains("error " + VASTPlayer.ERROR_VIDEO_PLAYBACK));
    }
}
