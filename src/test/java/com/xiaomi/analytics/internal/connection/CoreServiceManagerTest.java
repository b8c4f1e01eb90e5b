/*
 * Checks, under Robolectric, that analytics events tracked before the SDK has chosen its core are
 * queued and then delivered in call order to an AnalyticsService bound through the shadow
 * application. setUp resets the shared SDK state. The test then registers the service's binder for
 * CoreServiceManager.SERVICE_COMPONENT before asking Analytics for a tracker. Delivery happens
 * only once the main looper is idled, so the test alternates idling and sleeping until the queued
 * events arrive.
 */
package com.xiaomi.analytics.internal.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.miui.analytics.AnalyticsService;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Tracker;
import com.xiaomi.analytics.internal.SdkManager;
import com.xiaomi.analytics.internal.SdkManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, getCurrentSdk could still be non-null from an earlier test, and the
        // assertNull below would not hold.
        SdkManagerTest.freshStart();
    }

    /** Binds the core service's component to the stand-in system service, as Robolectric binds a component to a binder. */
    public static AnalyticsService bindStandInService(Application app) {
        AnalyticsService service = Robolectric.setupService(AnalyticsService.class);
        // Registering the binder before Analytics.getInstance runs means any bind to this
        // component gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(CoreServiceManager.SERVICE_COMPONENT, service.onBind(new Intent()));
        return service;
    }

    @Test
    public void eventsTrackedBeforeTheCoreIsChosenReachItInOrder() throws Exception {
        AnalyticsService service = bindStandInService(app);
        Tracker tracker = Analytics.getInstance(app).getTracker("key");
        // the core is still being chosen: the service connects only when the host's main looper runs
        tracker.track("first", Actions.newCustomAction().addParam("n", 1));
        tracker.track("second", Actions.newCustomAction().addParam("s", "x").addParam("t", 2L));
        // The null action is tracked too, but the final count of three shows it never reaches the
        // service.
        tracker.track("dropped", null);
        assertNull(SdkManager.getInstance(app).getCurrentSdk());
        assertTrue(service.getEvents().isEmpty());

        // Allows up to 500 rounds of 20 ms (about 10 seconds). It stops as soon as the two queued
        // events, "first" and "second", have arrived.
        for (int i = 0; i < 500 && service.getEvents().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // "third" is tracked after the service is connected, so it must land directly after the
        // two queued events, giving three in total.
        tracker.track("third", Actions.newCustomAction().addParam("n", 3));
        List<String> events = service.getEvents();
        assertEquals(3, events.size());
        // Events are matched as JSON fragments. The long param 2L from "second" is expected to
        // serialize as plain 2.
        assertTrue(events.get(0), events.get(0).contains("\"event\":\"first\"") && events.get(0).contains("\"n\":1"));
        assertTrue(events.get(1), events.get(1).contains("\"event\":\"second\"") && events.get(1).contains("\"t\":2"));
        assertTrue(events.get(2), events.get(2).contains("\"event\":\"third\""));
    }
}
