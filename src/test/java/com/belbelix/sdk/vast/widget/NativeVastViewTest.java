/*
 * Tests the native in-row ad view against the stub ad server. setUp shows an empty FrameLayout row
 * in a visible activity and registers a temp file with Robolectric's media player as a 10-second
 * clip. showAd loads the server's inline ad into a NativeVastView in that row and gives its
 * texture view a surface. cacheLoaded then publishes the media-loaded event naming that file, so
 * the view creates its media player. The helpers must run in that order: player() needs the view,
 * and media() needs the media player.
 */
package com.belbelix.sdk.vast.widget;

import static com.belbelix.sdk.vast.VastActivityTest.find;
import static com.company.qbucks.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.FrameLayout;

import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;
import com.company.qbucks.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NativeVastViewTest {

    private StubServer server;
    private ActivityController<Activity> host;
    private FrameLayout row;
    private NativeVastView view;
    private File cached;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        host = Robolectric.buildActivity(Activity.class).create();
        row = new FrameLayout(host.get());
        host.get().setContentView(row);
        host.start().resume().visible();
        // Robolectric's window manager never tells the window that the app is shown.
        ((ViewRootImpl) host.get().getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        // An empty temp file stands in as the cached media; its path is what cacheLoaded reports.
        cached = File.createTempFile("sale", ".mp4");
        // MediaInfo(10000, 0) gives the file a 10 000 ms duration and no preparation delay, which
        // is why idling 11 s later reaches the end of playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.get(), Uri.fromFile(cached)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        // The activity is taken down first; then the server stops and the file is deleted.
        host.pause().stop().destroy();
        server.stop();
        cached.delete();
    }

    /** A row showing the ad server's ad, its media still being cached, with its video surface there. */
    private VastModel showAd() throws Exception {
        // The model is built from the document the stub server serves, with the pickers that
        // choose media, icon and companion.
        VastModel model = VastModel.Processor.prepare(
                Vast.process(new URL("http://ads.example:8080/vast/inline.xml").openStream()),
                new MediaPicker(host.get()), new IconPicker(), new CompanionAdPicker(host.get()));
        view = new NativeVastView(host.get());
        view.setVast(model);
        // A fixed 320 px width with wrapped height lets the view size itself from the video's
        // aspect; the test later expects 180, which is 320 × 9 / 16.
        row.addView(view, new FrameLayout.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Lets the view inflate and lay out its children before its texture view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerTextureView player = view.findViewById(com.belbelix.sdk.vast.R.id.avo_vast_surface);
        // Robolectric never creates the surface, so the test makes one and announces it by hand
        // with the 16:9 size 320 × 180.
        SurfaceTexture texture = new SurfaceTexture(0);
        player.setSurfaceTexture(texture);
        view.onSurfaceTextureAvailable(texture, 320, 180);
        return model;
    }

    private void cacheLoaded(VastModel model) throws Exception {
        Bundle extras = new Bundle();
        // The event pairs the model's own media URL with the temp file's path.
        extras.putString(VastMediaLoadingEventSubscriber.EXTRA_MEDIA_URL, model.mediaModel.mediaUrl);
        extras.putString(VastMediaLoadingEventSubscriber.EXTRA_CACHE_PATH, cached.getPath());
        EventManager.getInstance().publish(host.get(), VastMediaLoadingEventSubscriber.ACTION_LOADED, extras);
        // Returns once the view has created its media player from the cached file, or after
        // idleUntil's 10 s limit.
        idleUntil(() -> player().mediaPlayer != null);
    }

    private PlayerTextureView player() {
        return view.findViewById(com.belbelix.sdk.vast.R.id.avo_vast_surface);
    }

    private ShadowMediaPlayer media() {
        // Goes two levels down, through the texture view's player wrapper to the platform media
        // player inside it, whose shadow exposes the volume.
        return shadowOf(player().mediaPlayer.mediaPlayer);
    }

    /** The pause and resume calls the ad server got. */
    private List<String> tracked() {
        List<String> calls = new ArrayList<>();
        for (String call : server.tracked()) {
            if (call.startsWith("/track/pause") || call.startsWith("/track/resume")) {
                // Query strings are dropped so calls compare by path; for example,
                // /track/pause?x=1 becomes /track/pause.
                calls.add(call.split("\\?")[0]);
            }
        }
        return calls;
    }

    @Test
    public void aCachedAdPlaysMutedIn16by9AndTheRowControlsWork() throws Exception {
        VastModel model = showAd();
        // Until the media is cached, the view has a surface but no media player.
        assertNull(player().mediaPlayer);

        cacheLoaded(model);
        // Half a second of looper time lets the prepared clip start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(180, view.getHeight());
        assertTrue(player().isPlaying());
        // A left volume of 0 shows that the ad starts muted.
        assertEquals(0f, media().getLeftVolume(), 0);

        ControlPanel controls = find(view, ControlPanel.class);
        controls.muteButton.performClick();
        // One click on mute unmutes to full volume.
        assertEquals(1f, media().getLeftVolume(), 0);

        find(view, FullscreenButton.class).performClick();
        // Going full screen moves the same view into the activity's content frame while playback
        // continues.
        assertSame(host.get().findViewById(android.R.id.content), view.getParent());
        assertTrue(player().isPlaying());
        find(view, FullscreenButton.class).performClick();
        // The second click puts the view back in its row, and the unmuted volume survives the
        // move.
        assertSame(row, view.getParent());
        assertEquals(1f, media().getLeftVolume(), 0);

        // Eleven seconds runs past the clip's 10 s duration, so playback ends and the replay
        // button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, controls.replayButton.getVisibility());
        controls.replayButton.performClick();
        // Replay restarts playback on the same media player.
        assertTrue(player().isPlaying());
    }

    @Test
    public void theActivityPausingAndResumingSendsPauseThenResume() throws Exception {
        cacheLoaded(showAd());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player().isPlaying());

        // Pausing the activity alone stops playback.
        host.pause();
        assertFalse(player().isPlaying());
        host.resume();
        // The test calls the view's onResume as well as the activity's resume before it expects
        // playback again.
        view.onResume();
        assertTrue(player().isPlaying());
        // The test waits until the server has the resume call, then checks that exactly pause and
        // then resume were sent, in that order.
        idleUntil(() -> tracked().contains("/track/resume"));
        assertEquals(List.of("/track/pause", "/track/resume"), tracked());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void aLowDensityScreenSizesTheRowControls() throws Exception {
        showAd();
        // At ldpi the mute button's width is expected to be the 320 px row width divided by 6,
        // which is 53 with integer division.
        assertEquals(320 / 6, find(view, ControlPanel.class).muteButton.getLayoutParams().width);
    }
}
