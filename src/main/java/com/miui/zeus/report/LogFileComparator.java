/*
 * Sorts files by modification time, newest first; compare never uses the owning reporter it keeps.
 */
package com.miui.zeus.report;

import java.io.File;
import java.util.Comparator;

// Newest log file first.
class LogFileComparator implements Comparator<File> {
    final EventReporter owner;

    LogFileComparator(EventReporter eventReporter) {
        this.owner = eventReporter;
    }

    @Override
    public int compare(File a, File b) {
        // Putting b before a reverses the order: a newer b gives a negative result, so b sorts
        // first.
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
