/*
 * Guesses which app is in front: a singleton keeps the application context from init and, on
 * request, reads the last hour of usage events, falling back to the running-process list. Until
 * init has run it answers null.
 */
package com.xiaomi.game.plugin.stat.report.foreground;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

public class ForegroundAppDetector {
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long EVENT_WINDOW = 60 * 60 * 1000L;
    private static ForegroundAppDetector instance;

    private Context context;

    private ForegroundAppDetector() {
    }

    public static synchronized ForegroundAppDetector getInstance() {
        if (instance == null) {
            instance = new ForegroundAppDetector();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context stops the singleton from holding on to a passed-in
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The package last moved to the foreground in the usage events, else the package of the
     * foreground process; null when the system tells neither.
     */
    public String getTopPackageName() {
        if (context == null) {
            return null;
        }
        try {
            String top = null;
            UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usage != null) {
                long now = System.currentTimeMillis();
                UsageEvents events = usage.queryEvents(now - EVENT_WINDOW, now);
                UsageEvents.Event event = new UsageEvents.Event();
                // Events arrive oldest first, so overwriting top on every MOVE_TO_FOREGROUND
                // leaves the latest one.
                while (events != null && events.getNextEvent(event)) {
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        top = event.getPackageName();
                    }
                }
            }
            if (top != null) {
                return top;
            }
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // The first foreground process found wins; its first package is used, or its
                    // process name when it lists none.
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing service, is printed and ends in null.
            e.printStackTrace();
        }
        return null;
    }
}
