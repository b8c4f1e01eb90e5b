/*
 * Runs on CrashReporter's executor to send the daily stats ping. It puts app and device parameters
 * plus DeviceInfo.buildPayload into a sorted map, encodes them with StatHelper.buildQuery and
 * posts them through HttpHelper.submitCached. Only a successful post saves today's date, so a
 * failed or thrown attempt is retried at the next init. Errors are caught and logged.
 */
package com.xiaomi.game.plugin.stat.report2;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.game.plugin.stat.log.StatHelper;

import java.util.Map;
import java.util.TreeMap;

class UploadTask implements Runnable {
	/**
	 * Its config field is read directly, so this task must run only after CrashReporter.init has
	 * set it.
	 */
	final CrashReporter crashReporter;

	UploadTask(CrashReporter crashReporter) {
		this.crashReporter = crashReporter;
	}

	@Override
	public void run() {
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put(ConfigStringDecoder.decode(""), crashReporter.config.getAppId());
			params.put(ConfigStringDecoder.decode(""), crashReporter.config.getAppKey());
			params.put(ConfigStringDecoder.decode(""), DeviceInfo.getDeviceUniqueId(crashReporter.config.getContext()));
			params.put(ConfigStringDecoder.decode(""), crashReporter.config.getVersion());
			params.put(ConfigStringDecoder.decode(""), crashReporter.config.getChannel());
			params.put(ConfigStringDecoder.decode(""), DeviceInfo.buildPayload());
			String data = StatHelper.buildQuery(params);
			boolean result = HttpHelper.submitCached(crashReporter.config.getContext(), data);
			if (result) {
				DeviceInfo.saveCurrentDate(crashReporter.config.getContext());
			}
			StatHelper.logDebug(ConfigStringDecoder.decode("") + result);
		} catch (Throwable e) {
			StatHelper.logDebug(ConfigStringDecoder.decode("") + e.getMessage());
			if (StatHelper.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

	}
}
