/*
 * Queries the update server and records the offered core's version, tag and type on the scheduler.
 * It then starts the scheduler's download task with the offered url on the thread pool. An empty
 * url in the answer ends the check with nothing changed, and any failure is only logged. The
 * download task uses the shared get helper to fetch the core as well.
 */
package com.xiaomi.analytics.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.util.LogUtils;
import com.xiaomi.analytics.internal.util.ThreadPool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server for the newest core. The server answers JSON:
 * {"url": where to download it, "version": its version, "tag": its tag, "type": 1 when the app should retry at once}.
 * The server's address is the system property {@value #SERVER_PROPERTY}.
 */
class ConfigFetchTask implements Runnable {
    static final String SERVER_PROPERTY = "analytics.update.server";
    private static final String TAG = "ConfigFetchTask";
    /**
     * 15 seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;
    final UpdateScheduler scheduler;

    ConfigFetchTask(UpdateScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        try {
            String server = System.getProperty(SERVER_PROPERTY, ConfigStringDecoder.decode(""));
            // Adds the package name and the scheduler's id as query parameters to the server
            // address.
            String url = Uri.parse(server).buildUpon()
                    .appendQueryParameter("pkg", scheduler.mContext.getPackageName())
                    .appendQueryParameter("id", scheduler.generateId())
                    .build().toString();
            // The whole answer is read into memory and parsed as UTF-8 JSON.
            JSONObject answer = new JSONObject(new String(get(url), "UTF-8"));
            String coreUrl = answer.optString("url");
            if (TextUtils.isEmpty(coreUrl)) {
                LogUtils.logInfo(TAG, "no newer core");
                return;
            }
            scheduler.sdkVersionText = answer.optString("version");
            scheduler.sdkTag = answer.optString("tag");
            // optInt gives 0 when type is missing.
            scheduler.updateType = answer.optInt("type");
            // The scheduler's post task must be a ConfigDownloadTask. Any other type throws
            // ClassCastException, which the catch below logs as a failed check.
            ConfigDownloadTask download = (ConfigDownloadTask) scheduler.postTask;
            download.url = coreUrl;
            ThreadPool.execute(download);
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "update check failed", e);
        }
    }

    static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Releases the connection whether the read succeeded or threw.
            connection.disconnect();
        }
    }
}
