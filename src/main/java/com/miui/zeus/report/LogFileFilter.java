/*
 * Accepts only rotated copies of one day's log: names that start with that day's file name and
 * contain a fixed marker, which rotateLogFile uses to find existing numbered copies.
 */
package com.miui.zeus.report;

import java.io.File;
import java.io.FilenameFilter;

import static com.naga.support.ConfigStringDecoder.decode;

class LogFileFilter implements FilenameFilter {
    final EventReporter owner;
    final String fileName;

    LogFileFilter(EventReporter eventReporter, String fileName) {
        this.owner = eventReporter;
        this.fileName = fileName;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(this.fileName) && name.contains(decode("Jw=="));
    }
}
