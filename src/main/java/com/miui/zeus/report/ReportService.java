/*
 * Carries a crash report into a background service, where EventReporter sends it and may also log
 * it. startReport checks its inputs and packs the report, debug flag and appKey into an Intent.
 * onHandleIntent runs on the IntentService worker thread, which meets EventReporter.report's rule
 * of running off the main thread.
 */
package com.miui.zeus.report;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;

import static com.naga.support.ConfigStringDecoder.decode;

public class ReportService extends IntentService {
    private Handler mainHandler;

    public ReportService() {
        super(decode(""));
        this.mainHandler = AppContext.getMainHandler();
    }

    public static void startReport(Context context, boolean isDebugBuild, String report, String appKey) {
        // Missing input is logged and dropped, and no service is started.
        if (context == null || TextUtils.isEmpty(report) || TextUtils.isEmpty(appKey)) {
            Logger.error(decode(""), decode(""));
            return;
        }

        Intent intent = new Intent(context, ReportService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decode(""), report);
        intent.putExtra(decode(""), isDebugBuild);
        intent.putExtra(decode(""), appKey);

        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any onHandleIntent, so AppContext is set by the time
        // EventReporter.getInstance first reads it.
        AppContext.init(this);
        Logger.logInfo(decode(""), decode(""));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String report = intent.getStringExtra(decode(""));

        boolean isDebugBuild = intent.getBooleanExtra(decode(""), false);
        if (isDebugBuild) {
            // Debug reports are also posted to the main thread through DebugReportRunnable before
            // the normal reporting below.
            this.mainHandler.post(new DebugReportRunnable(this, report));
        }
        Logger.error(decode(""), report);

        // Set on every intent, so file logging follows the debug flag of the report being handled.
        EventReporter.getInstance().setFileLogEnabled(isDebugBuild);
        EventReporter.getInstance().report(report, intent.getStringExtra(decode("")));
    }
}
