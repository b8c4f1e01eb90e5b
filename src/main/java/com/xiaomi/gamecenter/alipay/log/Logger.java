/*
 * Static logging facade in which every two-argument and throwable method has an empty body, so no
 * call produces output, including the sign strings and appKey that PayOrder passes in. The
 * single-argument info and debug overloads forward to the two-argument versions with a fixed tag.
 * The enable flags are constant false values and the level numbers are private, and none of the
 * methods here reads either.
 */
package com.xiaomi.gamecenter.alipay.log;

import com.naga.support.ConfigStringDecoder;

public class Logger {

    /**
     * Public and final, so callers can test them but they cannot be switched on at run time.
     */
    public static final boolean enableVerbose = false;
    public static final boolean enableDebug = false;
    public static final boolean enableInfo = false;
    public static final boolean enableWarn = false;
    public static final boolean enableError = false;
    public static final boolean enableFatal = false;

    /**
     * Levels rise from verbose at 1 to error at 5, and the default is verbose.
     */
    private static final int levelVerbose = 1;
    private static final int levelDebug = 2;
    private static final int levelInfo = 3;
    private static final int levelWarn = 4;
    private static final int levelError = 5;

    private static final int levelDefault = levelVerbose;

    public static void info(String log) {
        // The tag is decoded on every call even though the target method does nothing with it.
        info(ConfigStringDecoder.decode(""), log);
    }

    public static void info(String tag, String log) {

    }

    public static void infoWithThrowable(String tag, String log, Throwable throwable) {

    }

    public static void infoThrowable(Throwable throwable) {

    }

    public static void debug(String log) {

        debug(ConfigStringDecoder.decode(""), log);
    }

    public static void debug(String tag, String log) {

    }

    public static void debugWithThrowable(String tag, String log, Throwable throwable) {

    }

    public static void warn(String tag, String log) {

    }

    public static void warnWithThrowable(String tag, String log, Throwable throwable) {

    }

    public static void verbose(String tag, String log) {

    }

    public static void verboseWithThrowable(String tag, String log, Throwable throwable) {

    }

    public static void error(String tag, String log) {

    }

    public static void errorWithThrowable(String tag, String log, Throwable throwable) {

    }

}
