/*
 * Tests the Common text helpers and MyApplication's observer list under Robolectric. Point totals
 * are shortened: whole values lose ".0", fractions stay, thousands get K and millions get M with
 * one decimal, and null or the text "null" gives "0". Dates of today and yesterday, written in the
 * app's full pattern, become a word followed by the time, while older dates come back unchanged.
 */
package com.company.qbucks.utils;

import static org.junit.Assert.assertEquals;

import android.text.format.DateUtils;

import com.company.qbucks.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    /**
     * Full date layout fed to formatToYesterdayOrToday; for today and yesterday the tests expect
     * only the hh:mm a part after the word.
     */
    private static final String PATTERN = "EEE hh:mm a MMM d, yyyy";

    @Test
    public void pointsTextIsShortAndNeverFails() {
        assertEquals("950", Common.humanReadableByteCount("950"));
        assertEquals("120", Common.humanReadableByteCount("120.0"));
        assertEquals("12.5", Common.humanReadableByteCount("12.5"));
        // 1200 divided by a thousand is 1.2, shown with one decimal and K; 3400000 likewise gives
        // 3.4M.
        assertEquals("1.2K", Common.humanReadableByteCount("1200"));
        assertEquals("3.4M", Common.humanReadableByteCount("3400000"));
        assertEquals("0", Common.humanReadableByteCount(null));
        assertEquals("0", Common.humanReadableByteCount("null"));
    }

    @Test
    public void datesOfTodayAndYesterdayAreNamed() throws Exception {
        long now = System.currentTimeMillis();
        String time = Common.getDate(now, "hh:mm a");
        assertEquals("Today " + time, Common.formatToYesterdayOrToday(Common.getDate(now, PATTERN)));
        assertEquals("Yesterday " + time,
                Common.formatToYesterdayOrToday(Common.getDate(now - DateUtils.DAY_IN_MILLIS, PATTERN)));
        // Three days back is neither today nor yesterday, so the string must come back exactly as
        // given.
        String older = Common.getDate(now - 3 * DateUtils.DAY_IN_MILLIS, PATTERN);
        assertEquals(older, Common.formatToYesterdayOrToday(older));
    }

    @Test
    public void observersHearEachEventOnceUntilRemoved() {
        final List<String> heard = new ArrayList<>();
        AppObserver observer = new AppObserver() {
            @Override
            public void update(int event, Object data) {
                heard.add(event + ":" + data);
            }
        };
        MyApplication app = MyApplication.getInstance();
        app.addObserver(observer);
        // The second add of the same observer must not make it hear the event twice: only one
        // entry is expected.
        app.addObserver(observer);
        app.notifyObservers(1, "120");
        app.deleteObserver(observer);
        // Sent after deleteObserver, so it must not reach the observer.
        app.notifyObservers(2, "1");
        assertEquals(1, heard.size());
        assertEquals("1:120", heard.get(0));
    }
}
