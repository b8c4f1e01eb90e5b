/*
 * Copies at most maxBytes from the start of the URL given as key into a file, then reports the
 * byte count to the callback. It asks the server for that byte range and also stops the copy at
 * maxBytes itself. The callback runs only after both streams are closed and the connection is
 * disconnected, and not at all if an IOException is thrown.
 */
package com.bd.sdk.opensdk.preload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads the first bytes of a resource (the key is its URL) into a file
public class Downloader {
    public interface DownloadCallback {
        void onDownloaded(String key, long length);
    }

    public static void download(String key, File file, int maxBytes, DownloadCallback callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(key).openConnection();
        conn.setRequestProperty("Range", "bytes=0-" + (maxBytes - 1));
        long length = 0;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // Each read asks for at most what is left, so with maxBytes 20000 the chunks are at
            // most 8192, 8192 and 3616 bytes; the loop ends at maxBytes or when read returns -1 at
            // end of stream.
            while (length < maxBytes && (n = in.read(buf, 0, (int) Math.min(buf.length, maxBytes - length))) > 0) {
                out.write(buf, 0, n);
                length += n;
            }
        } finally {
            conn.disconnect();
        }
        callback.onDownloaded(key, length);
    }
}
