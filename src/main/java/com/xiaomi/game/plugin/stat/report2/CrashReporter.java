/*
 * Records uncaught exceptions as crash reports and sends a daily stats ping, doing most network
 * work on one background thread. init must run first. It stores the config and a millisecond
 * session id, then queues a session refresh, may queue a daily UploadTask, and queues a retry of
 * any report cached in preferences. reportException builds a sorted parameter map from the config,
 * device details and the exception, stores the encoded query through DeviceInfo.saveValue, and
 * then tries to upload it on the calling thread. uploadReport clears the stored copy only after
 * the server accepts it, so a failed send stays cached for a later init.
 */
package com.xiaomi.game.plugin.stat.report2;

import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.game.plugin.stat.MiGamePluginStatConfig;
import com.xiaomi.game.plugin.stat.log.StatHelper;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrashReporter {
	/**
	 * Volatile is what makes the double-checked locking in getInstance publish a fully constructed
	 * object to other threads.
	 */
	private static volatile CrashReporter instance;
	private String sessionId;
	private ReportQueue queue;
	/**
	 * One thread means tasks queued by init run in order: session refresh, then the daily
	 * UploadTask if queued, then the cached-report upload.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Package-visible because UploadTask reads it directly; it is null until init, so every other
	 * method must be called after init.
	 */
	MiGamePluginStatConfig config;
	private CrashReporter() {

	}

	public static CrashReporter getInstance() {
		if (instance == null) {
			synchronized (CrashReporter.class) {
				if (instance == null) {
					instance = new CrashReporter();
				}
			}
		}

		return instance;
	}

	/**
	 * Returns false without queuing anything when StatHelper.isPluginEnabled is true. Returns true
	 * without queuing when today's date string equals the one saved after the last successful
	 * daily upload. Otherwise it queues an UploadTask and returns true; init ignores the result.
	 */
	private boolean sendCachedStats() {
		if (StatHelper.isPluginEnabled(config.getContext())) {
			return false;
		}

		if (DeviceInfo.isSameDay(config.getContext())) {
			StatHelper.logDebug(ConfigStringDecoder.decode(""));
			return true;
		}

		executor.execute(new UploadTask(this));

		return true;
	}

	public void init(MiGamePluginStatConfig config) {
		// The same id is stamped into every report built by reportException until init runs again.
		this.sessionId = String.valueOf(System.currentTimeMillis());
		this.config = config;
		executor.execute(new Runnable() {

			@Override
			public void run() {
				SessionManager.getInstance(config).refreshSession();

			}
		});
		queue = new ReportQueue(this.config.getContext(), this.config.getUploadPolicy());
		sendCachedStats();
		// Read on the calling thread before queuing, so the task sends the report as cached at
		// init time; this is null when none exists or when it is older than three days.
		final String data = DeviceInfo.getCachedSession(this.config.getContext());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				uploadReport(data);
			}
		});
	}

	/**
	 * Returns false when the plugin check is true or the last send was under a minute ago, and
	 * true otherwise, whether the post succeeded or not. An empty payload is only logged. If
	 * submitStats throws, the exception is swallowed and the last-sent time is not updated.
	 */
	boolean uploadReport(String sessionData) {
		if (StatHelper.isPluginEnabled(config.getContext())) {
			return false;
		}

		// uploads are throttled to one per minute
		if (!DeviceInfo.isThrottleExpired(config.getContext())) {
			StatHelper.logDebug(ConfigStringDecoder.decode(""));
			return false;
		}

		try {
			if (!TextUtils.isEmpty(sessionData)) {
				StatHelper.logDebug(ConfigStringDecoder.decode("") + sessionData);
				// submit crash report
				if (HttpHelper.submitStats(config.getContext(), sessionData)) {
					StatHelper.logDebug(ConfigStringDecoder.decode(""));
					DeviceInfo.saveValue(config.getContext(), null);
				} else {
					StatHelper.logDebug(ConfigStringDecoder.decode(""));
				}

				// Stamped after every attempt, success or failure, which starts the one-minute
				// throttle.
				DeviceInfo.saveLastSentTime(config.getContext());
			} else {
				StatHelper.logDebug(ConfigStringDecoder.decode(""));
			}
		} catch (Throwable t) {
			if (StatHelper.isDebugEnabled()) {
				t.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Returns false for a null exception or an empty stack trace, otherwise true, even when
	 * building or sending the report failed.
	 */
	public boolean reportException(Throwable exception) {
		if (exception == null) {
			return false;
		}
		StatHelper.logDebug(ConfigStringDecoder.decode("") + exception);
		String stacktrace = Log.getStackTraceString(exception);
		if (TextUtils.isEmpty(stacktrace)) {
			StatHelper.logDebug(ConfigStringDecoder.decode(""));
			return false;
		}

		try {
			// On the main thread the policy is replaced with one built with no detections, so the
			// synchronous disk and network work below is not flagged by a stricter policy.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				StatHelper.logDebug(ConfigStringDecoder.decode(""));
				// StrictMode.setThreadPolicy exists only from API level 9.
				if (Build.VERSION.SDK_INT >= 9) {
					StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().build());
				}
			} else {
				StatHelper.logDebug(ConfigStringDecoder.decode(""));
			}

			// A TreeMap hands buildQuery the parameters in sorted key order, whatever order they
			// are put in.
			Map<String, String> params = new TreeMap<String, String>();
			params.put(ConfigStringDecoder.decode(""), config.getAppId());
			params.put(ConfigStringDecoder.decode(""), config.getAppKey());
			params.put(ConfigStringDecoder.decode(""), DeviceInfo.getDeviceUniqueId(config.getContext()));
			params.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + Build.VERSION.SDK_INT);
			params.put(ConfigStringDecoder.decode(""), Build.MODEL);
			params.put(ConfigStringDecoder.decode(""), config.getChannel());
			params.put(ConfigStringDecoder.decode(""), config.getVersion());
			params.put(ConfigStringDecoder.decode(""), sessionId);
			params.put(ConfigStringDecoder.decode(""), String.valueOf(System.currentTimeMillis()));
			params.put(ConfigStringDecoder.decode(""),
					exception.getClass().getName() + ConfigStringDecoder.decode("") + exception.getMessage());
			// For OutOfMemoryError a fixed decoded string goes under this key instead of the
			// trace; the full trace is still sent under the next key.
			params.put(ConfigStringDecoder.decode(""), (exception instanceof OutOfMemoryError) ? ConfigStringDecoder.decode("") : stacktrace);
			params.put(ConfigStringDecoder.decode(""), stacktrace);

			String data = StatHelper.buildQuery(params);
			// Saved before sending, so a crash that ends the process still leaves the report for
			// getCachedSession on the next init.
			DeviceInfo.saveValue(config.getContext(), data);
			uploadReport(data);
		} catch (Throwable e) {
			StatHelper.logDebug(ConfigStringDecoder.decode("") + e.getMessage());
			if (StatHelper.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return true;
	}

}
