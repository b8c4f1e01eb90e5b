// Stand-in for the system's analytics service (outside code, not to be had here): it keeps the events
// it is given, in order, and reports its own version.
package com.miui.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnalyticsService extends Service {
    public static final String VERSION = "1.0.0";
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean debugOn;

    private final ICore.Stub binder = new ICore.Stub() {
        @Override
        public void trackEvent(String event) {
            events.add(event);
        }

        @Override
        public void trackEvents(String[] batch) {
            events.addAll(Arrays.asList(batch));
        }

        @Override
        public String getVersionName() {
            return VERSION;
        }

        @Override
        public void setDebugOn(boolean on) {
            debugOn = on;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public List<String> getEvents() {
        return new ArrayList<String>(events);
    }
}
