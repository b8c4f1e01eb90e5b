/*
 * Records the start time of a stat session in private shared preferences, through a singleton tied
 * to one config. getInstance makes a new instance whenever it is asked with a different config
 * object, compared by identity.
 */
package com.xiaomi.game.plugin.stat.report2;

import android.content.Context;

import com.xiaomi.game.plugin.stat.MiGamePluginStatConfig;

class SessionManager {
	static final String PREFS_NAME = "mi_game_plugin_stat_session";
	static final String KEY_SESSION_START = "session_start";

	private static SessionManager instance;
	private final MiGamePluginStatConfig config;

	private SessionManager(MiGamePluginStatConfig config) {
		this.config = config;
	}

	static synchronized SessionManager getInstance(MiGamePluginStatConfig config) {
		if (instance == null || instance.config != config) {
			instance = new SessionManager(config);
		}
		return instance;
	}

	/**
	 * starts a new stat session: its start is kept in the app's preferences
	 */
	boolean refreshSession() {
		// commit writes at once and returns whether the write succeeded; the stored value is
		// wall-clock milliseconds.
		return config.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong(KEY_SESSION_START, System.currentTimeMillis()).commit();
	}
}
