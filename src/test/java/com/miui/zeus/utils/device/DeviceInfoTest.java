/*
 * Checks DeviceInfo's getters against the values Robolectric reports for the device, and which
 * lookups come back null or empty in this environment. Before each test every static field of
 * DeviceInfo is reset by reflection, int fields to 0 and all others to null, so no cached value
 * survives from a previous test. The test also covers the IMEI hash read from prefs and the
 * main-thread check.
 */
package com.miui.zeus.utils.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.HashUtils;
import com.miui.zeus.utils.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetCaches() throws Exception {
        AppContext.init(app);
        // Only int statics get 0; all other statics are set to null, which clears cached objects
        // so each getter computes its value again.
        for (Field f : DeviceInfo.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == int.class ? 0 : null);
            }
        }
    }

    @Test
    public void readsDeviceFactsAndStopsAtHiddenNames() throws Exception {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Min and max of width and height, so the result does not depend on screen orientation.
        assertEquals(Math.min(dm.widthPixels, dm.heightPixels), DeviceInfo.getMinScreenSize(app));
        assertEquals(Math.max(dm.widthPixels, dm.heightPixels), DeviceInfo.getMaxScreenSize(app));
        assertEquals(dm.density, DeviceInfo.getScreenDensity(app), 0f);
        assertEquals(Build.VERSION.RELEASE, DeviceInfo.getOsVersion(app));
        assertEquals(Build.VERSION.INCREMENTAL, DeviceInfo.getOsIncremental());
        assertEquals(Locale.getDefault().toString(), DeviceInfo.getLocale());
        assertEquals(Locale.getDefault().getLanguage(), DeviceInfo.getLanguage());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
                DeviceInfo.getOwnVersionCode(app));
        // 100 total blocks, 20 free and 10 available: the expected 10 × 4096 / 1024 = 40 shows
        // that the result is the available (not free) blocks times a 4096-byte block size, in
        // kilobytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        assertEquals(10 * 4096 / 1024, DeviceInfo.getAvailableDataSpace());

        // Hidden names stop these: the interface name, the service names, the setting key, the class names.
        assertNull(DeviceInfo.getMacHash(app));
        assertNull(DeviceInfo.getImeiHash(app));
        assertEquals("", DeviceInfo.getProcessName(app));
        assertEquals("", DeviceInfo.getAndroidIdHash(app));
        assertEquals("", DeviceInfo.getCountryCode());
        assertFalse(DeviceInfo.isSelfInForeground(app));

        // The IMEI once cached in the prefs (hidden prefs name and key) is hashed from there.
        new PrefsStore("").putString("", "imei-1");
        // Once a value is stored in prefs, getImeiHash returns HashUtils.hash of that value
        // instead of null.
        assertEquals(HashUtils.hash("imei-1"), DeviceInfo.getImeiHash(app));

        // On the main thread the check throws a RuntimeException; on a new thread it must not
        // throw, since get() would rethrow the failure.
        assertThrows(RuntimeException.class, DeviceInfo::assertNotMainThread);
        FutureTask<Void> background = new FutureTask<>(DeviceInfo::assertNotMainThread, null);
        new Thread(background).start();
        background.get();
    }
}
