/*
 * Checks a set of device-state helpers against settings and system services faked through
 * Robolectric, then runs the Reflection utility on this test class and on platform classes. The
 * test first confirms that airplane mode reads off. It then writes every setting and shadow value
 * in one block, and only after that asserts, so each helper is read against the changed device.
 */
package com.belbelix.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belbelix.sdk.utils.Reflection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceCompatTest {

    /** Read by Reflection below. */
    public static String label = "before";

    @Test
    public void theHelpersAnswerFromTheDeviceSettingsAndClasses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver settings = context.getContentResolver();
        // Read before any setting is written, so it shows that the default is off.
        assertFalse(AirplaneStateCompat.isEnabled(context));
        Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.Global.putInt(settings, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Secure.putInt(settings, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_HSPAP);
        // Registers 100 total, 20 free and 10 available blocks for /data; the helper is expected
        // to report the available count, not the free one.
        ShadowStatFs.registerStats("/data", 100, 20, 10);

        assertTrue(AirplaneStateCompat.isEnabled(context));
        assertTrue(DeveloperOptionsCompat.isDeveloperOptionsEnabled(context));
        assertEquals(LocationAccuracyCompat.SENSORS_ONLY, LocationAccuracyCompat.getAccuracy(context));
        assertEquals(Boolean.TRUE, LockScreenStateCompat.isEnabled(context));
        // The HSPAP type set above is expected under its display name.
        assertEquals("HSPA+", TelephonyManagerCompat.from(context).getNetworkTypeName());
        // Example: 10 available blocks times the shadow's block size.
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, AvailableSpaceCompat.getBytes(context, "/data"));

        String test = DeviceCompatTest.class.getName();
        assertTrue(Reflection.classFound(test));
        assertFalse(Reflection.classFound(test + "Missing"));
        // Writes the public static label by name, so the read that follows sees the new value.
        Reflection.setStaticField(test, "label", "after");
        assertEquals("after", Reflection.getStaticField(test, "label"));
        List<?> list = Reflection.instantiateClassWithEmptyConstructor("java.util.ArrayList", List.class);
        assertTrue(list.isEmpty());
        // Calls append(String) through reflection on a builder holding "ab"; the returned builder
        // reads "abc".
        assertEquals("abc", new Reflection.MethodBuilder(new StringBuilder("ab"), "append")
                .addParam(String.class, "c").execute().toString());
    }
}
