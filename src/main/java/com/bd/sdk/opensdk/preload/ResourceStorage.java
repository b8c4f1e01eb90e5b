/*
 * Stores the first bytes of each resource in a "prefetch" folder under the app cache, naming each
 * file by the hashed key. When a download finishes, it passes the result to the callbacks
 * registered for that key and then saves a Record of it. The callback map and the record store are
 * both keyed by the same key string that Downloader passes back.
 */
package com.bd.sdk.opensdk.preload;

import android.content.Context;

import com.bd.sdk.opensdk.g.db.RecordStore;
import com.bd.sdk.opensdk.util.KeyHasher;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Keeps the head of each resource in a cache folder of the app, and a Record of each download
public class ResourceStorage {
    private final File dir;
    private final RecordStore records;
    /**
     * The lists are copy-on-write, so callbacks can be added for a key while a finished download
     * is iterating that key's list.
     */
    private final Map<String, List<Downloader.DownloadCallback>> callbacks = new ConcurrentHashMap<>();

    public ResourceStorage(Context context) {
        this.dir = new File(context.getCacheDir(), "prefetch");
        this.records = RecordStore.open(context);
    }

    public File getCacheFile(String key) {
        return new File(dir, KeyHasher.hash(key));
    }

    public void addCallback(String key, Downloader.DownloadCallback callback) {
        callbacks.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(callback);
    }

    /**
     * Drops every callback for the key at once.
     */
    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    public void download(String key, int maxBytes) throws IOException {
        // The folder may not exist yet, and FileOutputStream throws without it.
        dir.mkdirs();
        Downloader.download(key, getCacheFile(key), maxBytes, (k, length) -> {
            List<Downloader.DownloadCallback> list = callbacks.get(k);
            if (list != null) {
                for (Downloader.DownloadCallback callback : list) {
                    callback.onDownloaded(k, length);
                }
            }
            // Runs after the callbacks, so if one throws, no Record is saved; the timestamp is the
            // epoch milliseconds as text.
            records.put(k, new Record(k, length, String.valueOf(System.currentTimeMillis())));
        });
    }
}
