/*
 * Drives a ListView adapter that mixes a caller's twenty text items with native ads fetched from a
 * stub ad server, which is started before each test and stopped after it. A shared helper builds
 * the adapter around an ArrayAdapter, attaches it to a ListView set as the activity's content, and
 * starts loading. Each test then idles the main looper until ads are placed and bound. The tests
 * cover placing and removing ads, a view built from a server template, and a video ad whose file
 * is cached and then played in its row.
 */
package com.belbelix.sdk.nativead;

import static com.company.qbucks.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.TextureView;
import android.view.ViewRootImpl;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbelix.sdk.nativead.json2view.DynamicNativeAdView;
import com.belbelix.sdk.vast.widget.NativeVastView;
import com.belbelix.sdk.vast.widget.PlayerTextureView;
import com.company.qbucks.Backend;
import com.company.qbucks.NativeAdsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StreamAdBaseAdapterTest {

    /** A caller's ad view: a title and a media container. */
    private static final NativeAdView.Builder AD_VIEW = new NativeAdView.Builder() {
        // The media container is fixed at 320 pixels wide, which is the width the video test later
        // expects of the player placed inside it.
        @Override
        public NativeAdView createAdView(Context context, @Nullable ViewGroup container) {
            NativeAdView view = new NativeAdView(context);
            TextView title = new TextView(context);
            FrameLayout media = new FrameLayout(context);
            view.addView(title);
            view.addView(media, new FrameLayout.LayoutParams(320, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setTitleView(title);
            view.setMediaContainerView(media);
            return view;
        }
    };

    private StubServer server;
    private Activity host;
    private ListView list;
    /**
     * Records callback events as strings; the tests match on entries such as loaded.
     */
    private final NativeAdsTest.Heard heard = new NativeAdsTest.Heard();
    private final List<String> items = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server, and the adapter's requests go to it.
        server = Backend.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's window manager never tells the window that the app is shown.
        ((ViewRootImpl) host.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        // Twenty items give enough rows for ads at several positions and a list that can scroll.
        for (int i = 0; i < 20; i++) {
            items.add("item " + i);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The caller's items in a ListView, with the campaigns' ads placed among them and loading. */
    private StreamAdBaseAdapter show(NativeAdView.Builder adView) {
        // loadAd comes last, once the list holding the adapter is the activity's content.
        StreamAdBaseAdapter ads = new StreamAdBaseAdapter.Builder()
                .setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, items))
                .setAdUnitId("qbucks-campaigns")
                .setViewBuilder(adView)
                .setStreamNativeAdCallback(heard)
                .build(host);
        list = new ListView(host);
        // Robolectric's Interpolator never ends a scroll bar fade, which would redraw the shown
        // window without end: the list's scroll bar stays shown.
        list.setScrollbarFadingEnabled(false);
        list.setAdapter(ads);
        host.setContentView(list);
        ads.loadAd();
        return ads;
    }

    private View row(int position) {
        // Child indexes count only the rows on screen, so the adapter position is offset by the
        // first visible one; an off-screen position yields null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void aListViewShowsAdsAtTheirRowsAmongTheItemsUntilDestroyed() throws Exception {
        StreamAdBaseAdapter ads = show(AD_VIEW);
        // Placement alone is not enough: the row must also be laid out as an ad view before its
        // title is read.
        idleUntil(() -> ads.isPlacedPosition(2) && row(2) instanceof NativeAdView);
        // With one ad at position 2, items before it keep their positions and items after it shift
        // by one, so item 2 sits at position 3.
        assertEquals("item 1", ads.getItem(1));
        assertTrue(ads.getItem(2) instanceof LoadingNativeAd);
        assertEquals("item 2", ads.getItem(3));
        assertEquals("Monsoon Sale", ((NativeAdView) row(2)).getTitleView().getText().toString());
        assertTrue(heard.events.contains("loaded"));

        // After destroy the ads are gone, and the count falls back to the twenty items alone.
        ads.destroy();
        assertEquals(items.size(), ads.getCount());
    }

    @Test
    public void aDynamicAdViewIsBuiltFromTheServersTemplate() throws Exception {
        StreamAdBaseAdapter ads = show(DynamicNativeAdView.BUILDER);
        // Waits for the row to be the template-built view type, not just any ad view.
        idleUntil(() -> ads.isPlacedPosition(2) && row(2) instanceof DynamicNativeAdView);
        DynamicNativeAdView ad = (DynamicNativeAdView) row(2);
        assertEquals("Monsoon Sale", ad.getTitleView().getText().toString());
        // The title's colour and the call-to-action text come from the template the server
        // returned.
        assertEquals(0xff212121, ad.getTitleView().getCurrentTextColor());
        assertEquals("Shop now", ad.getCallToActionView().getText().toString());
        assertNotNull(ad.getCoverImageView().getDrawable());
    }

    /** The visible ad row showing that title, or null. */
    private NativeAdView adTitled(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof NativeAdView && title.equals(((NativeAdView) row).getTitleView().getText().toString())) {
                return (NativeAdView) row;
            }
        }
        return null;
    }

    @Test
    public void aVideoAdPlaysInItsRowFromTheCachedFile() throws Exception {
        StreamAdBaseAdapter ads = show(AD_VIEW);
        // Two heard events and a placed row 8 must both be in before scrolling.
        idleUntil(() -> heard.events.size() == 2 && ads.isPlacedPosition(8));
        // Scrolls to row 12 so that a later ad row is drawn and can be checked for visibility.
        list.setSelection(12);
        // The visibility check runs a moment after the rows are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        File cache = new File(host.getCacheDir(), "mediaCache");
        File[] cached = new File[1];
        // Files still ending in .temp are skipped, so the wait ends once exactly one finished file
        // sits in the cache directory and the video ad is on screen.
        idleUntil(() -> adTitled("Cricket League Live") != null && cache.isDirectory() && cache.listFiles((dir, name) -> !name.endsWith(".temp")).length == 1);
        cached[0] = cache.listFiles((dir, name) -> !name.endsWith(".temp"))[0];
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; this
        // gives the cached file a length of 10000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, Uri.fromFile(cached[0])), new ShadowMediaPlayer.MediaInfo(10000, 0));
        NativeVastView video = adTitled("Cricket League Live").findViewById(com.belbelix.sdk.vast.R.id.avo_vast_native_view);
        // The player's private videoUri is polled until the ad hands it the cached file's URI.
        idleUntil(() -> ReflectionHelpers.getField(video, "videoUri") != null);
        assertEquals(Uri.fromFile(cached[0]), ReflectionHelpers.getField(video, "videoUri"));

        // The test creates a surface texture itself, attaches it, and reports it available at 320
        // by 180.
        SurfaceTexture texture = new SurfaceTexture(0);
        ((TextureView) video.findViewById(com.belbelix.sdk.vast.R.id.avo_vast_surface)).setSurfaceTexture(texture);
        video.onSurfaceTextureAvailable(texture, 320, 180);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(180, video.getHeight());
        assertEquals(320, video.getWidth());
        assertTrue(((PlayerTextureView) video.findViewById(com.belbelix.sdk.vast.R.id.avo_vast_surface)).isPlaying());
    }
}
