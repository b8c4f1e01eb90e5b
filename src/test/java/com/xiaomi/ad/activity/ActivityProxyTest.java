/*
 * Checks that ActivityProxy rejects a null activity or a null class loader with
 * IllegalArgumentException, and that its forwarding of onResume and onWindowFocusChanged throws
 * NoSuchMethodException when the method lookup finds nothing. The activity is built without going
 * through its lifecycle.
 */
package com.xiaomi.ad.activity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ActivityProxyTest {
    @Test
    public void refusesNullsAndStopsAtTheHiddenMethodName() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ClassLoader loader = getClass().getClassLoader();
        assertThrows(IllegalArgumentException.class, () -> new ActivityProxy(null, loader));
        assertThrows(IllegalArgumentException.class, () -> new ActivityProxy(activity, null));
        // The proxy passes the lookup failure on to its caller.
        ActivityProxy proxy = new ActivityProxy(activity, loader);
        // each method's name is hidden, so no lookup finds it
        assertThrows(NoSuchMethodException.class, proxy::onResume);
        assertThrows(NoSuchMethodException.class, () -> proxy.onWindowFocusChanged(true));
    }
}
