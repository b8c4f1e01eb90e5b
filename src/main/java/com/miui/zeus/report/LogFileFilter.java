package com.miui.zeus.report;

import java.io.File;
import java.io.FilenameFilter;

import static com.naga.support.ConfigStringDecoder.decode;

class LogFileFilter implements FilenameFilter {
    final EventReporter owner;
    final String fileName;

    LogFileFilter(EventReporter eventReporter, String str) {
        this.owner = eventReporter;
        this.fileName = str;
    }

    @Override
    public boolean accept(File file, String str) {
        return str.startsWith(this.fileName) && str.contains(decode("Jw=="));
    }
}
