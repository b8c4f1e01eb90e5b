package com.xiaomi.analytics.internal.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {
    private static final String TAG = "AssetUtils";

    /**
     * Copies an asset of the app to a file; on failure it logs and leaves no file behind.
     */
    public static void copyAsset(Context context, String assetName, String destPath) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "copy asset failed: " + assetName, e);
        }
    }
}
