/*
 * Checks the TV tab's native ad rows against the stub ad server. It covers the ad's text, rating
 * and images in its row, that campaigns still open beside ads, one impression per ad, and the
 * click and AdChoices pages. Heard records the ad callback's events in order; tvWithAds puts it
 * into the tab fragment before the tab starts, makes the window count as shown, and scrolls until
 * the first ad row is bound. tearDown destroys the activity through controller, which only
 * tvWithAds sets, so each test must call it.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static com.company.qbucks.Backend.list;
import static com.company.qbucks.Backend.play;
import static com.company.qbucks.Backend.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativead.NativeAd;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.listeners.StreamNativeAdCallback;
import com.company.qbucks.activity.MainDashboardActivity;
import com.company.qbucks.models.CompaignDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    private StubServer server;
    private ActivityController<MainDashboardActivity> controller;

    /** What a tab's ad callback heard, in order. */
    public static class Heard implements StreamNativeAdCallback {
        /**
         * A synchronized list, so events added from one thread while a test polls from another
         * stay consistent.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            events.add("loaded");
        }

        @Override
        public void onAdFailed(NativeAd nativeAd, ResponseStatus responseStatus) {
            events.add("failed");
        }

        @Override
        public void onAdOpened(NativeAd nativeAd) {
            events.add("opened");
        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            events.add("clicked");
        }

        @Override
        public void onAdClosed(NativeAd nativeAd) {
            events.add("closed");
        }

        @Override
        public void onAdCompleted(NativeAd nativeAd) {
            events.add("completed");
        }

        @Override
        public void onStreamAdLoadFailed() {
            events.add("stream failed");
        }
    }

    private final Heard heard = new Heard();

    @Before
    public void setUp() throws Exception {
        Backend.signInSeedUser();
        // Started before each test; tearDown stops it after the activity is destroyed.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** The TV tab, its ad callback the one given, with its first page and its first ad row shown. */
    private Fragment tvWithAds() throws Exception {
        // Only created, not started, so the callback can be swapped before the tab's first ad load
        // reads it.
        controller = Robolectric.buildActivity(MainDashboardActivity.class, new Intent()).create();
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        // Pager item 1 is the TV tab; its nativeAdCallback field is replaced by reflection so its
        // events reach heard.
        ReflectionHelpers.setField(((FragmentPagerAdapter) pager.getAdapter()).getItem(1), "nativeAdCallback", heard);
        controller.start().resume().visible();
        // Robolectric's Interpolator never ends a scroll bar fade, so once the window is drawn, the
        // Home tab's fading scroll bar would redraw it without end: its scroll bar stays shown.
        Fragment home = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        ((ViewGroup) home.getView()).getChildAt(0).setScrollbarFadingEnabled(false);
        // Robolectric's window manager never tells the window that the app is shown.
        ((ViewRootImpl) controller.get().getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        // The tab's view exists only after the resume above.
        Fragment tv = tab(controller.get(), 1);
        // Waits for the first ad response before scrolling.
        idleUntil(() -> heard.events.contains("loaded"));
        // A scroll that settles shows the ads of the rows then in view.
        list(tv).smoothScrollBy(0, 300);
        // A negative view type at adapter position 2 marks an ad row, and that row must also be
        // bound.
        idleUntil(() -> list(tv).getAdapter().getItemViewType(2) < 0 && list(tv).findViewHolderForAdapterPosition(2) != null);
        return tv;
    }

    /**
     * The row must be bound on screen, or the view holder lookup returns null and this throws.
     */
    private static NativeAdView adRow(Fragment tab, int row) {
        return (NativeAdView) list(tab).findViewHolderForAdapterPosition(row).itemView;
    }

    private static String text(NativeAdView ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void aTabShowsTheServersAdsAtItsRowsAndItsCampaignsStillOpen() throws Exception {
        Fragment tv = tvWithAds();
        NativeAdView ad = adRow(tv, 2);
        assertEquals("Monsoon Sale", text(ad, R.id.adTitle));
        assertEquals("Umbrellas, raincoats and boots at half price this week only.", text(ad, R.id.adText));
        assertEquals("Shop now", text(ad, R.id.adCallToAction));
        assertEquals("Ad", text(ad, R.id.adAttribution));
        assertEquals(4.5f, ((RatingBar) ad.findViewById(R.id.adRating)).getRating(), 0.01);
        // -1 means no maximum width in ems was set on the title.
        assertEquals(-1, ((TextView) ad.findViewById(R.id.adTitle)).getMaxEms());
        for (int id : new int[]{R.id.adIcon, R.id.adImage, R.id.adChoice}) {
            assertNotNull(((ImageView) ad.findViewById(id)).getDrawable());
        }
        assertTrue(heard.events.contains("loaded"));

        // Campaign rows still open normally with ads placed between them.
        play(tv, "Cricket Night");
        Intent opened = Backend.started();
        assertEquals("Cricket Night", ((CompaignDetails) opened.getSerializableExtra("campaign")).getName());
    }

    /** The ad server's native ad tracking calls that start so ("impression?ad=x"). */
    private List<String> tracked(String start) {
        List<String> calls = new ArrayList<>();
        for (String call : server.tracked()) {
            if (call.startsWith("/track/native-" + start)) {
                calls.add(call);
            }
        }
        return calls;
    }

    @Test
    public void anAdSeenCountsOnceAndItsClicksAndAdChoiceOpenTheirPages() throws Exception {
        Fragment tv = tvWithAds();
        // Waits for the first impression to reach the server.
        idleUntil(() -> !tracked("impression").isEmpty());
        // Scrolled out of view and back, the row is bound and seen again.
        list(tv).scrollToPosition(list(tv).getAdapter().getItemCount() - 1);
        idleUntil(() -> list(tv).findViewHolderForAdapterPosition(2) == null);
        list(tv).scrollToPosition(2);
        idleUntil(() -> list(tv).findViewHolderForAdapterPosition(2) != null);
        NativeAdView ad = adRow(tv, 2);
        ad.findViewById(R.id.adCallToAction).performClick();
        assertEquals("http://ads.example:8080/landing/sale", Backend.started().getDataString());
        idleUntil(() -> !tracked("click").isEmpty());
        // Two bindings still yield a single impression call, numbered n=1.
        assertEquals(Collections.singletonList("/track/native-impression?ad=monsoon-sale&n=1"), tracked("impression?ad=monsoon-sale"));
        // One tap must send exactly one click call.
        assertEquals(Collections.singletonList("/track/native-click?ad=monsoon-sale&n=1"), tracked("click"));
        assertTrue(heard.events.contains("clicked"));

        // The AdChoices icon opens its own page, separate from the ad's landing page.
        ad.findViewById(R.id.adChoice).performClick();
        assertEquals("http://ads.example:8080/landing/adchoices", Backend.started().getDataString());
    }
}
