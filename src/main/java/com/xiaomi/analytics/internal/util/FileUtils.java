/*
 * Deletes a file or a whole directory tree, children first, since a directory must be empty before
 * it can go.
 */
package com.xiaomi.analytics.internal.util;

import java.io.File;

public class FileUtils {

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
