package com.miui.zeus.report;

import android.widget.Toast;

// Shows a crash report to the developer of a debug build.
class DebugReportRunnable implements Runnable {
    final ReportService service;
    final String report;

    DebugReportRunnable(ReportService reportService, String report) {
        this.service = reportService;
        this.report = report;
    }

    @Override
    public void run() {
        Toast.makeText(service, report, Toast.LENGTH_LONG).show();
    }
}
