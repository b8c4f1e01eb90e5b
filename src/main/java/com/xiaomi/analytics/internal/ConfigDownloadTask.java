/*
 * Fetches the core bytes from url with ConfigFetchTask.get and writes them to a temporary file
 * beside the cache path. It then renames that file onto the path and notifies the scheduler. Any
 * failure is logged and the temporary file removed; the callback runs only after a successful
 * rename.
 */
package com.xiaomi.analytics.internal;

import com.xiaomi.analytics.internal.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the core that {@link ConfigFetchTask} found to the scheduler's cachePath and tells the callback.
 */
class ConfigDownloadTask implements Runnable {
    private static final String TAG = "ConfigDownloadTask";
    final UpdateScheduler scheduler;
    /**
     * Set by the fetch task before this task is submitted; volatile, so the pool thread sees the
     * value.
     */
    volatile String url;

    ConfigDownloadTask(UpdateScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        File tmp = null;
        try {
            byte[] core = ConfigFetchTask.get(url);
            File target = new File(scheduler.cachePath);
            // Created in the target's directory, so the rename stays within one file system.
            tmp = File.createTempFile("core", ".tmp", target.getParentFile());
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(core);
            }
            // renameTo can fail if the target exists, so the old core is removed first.
            target.delete();
            if (!tmp.renameTo(target)) {
                throw new IllegalStateException("cannot move the core to " + target);
            }
            LogUtils.logInfo(TAG, "core " + scheduler.sdkVersionText + " " + scheduler.sdkTag + " saved");
            scheduler.notifyCallback();
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "core download failed", e);
            if (tmp != null) {
                tmp.delete();
            }
        }
    }
}
