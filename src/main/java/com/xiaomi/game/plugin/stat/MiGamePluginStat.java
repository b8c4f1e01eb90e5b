/*
 * Process-wide stat entry point: a lazily made singleton whose init starts foreground detection,
 * the stat reporter and the crash reporter, then puts a crash hook in front of the existing
 * default uncaught-exception handler. The statReporter field doubles as the flag that init has
 * already run.
 */
package com.xiaomi.game.plugin.stat;

import com.xiaomi.game.plugin.stat.report.StatReporter;
import com.xiaomi.game.plugin.stat.report.foreground.ForegroundAppDetector;
import com.xiaomi.game.plugin.stat.report2.CrashReporter;

public class MiGamePluginStat {
    private static MiGamePluginStat sInstance;

    private StatReporter statReporter;

    private MiGamePluginStat() {
    }

    /**
     * Synchronized so two threads can't each create an instance.
     */
    public static synchronized MiGamePluginStat getsInstance() {
        if (sInstance == null) {
            sInstance = new MiGamePluginStat();
        }
        return sInstance;
    }

    /**
     * Starts the startup and usage reports and the crash reporter, once; crashes are then
     * reported before they go on to the handler that was there before.
     */
    public synchronized void initWithChannelAndPkgNameList(MiGamePluginStatConfig config) {
        // A second call, even with another config, does nothing.
        if (statReporter != null) {
            return;
        }
        ForegroundAppDetector.getInstance().init(config.getContext());
        statReporter = new StatReporter(config);
        final CrashReporter crashReporter = CrashReporter.getInstance();
        crashReporter.init(config);
        // Captured before the replacement so the new handler can pass the crash on; null means
        // there was no earlier handler.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Errors from reporting are swallowed so the earlier handler still gets the crash.
                try {
                    crashReporter.reportException(e);
                } catch (Throwable ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
