/*
 * Exercises the RecyclerView stream ad adapter and its ad pool against a stub ad server started
 * and stopped around each test. A helper wraps a simple text adapter, shows it in a vertical list
 * and starts loading. Tests then idle the main looper until callbacks land in a shared event
 * recorder. They cover failed handshakes and unfilled requests, pool capacity and expiry, and how
 * the caller's insertions, removals and moves keep ads at fixed rows. Ad rows are told apart from
 * item rows by a negative view type.
 */
package com.belbelix.sdk.nativead.recyclerview;

import static com.company.qbucks.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbelix.sdk.base.InFeedCapacity;
import com.belbelix.sdk.nativead.LoadingNativeAd;
import com.belbelix.sdk.nativead.NativeAdView;
import com.belbelix.sdk.nativead.StreamAdSource;
import com.company.qbucks.Backend;
import com.company.qbucks.NativeAdsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StreamAdRecyclerAdapterTest {

    /** A caller's list: one short text row per item. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Left open so tests can change the list and then send the matching notify call.
         */
        final List<String> items = new ArrayList<>();

        Rows(int count) {
            for (int i = 0; i < count; i++) {
                items.add("item " + i);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // Each row is 20 pixels high, so many rows fit on screen at once.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private StubServer server;
    private Activity host;
    private final NativeAdsTest.Heard heard = new NativeAdsTest.Heard();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The caller's rows with the ad unit's ads placed among them, shown and loading. */
    private StreamAdRecyclerAdapter show(Rows rows, String adUnitId) {
        // The view builder returns a bare NativeAdView, since these tests check positions and
        // events, not ad content.
        StreamAdRecyclerAdapter ads = new StreamAdRecyclerAdapter.Builder()
                .setAdapter(rows)
                .setAdUnitId(adUnitId)
                .setViewBuilder(new NativeAdView.Builder() {
                    @Override
                    public NativeAdView createAdView(Context context, @Nullable ViewGroup container) {
                        return new NativeAdView(context);
                    }
                })
                .setStreamNativeAdCallback(heard)
                .build(host);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(ads);
        host.setContentView(list);
        ads.loadAd();
        return ads;
    }

    @Test
    public void aFailedHandshakeOrAdRequestIsHeardAndTheRowsShowWithoutAds() throws Exception {
        StreamAdRecyclerAdapter unknown = show(new Rows(12), "no-such-unit");
        idleUntil(() -> heard.events.contains("stream failed"));
        // An unknown unit yields only a stream failure, and the twelve rows are shown with nothing
        // added.
        assertEquals(Collections.singletonList("stream failed"), heard.events);
        assertEquals(12, unknown.getItemCount());

        StreamAdRecyclerAdapter unfilled = show(new Rows(12), "qbucks-unfilled");
        // This unit fails at the ad request rather than the handshake; the extra idle lets any row
        // changes settle before counting.
        idleUntil(() -> heard.events.contains("failed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, unfilled.getItemCount());
        // A non-negative view type means row 1 holds a caller item, not an ad.
        assertTrue(unfilled.getItemViewType(1) >= 0);
    }

    @Test
    public void thePoolKeepsItsCapacityAndReplacesExpiredAds() throws Exception {
        StreamAdSource source = StreamAdSource.getInstance(host, "qbucks-campaigns");
        // The 61-second idle below runs the clock past the 60000 set here; with this capacity the
        // pool loads two ads.
        source.setSettings(60000L, new InFeedCapacity(1, 2, 0));
        source.loadAd(heard, null);
        idleUntil(() -> Collections.frequency(heard.events, "loaded") == 2);
        // The real-time sleep lets any further loads finish, and the count staying at two shows
        // that the pool stops at capacity.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Collections.frequency(heard.events, "loaded"));
        LoadingNativeAd first = source.dequeueAd();
        assertNotNull(first);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Once the clock passes the lifetime, the queued ads have expired and nothing is handed
        // out.
        assertNull(source.dequeueAd());
        // Two more loads refill the pool, and the ad handed out next has a new id.
        idleUntil(() -> Collections.frequency(heard.events, "loaded") == 4);
        LoadingNativeAd fresh = source.dequeueAd();
        assertNotNull(fresh);
        assertNotEquals(first.id, fresh.id);
    }

    @Test
    public void insertedRemovedAndMovedRowsLeaveTheAdsAtTheirRows() throws Exception {
        Rows rows = new Rows(20);
        StreamAdRecyclerAdapter ads = show(rows, "qbucks-campaigns");
        // Negative view types at rows 2 and 8 mean both ads are placed.
        idleUntil(() -> ads.getItemViewType(2) < 0 && ads.getItemViewType(8) < 0);
        List<String> moves = new ArrayList<>();
        ads.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                moves.add(fromPosition + ">" + toPosition);
            }
        });

        int count = ads.getItemCount();
        rows.items.add(0, "new");
        rows.notifyItemInserted(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After inserting at 0, the ads still sit at rows 2 and 8 and the count grows by one.
        // Adapter row 3 maps back to caller row 2, because rows 0 and 1 are items and row 2 is an
        // ad.
        assertTrue(ads.getItemViewType(2) < 0 && ads.getItemViewType(8) < 0);
        assertEquals(count + 1, ads.getItemCount());
        assertEquals(2, ads.getOriginalPosition(3));

        rows.items.remove(5);
        rows.notifyItemRemoved(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.getItemViewType(2) < 0 && ads.getItemViewType(8) < 0);
        // Removing caller row 5 brings the count back to where it began.
        assertEquals(count, ads.getItemCount());

        rows.items.add(0, rows.items.remove(9));
        rows.notifyItemMoved(9, 0);
        // Caller row 9 becomes adapter row 11, because the ads at rows 2 and 8 both sit above it;
        // the move is forwarded without idling.
        assertEquals(Collections.singletonList("11>0"), moves);
    }
}
