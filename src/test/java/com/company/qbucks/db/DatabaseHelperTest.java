/*
 * Checks against Robolectric's SQLite that channels are listed per type or all together, and that
 * clearing the Channel table leaves languages untouched.
 */
package com.company.qbucks.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void channelsAreListedByTypeAndReplacedWhole() {
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.deleteRecords("Channel"); // the one helper outlives each test's application
        db.deleteRecords("Language");
        db.insertChannel("Star", "TV");
        db.insertChannel("Zee", "TV");
        db.insertChannel("Star", "RADIO");
        db.insertLanguage("Hindi");
        assertEquals(Arrays.asList("Star", "Zee"), db.getChannels("TV"));
        assertEquals(Arrays.asList("Star"), db.getChannels("RADIO"));
        // Without a type, Star, stored for both TV and RADIO, is expected only once.
        assertEquals(Arrays.asList("Star", "Zee"), db.getChannels());
        // The count is of rows, not names, so the two Star rows make 3.
        assertEquals(3, db.getChannelCount());
        assertEquals(Arrays.asList("Hindi"), db.getLangues());

        db.deleteRecords("Channel");
        assertEquals(0, db.getChannelCount());
        assertEquals(1, db.getLanguageCount());
    }
}
