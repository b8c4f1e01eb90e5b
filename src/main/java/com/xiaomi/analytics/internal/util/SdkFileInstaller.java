/*
 * Opens the core file as a zip and tries the device's ABIs in order of preference, rescanning
 * every entry for each ABI until one yields a library. Matching entries are streamed into libDir
 * under their bare file names.
 */
package com.xiaomi.analytics.internal.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the native libraries that a core file carries for this device's first ABI it holds.
 */
public class SdkFileInstaller {

    /**
     * Throws IOException when the zip can't be opened or a copy fails; files already written by
     * then stay in libDir.
     */
    public static void install(Context context, String sdkPath, String libDir) throws IOException {
        try (ZipFile zip = new ZipFile(sdkPath)) {
            for (String abi : Build.SUPPORTED_ABIS) {
                String prefix = "lib/" + abi + "/";
                boolean found = false;
                // The entry list is walked afresh for each ABI.
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Skips directories, other ABIs and anything nested deeper, so
                    // lib/arm64-v8a/libx.so is copied as libx.so while lib/arm64-v8a/sub/libx.so
                    // is not.
                    if (entry.isDirectory() || !name.startsWith(prefix) || name.indexOf('/', prefix.length()) >= 0) {
                        continue;
                    }
                    found = true;
                    File dir = new File(libDir);
                    // mkdirs runs for each match and its result is not checked, so a directory
                    // that can't be made shows up as the FileOutputStream failing.
                    dir.mkdirs();
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream out = new FileOutputStream(new File(dir, name.substring(prefix.length())))) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                // Stopping at the first ABI with any library keeps ABIs from mixing in libDir;
                // when no ABI matches, nothing is written.
                if (found) {
                    return;
                }
            }
        }
    }
}
