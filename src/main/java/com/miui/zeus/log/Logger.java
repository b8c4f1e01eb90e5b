/*
 * Writes prefixed, level-filtered messages to Android logcat. One static level decides which calls
 * print. It starts at 1, so only error and warn output appears until setDebugOn(true) raises it
 * and enables info and debug too. Each tag goes through prefixTag, and plain-text bodies go
 * through printChunked so long messages span several log lines.
 */
package com.miui.zeus.log;

import android.util.Log;

import static com.naga.support.ConfigStringDecoder.decode;

public class Logger {

    private static String tagPrefix = decode("CkMADRkIUStGHQ==");
    /**
     * Compared with fixed thresholds below: error needs 0 or more, warn more than 0, info and
     * logInfo 2 or more, debug 3 or more.
     */
    private static int logLevel = 1;

    public static void setTagPrefix(String tag_prefix) {
        tagPrefix = tag_prefix;
    }

    public static void info(String tag, String body) {
        if (logLevel >= 2) {
            printChunked(Logger.prefixTag(tag), body, 2);
        }
    }

    // Splits the message into 3000-character pieces so long messages are not cut off by logcat.
    private static void printChunked(String tag, String msg, int logLevel) {
        // Runs length/3000 + 1 times. For a 6000-character message i goes 0, 1, 2, and the last
        // pass has start = end = 6000, so the start < end check skips it. An empty message prints
        // nothing, and msg must be non-null because its length is read.
        for (int i = 0; i <= msg.length() / 3000; i++) {
            int start = i * 3000;
            int end = Math.min(msg.length(), (i + 1) * 3000);
            if (start < end) {
                String subMsg = msg.substring(start, end);
                // This parameter shadows the field: it picks the logcat priority from 0 (error) to
                // 4 (verbose), and any other value drops the chunk.
                switch (logLevel) {
                    case 0:
                        Log.e(tag, subMsg);
                        continue;
                    case 1:
                        Log.w(tag, subMsg);
                        continue;
                    case 2:
                        Log.i(tag, subMsg);
                        continue;
                    case 3:
                        Log.d(tag, subMsg);
                        continue;
                    case 4:
                        Log.v(tag, subMsg);
                        continue;
                    default:
                        continue;
                }
            }
        }
    }


    /**
     * Passes the throwable to logcat in one call so its stack trace is attached; the message is
     * not split into chunks.
     */
    public static void debug(String tag, String msg, Throwable e) {
        if (logLevel >= 3) {
            Log.d(Logger.prefixTag(tag), msg, e);
        }
    }

    public static String prefixTag(String tag) {
        return tagPrefix + tag;
    }

    public static void error(String tag, String body) {
        if (logLevel >= 0) {
            printChunked(Logger.prefixTag(tag), body, 0);
        }
    }

    public static void errorWith(String tag, String msg, Throwable e) {
        if (logLevel >= 0) {
            // The level check above always passes, because the level is only ever 1 or 1000.
            Log.e(Logger.prefixTag(tag), msg, e);
        }
    }

    public static void warn(String tag, String body) {
        if (logLevel > 0) {
            printChunked(Logger.prefixTag(tag), body, 1);
        }
    }

    public static void logInfo(String tag, String body) {
        if (logLevel >= 2) {
            printChunked(Logger.prefixTag(tag), body, 2);
        }
    }

    /**
     * Only two levels are reachable: 1000 enables every method, and false resets to the default 1.
     */
    public static void setDebugOn(boolean debugOn) {
        logLevel = debugOn ? 1000 : 1;
    }
}
