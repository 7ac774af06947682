/*
 * Tests the check-in screens against the stub server, with the seed user signed in and a stored
 * balance of 85.0 points. The hourly, daily and bonus cards are tabs of one pager. tab selects a
 * page, finds its fragment by the pager's switcher tag and waits for the server-filled info text;
 * touch flips a card with a single down event. Each award is checked both in the screen's points
 * label and in the points preference. server.advance moves the stub server's clock forward to
 * reopen cards. The last test covers the separate scratch-card screen in native graphics mode.
 */
package com.company.qbucks;

import static com.company.qbucks.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.company.qbucks.activity.DCAndHCActivity;
import com.company.qbucks.MyViews.WScratchView;
import com.company.qbucks.activity.ScratchViewActivity;
import com.company.qbucks.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import qbucks.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signInSeedUser();
        // Every expected total below builds on this 85; for example, 85 + 5 = 90 for the first
        // hourly claim.
        Common.savePref(app, "points", "85.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity checkIns(Intent intent) {
        // setup() runs create, start, resume and visible, so the screen starts loading its tabs at
        // once.
        return Robolectric.buildActivity(DCAndHCActivity.class, intent).setup().get();
    }

    private static Fragment tab(Activity checkIns, int index) throws Exception {
        ((ViewPager) checkIns.findViewById(R.id.pager)).setCurrentItem(index);
        // The fragment is found by the tag a FragmentPagerAdapter gives its pages:
        // "android:switcher:" followed by the pager id and the index.
        Fragment tab = ((AppCompatActivity) checkIns).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
        // The wait ends only when the fragment has a view and the server has filled in its info
        // text.
        idleUntil(() -> tab.getView() != null && !text(tab.getView(), R.id.infoText).isEmpty());
        return tab;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void touch(View view) {
        // Only an ACTION_DOWN at 10, 10 is sent, with no up; that is all these tests use to start
        // a flip.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void anOpenHourlyCardFlipsIsClaimedAndLocksUntilTheNextHour() throws Exception {
        Activity checkIns = checkIns(new Intent());
        View hourly = tab(checkIns, 0).getView();
        assertEquals("You are eligible for this Checkin", text(hourly, R.id.infoText));
        assertEquals("You have won 5 points.", text(hourly, R.id.textWonPoints));
        // The history list has two rows before the claim.
        assertEquals(2, ((RecyclerView) hourly.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // Timing the touch checks that it returns promptly rather than blocking for the flip; the
        // flip's 3 s are then run on the looper.
        long flipped = System.nanoTime();
        touch(hourly.findViewById(R.id.easyFlipView2));
        assertTrue(System.nanoTime() - flipped < Duration.ofSeconds(3).toNanos());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> text(hourly, R.id.infoText).equals("Next checkin unlocks after"));
        // The stored 85.0 plus the card's 5 is shown and saved as the whole number 90.
        assertEquals("90", text(checkIns, R.id.txt_points));
        assertEquals("90", Common.getStringPref(app, "points", ""));
        // A claimed card hides its flip view.
        assertEquals(View.GONE, hourly.findViewById(R.id.easyFlipView2).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second later, the one-hour countdown reads 60m or 59m depending on rounding; on
        // failure the message shows the actual text.
        assertTrue(text(hourly, R.id.time), text(hourly, R.id.time).startsWith("60m") || text(hourly, R.id.time).startsWith("59m"));
        // The claim adds a third row to the list.
        assertEquals(3, ((RecyclerView) hourly.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // After the stub clock moves one hour, switching to tab 1 and back makes tab 0 load again
        // and find its card open.
        server.advance(Duration.ofHours(1));
        tab(checkIns, 1);
        tab(checkIns, 0);
        idleUntil(() -> text(hourly, R.id.infoText).equals("You are eligible for this Checkin"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(hourly.findViewById(R.id.easyFlipView2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A second hourly claim takes the balance from 90 to 95.
        idleUntil(() -> Common.getStringPref(app, "points", "").equals("95"));
        assertEquals("95", text(checkIns, R.id.txt_points));
    }

    @Test
    public void theDailyCardIsClaimedOnceADayAfterPlaying() throws Exception {
        // A first screen has its daily card touched, then is destroyed before the 3 s flip
        // finishes.
        ActivityController<DCAndHCActivity> left = Robolectric.buildActivity(DCAndHCActivity.class, new Intent()).setup();
        touch(tab(left.get(), 1).getView().findViewById(R.id.easyFlipView2));
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The moveTo extra, given as text, picks the pager page the screen opens on.
        Activity checkIns = checkIns(new Intent().putExtra("moveTo", "1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((ViewPager) checkIns.findViewById(R.id.pager)).getCurrentItem());
        View daily = tab(checkIns, 1).getView();
        // The daily card is worth 10 points.
        assertEquals("You have won 10 points.", text(daily, R.id.textWonPoints));
        touch(daily.findViewById(R.id.easyFlipView2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> text(daily, R.id.infoText).startsWith("You have already claimed"));
        // The balance ends at 95, 85 plus a single 10, so the daily award counted only once across
        // both screens.
        assertEquals("95", Common.getStringPref(app, "points", ""));

        // Twenty-five hours later, the daily tab of a new screen asks for a campaign answer before
        // it unlocks.
        server.advance(Duration.ofHours(25));
        View nextDay = tab(checkIns(new Intent()), 1).getView();
        assertEquals("Answer a campaign question today to unlock your daily check-in.", text(nextDay, R.id.infoText));
    }

    @Test
    public void aNotificationOpensTheBonusCardsWhereAnOpenOneIsClaimed() throws Exception {
        // A moveTo of "2" opens the bonus page directly; this is checked after 100 ms of looper
        // time.
        Activity checkIns = checkIns(new Intent().putExtra("moveTo", "2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, ((ViewPager) checkIns.findViewById(R.id.pager)).getCurrentItem());
        Fragment bonus = ((AppCompatActivity) checkIns).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        RecyclerView cards = bonus.getView().findViewById(R.id.recyclerview);
        // The bonus list is filled from the server; two cards are expected.
        idleUntil(() -> cards.getAdapter().getItemCount() == 2);
        // A short idle lays the list out so that its first view holder exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View open = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, open.findViewById(R.id.textClaim).getVisibility());
        // Clicking an open card's root shows the card as a dialog rather than flipping it in
        // place.
        open.findViewById(R.id.llRoot).performClick();

        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Congratulations ! You have won 15 Points", text(card.findViewById(android.R.id.content), R.id.textWonPoints));
        touch(card.findViewById(R.id.easyFlipView2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the flip, the dialog closes and the 15 points take the balance from 85 to 100.
        idleUntil(() -> !card.isShowing() && Common.getStringPref(app, "points", "").equals("100"));
        assertEquals("100", text(checkIns, R.id.txt_points));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scratchingMoreThanHalfRedeemsTheCardAndTheNextOneCountsDown() throws Exception {
        // The screen loads its card from the server, and the Congrats text shows that the card can
        // be scratched.
        Activity scratch = Robolectric.buildActivity(ScratchViewActivity.class).setup().get();
        idleUntil(() -> text(scratch, R.id.text).startsWith("Congrats"));
        View card = scratch.findViewById(R.id.scratch_view);
        long now = SystemClock.uptimeMillis();
        // A down at the top-left corner comes first. For every 20 px row, a move to the left edge
        // and then across to the right edge covers the card in strokes, and an up at the
        // bottom-right corner ends the gesture.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= card.getHeight(); y += 20) {
            card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, card.getWidth(), card.getHeight(), 0));
        // A ratio of exactly 1 means the whole card was scratched, well over the half named in the
        // test.
        assertEquals(1f, ((WScratchView) card).getScratchedRatio(), 0);
        // Redeeming awards 5 points, taking the balance from 85 to 90.
        idleUntil(() -> Common.getStringPref(app, "points", "").equals("90"));
        assertEquals("90", text(scratch, R.id.txt_points));
        scratch.findViewById(R.id.reset_button).performClick();
        // Reset clears the scratching back to a ratio of 0.
        assertEquals(0f, ((WScratchView) card).getScratchedRatio(), 0);

        Activity again = scratch;
        // The screen is reopened at most five times until it stops offering the card; each pass
        // waits up to 10 s for the locked text and its countdown.
        for (int tries = 0; tries < 5 && text(again, R.id.text).startsWith("Congrats"); tries++) {
            again = Robolectric.buildActivity(ScratchViewActivity.class).setup().get();
            // Copied into a final local because the lambda cannot capture the reassigned again.
            Activity reopened = again;
            idleUntil(() -> !text(reopened, R.id.text).startsWith("Congrats") && !text(reopened, R.id.time).isEmpty());
        }
        // The card is now locked, with a countdown to the next one.
        assertEquals("You Have already scratched this card", text(again, R.id.text));
        assertTrue(text(again, R.id.time).startsWith("Next scratch card will available after"));
    }
}
