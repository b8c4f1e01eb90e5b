package com.miui.zeus.utils.io;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    // Lets other apps read the file.
    public static boolean makeReadable(File file) {
        return file.setReadable(true, false);
    }

    // Lets other apps read and enter the directory.
    public static boolean makeReadableExecutable(File file) {
        return file.setReadable(true, false) && file.setExecutable(true, false);
    }
}
