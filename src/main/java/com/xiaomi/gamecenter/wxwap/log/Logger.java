/*
 * Logging facade whose level methods have empty bodies, so a call costs only the evaluation of its
 * arguments. The enabled flags are compile-time constants, so blocks guarded by them are dropped
 * by the compiler. logError forwards to error, which discards what it is given.
 */
package com.xiaomi.gamecenter.wxwap.log;

import com.naga.support.ConfigStringDecoder;

// Logging calls are no-ops in this build.
public class Logger {
	/**
	 * All six flags are false, and the methods below never read them; a caller has to check a flag
	 * itself for the flag to matter.
	 */
	public static final boolean VERBOSE_ENABLED = false;
	public static final boolean DEBUG_ENABLED = false;
	public static final boolean INFO_ENABLED = false;
	public static final boolean WARN_ENABLED = false;
	public static final boolean ERROR_ENABLED = false;
	public static final boolean ASSERT_ENABLED = false;
	private static final int LEVEL_VERBOSE = 1;
	private static final int LEVEL_DEBUG = 2;
	private static final int LEVEL_INFO = 3;
	private static final int LEVEL_WARN = 4;
	private static final int LEVEL_ERROR = 5;
	private static final int LEVEL_DEFAULT = LEVEL_VERBOSE;
	
	
	public static void logError(String msg) {
		// The tag is decoded on every call even though error ignores both of its arguments.
		error(ConfigStringDecoder.decode("K0USA1EA"), msg);
	}
	
	public static void verbose(String tag, String msg) {
	}

	public static void verbose(String tag, String msg,
			Throwable tr) {
	}

	public static void logThrowable(Throwable tr) {
	}

	public static void debug(String tag, String msg) {
	}

	public static void debug(String tag, String msg,
			Throwable tr) {
	}

	public static void info(String tag, String msg) {
	}

	public static void info(String tag, String msg,
			Throwable tr) {
	}

	public static void warn(String tag, String msg) {
	}

	public static void warn(String tag, String msg,
			Throwable tr) {
	}

	public static void error(String tag, String msg) {
	}

	public static void error(String tag, String msg,
			Throwable tr) {
	}
}
