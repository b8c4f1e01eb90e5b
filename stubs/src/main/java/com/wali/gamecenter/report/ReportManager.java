package com.wali.gamecenter.report;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the game center's report library (its report manager). In place of the report
 * server it delivers each report as one line to the report log: logcat, tag {@link #TAG}.
 */
public final class ReportManager {
    public static final String TAG = "GameCenterReport";

    private static Context appContext;

    private ReportManager() {
    }

    public static void Init(Context context) {
        appContext = context;
    }

    /**
     * Writes one report as "name key=value&key=value..." (fields without a value left out).
     * Nothing is delivered before {@link #Init(Context)}.
     */
    public static boolean deliver(String name, Map<String, String> fields) {
        if (appContext == null) {
            return false;
        }
        StringBuilder line = new StringBuilder(name);
        char separator = ' ';
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                line.append(separator).append(field.getKey()).append('=').append(field.getValue());
                separator = '&';
            }
        }
        Log.i(TAG, line.toString());
        return true;
    }
}
