package com.miui.zeus.report;

import android.content.Context;

// Counts and reports an app's uncaught exceptions.
public interface CrashMonitor {
    void init(Context context, String appKey);

    void addKeyword(String keyword);

    int getCrashCount();

    void clearCrashCount();

    static CrashMonitor getInstance() {
        return CrashHandler.getInstance();
    }
}
