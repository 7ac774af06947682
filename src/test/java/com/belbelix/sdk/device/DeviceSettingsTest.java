/*
 * Verifies that the airplane and location-accuracy helpers follow whatever is currently written
 * into the global and secure settings of Robolectric's application context.
 */
package com.belbelix.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /**
     * Both tests write through this context's resolver, so the helpers read the values the test
     * has just put.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void airplaneModeFollowsTheGlobalSetting() {
        // Turning the value on and then off again checks that the helper reads the setting on
        // every call, not once.
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(AirplaneStateCompat.isEnabled(context));
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        assertFalse(AirplaneStateCompat.isEnabled(context));
    }

    @Test
    public void locationAccuracyNamesEachModeAndNoneWhenOff() {
        // Each location mode is written in turn and must map to its own accuracy constant.
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals(LocationAccuracyCompat.HIGH, LocationAccuracyCompat.getAccuracy(context));
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        assertEquals(LocationAccuracyCompat.SENSORS_ONLY, LocationAccuracyCompat.getAccuracy(context));
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        assertEquals(LocationAccuracyCompat.BATTERY_SAVING, LocationAccuracyCompat.getAccuracy(context));
        // With location off there is no accuracy, so the helper returns null rather than a
        // constant.
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertNull(LocationAccuracyCompat.getAccuracy(context));
    }
}
