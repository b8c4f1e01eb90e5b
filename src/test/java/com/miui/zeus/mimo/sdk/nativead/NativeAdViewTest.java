/*
 * Checks a native ad view that shows an initial view, refreshes on a timer through its handler,
 * swaps in plug-in ads delivered through AdLoadListener, and stops refreshing once the circulation
 * limit is reached or the view is detached. The settings object gives a 1000 ms refresh interval
 * and at most 2 circulations, and failures collects the argument of every failure callback.
 * attach() puts the view in an activity and drains the main looper so the work scheduled on
 * attachment runs. load() creates a plug-in ad on the shared pool, wires it to the view and then
 * lets 500 ms of main-looper time pass.
 */
package com.miui.zeus.mimo.sdk.nativead;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ThreadPools;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.common.PluginLoader;
import com.xiaomi.ad.common.payload.AdPayload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {
    /**
     * Receives the object handed to the failure callback; the plug-in test expects that object to
     * be settings itself.
     */
    private final List<IMimoNativeAd> failures = new ArrayList<>();
    /**
     * Refresh every 1000 ms and at most 2 circulations for any tag, so the second successful load
     * in the plug-in test reaches the limit.
     */
    private final IMimoNativeAd settings = new IMimoNativeAd() {
        public long getGlobalRefreshInterval() {
            return 1000;
        }

        public int getCirculationMaxTime(String tagId) {
            return 2;
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        // The application context is set before each test so that code reading it through
        // AppContext finds the Robolectric application.
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private NativeAdView attach(View first) {
        NativeAdView view = new NativeAdView("tag", "key", first, failures::add, settings);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private IPluginMimoNativeAd load(NativeAdView view, String payload) throws Exception {
        // createNativeAd runs on ThreadPools.executor, and get() blocks until it finishes and
        // rethrows any failure as an ExecutionException.
        IPluginMimoNativeAd ad = ThreadPools.executor.submit(() -> PluginLoader.getInstance().createNativeAd()).get();
        ad.init("tag", "key", new AdLoadListener(view, ad));
        ad.load(payload);
        // Runs the main-thread work posted with delays of up to 500 ms after the load, such as
        // showing the new ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ad;
    }

    @Test
    public void refreshStopsWhereThePowerServiceNameIsHiddenAndEndsWhenDetached() {
        View first = new View(activity);
        NativeAdView view = attach(first);
        // Attaching the view is enough to schedule the first refresh.
        assertTrue(view.handler.hasCallbacks(view.refreshTask));

        // 1000 ms is one refresh interval, so the refresh task becomes due; the handler's looper
        // and then the main looper are drained so the task and anything it posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(view.handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // canShowAd finds no power service (its name is hidden): nothing loads, the refresh comes again
        assertEquals(1, view.getChildCount());
        assertSame(first, view.mCurrentView);
        assertTrue(failures.isEmpty());
        assertTrue(view.handler.hasCallbacks(view.refreshTask));

        // After cancelRefresh and detaching, a refresh posted by hand still runs once but must not
        // schedule itself again.
        view.cancelRefresh();
        assertFalse(view.handler.hasCallbacks(view.refreshTask));
        activity.setContentView(new View(activity));
        view.handler.post(view.refreshTask);
        shadowOf(view.handler.getLooper()).idle();
        assertFalse(view.handler.hasCallbacks(view.refreshTask));
    }

    @Test
    public void pluginAdSlidesInCountsDownAndFailureTellsTheListener() throws Exception {
        View first = new View(activity);
        NativeAdView view = attach(first);
        // The timed refresh is cancelled so that only the explicit loads below change the shown
        // child.
        view.cancelRefresh();

        load(view, new AdPayload().toString());
        assertEquals(1, view.getChildCount());
        TextView shown = (TextView) view.getChildAt(0);
        // The plug-in's ad is a TextView reading "Ad"; it replaces the first view as the single
        // child, and pendingAd is cleared once the ad is shown.
        assertEquals("Ad", shown.getText().toString());
        assertSame(shown, view.mCurrentView);
        assertNull(view.pendingAd);
        // A successful show schedules the next refresh.
        assertTrue(view.handler.hasCallbacks(view.refreshTask));

        view.cancelRefresh();
        // This second load is the second circulation, which is the limit of 2 from settings.
        load(view, new AdPayload().toString());
        assertEquals(1, view.getChildCount());
        assertFalse(shown == view.getChildAt(0));
        // circulations used up: no more refresh, and a refresh already due neither loads nor comes again
        assertFalse(view.handler.hasCallbacks(view.refreshTask));
        view.handler.post(view.refreshTask);
        shadowOf(view.handler.getLooper()).idle();
        assertFalse(view.handler.hasCallbacks(view.refreshTask));

        assertTrue(failures.isEmpty());
        // A payload that is not JSON ends in the failure callback, which is called exactly once
        // and receives the settings object.
        load(view, "not json");
        assertEquals(1, failures.size());
        assertSame(settings, failures.get(0));

        // removeChild takes out the group and also empties it, leaving only the ad as a child.
        FrameLayout group = new FrameLayout(activity);
        group.addView(new View(activity));
        view.addView(group);
        view.removeChild(group);
        assertEquals(0, group.getChildCount());
        assertEquals(1, view.getChildCount());

        // recycle removes every child, including the shown ad.
        view.recycle();
        assertEquals(0, view.getChildCount());
    }
}
