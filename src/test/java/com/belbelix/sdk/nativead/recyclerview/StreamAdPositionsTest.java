/*
 * Tests the row bookkeeping behind stream ads in a RecyclerView. It covers which rows an ad unit
 * reserves, how the cache trimmer frees rows past its limit, and when a tracker inside a nested
 * scroll reports that scrolling has stopped. State is set directly on the package-visible fields
 * rather than through a live adapter.
 */
package com.belbelix.sdk.nativead.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.StandaloneVisibilityChecker;
import com.belbelix.sdk.nativead.LoadingNativeAd;
import com.belbelix.sdk.nativead.StreamAdPositioning;
import com.belbelix.sdk.nativead.StreamAdSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamAdPositionsTest {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** An ad unit whose ads go at row 2 and every 6 rows after it. */
    private AdUnitStorage unit(String id) {
        AdUnitStorage storage = AdUnitStorage.getInstance(id, AdType.NATIVE);
        storage.setSettings(new StreamAdPositioning(new int[]{2}, 6), null);
        return storage;
    }

    @Test
    public void anAdUnitsRowsAreKnownOnceItsHandshakeIsIn() {
        AdUnitStorage storage = AdUnitStorage.getInstance("late-unit", AdType.NATIVE);
        AdPositionChecker checker = new AdPositionChecker(storage);
        // Before any settings arrive, the checker reserves no row.
        assertFalse(checker.isAdPosition(2));
        storage.setSettings(new StreamAdPositioning(new int[]{2}, 6), null);
        // The same checker sees settings applied later: 14 is 2 plus two intervals of 6, and 3 is
        // not on the grid.
        assertTrue(checker.isAdPosition(2) && checker.isAdPosition(14) && !checker.isAdPosition(3));
    }

    @Test
    public void pastTheCacheLimitTheOldestAdsOutOfViewLeaveTheirRows() {
        // The limit is read from the trimmer's private static, so the test follows whatever value
        // it holds.
        int limit = ReflectionHelpers.getStaticField(AdCacheTrimmer.class, "maxTimedAds");
        StreamAdPositions positions = new StreamAdPositions(StreamAdSource.getInstance(host, "rules-unit"),
                new AdPositionChecker(unit("rules-unit")));
        // A large item count keeps every placed row inside the list.
        positions.itemCount = 400;
        List<LoadingNativeAd> ads = new ArrayList<>();
        // Ad i goes at row 2 + 6i with time i, so the ad at row 2 is the oldest; limit + 3 ads are
        // placed in all.
        for (int i = 0; i < limit + 3; i++) {
            LoadingNativeAd ad = new LoadingNativeAd(host, "rules-unit", null, null, new StandaloneVisibilityChecker(), null, null, false);
            ads.add(ad);
            positions.placedPositions.append(2 + 6 * i, ad);
            positions.timedAds.put(ad, (long) i);
        }

        // Two past the limit, the one in view aside: the oldest is in view and stays; the next two go.
        List<Integer> removed = new ArrayList<>();
        // Rows 0 to 5 are visible, so only the ad at row 2 is in view.
        for (AdapterUpdate update : positions.getItemsInRange(new VisibleRange(0, 5))) {
            removed.add(((AdapterUpdate.RemoveUpdate) update).position);
        }
        assertEquals(List.of(8, 14), removed);
        assertTrue(positions.isPlaced(2) && !positions.isPlaced(8) && !positions.isPlaced(14) && positions.isPlaced(20));
        // limit + 3 ads, less the two removed, leaves limit + 1.
        assertEquals(limit + 1, positions.timedAds.size());
    }

    @Test
    public void aNestedScrollIsSettledOnceItsOffsetsStopMoving() {
        NestedScrollView scroll = new NestedScrollView(host);
        RecyclerView list = new RecyclerView(host);
        list.setNestedScrollingEnabled(false);
        scroll.addView(list);
        host.setContentView(scroll);
        List<Boolean> scrolling = new ArrayList<>();
        ViewPositionTracker tracker = ViewPositionTracker.attach(list, scrolling::add);

        // One scroll change is fired by hand; with nothing moving, the tracker reports true, then
        // false once the offsets hold still within 20 ms.
        tracker.treeListener.onScrollChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(List.of(true, false), scrolling);
    }
}
