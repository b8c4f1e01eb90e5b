/*
 * Static helpers that give the reporters device identity, a stats payload and small persisted
 * state in one private SharedPreferences file. getDeviceUniqueId hashes IMEI, Android ID and
 * serial once and caches the result in memory, and on disk when an IMEI was read. saveValue stores
 * a cached report together with its save time, and getCachedSession reads it back, expiring it
 * after three days. isSameDay with saveCurrentDate gates the daily upload by date string, while
 * isThrottleExpired with saveLastSentTime keep report uploads at least one minute apart.
 */
package com.xiaomi.game.plugin.stat.report2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.naga.support.ConfigStringDecoder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {

	/**
	 * Process-wide cache with no synchronization; once non-null it is returned without touching
	 * preferences again.
	 */
	private static String cachedDeviceId;
	/**
	 * Builds a JSON array holding one log entry with two timestamps 20 ms apart and one event,
	 * whose info array holds one object with a count of 1.
	 */
	public static String buildPayload() throws JSONException {
		JSONArray logArray = new JSONArray();
		JSONObject logEntry = new JSONObject();
		logArray.put(logEntry);

		logEntry.put(ConfigStringDecoder.decode(""), System.currentTimeMillis());
		logEntry.put(ConfigStringDecoder.decode(""), System.currentTimeMillis() + 20L);
		JSONArray eventArray = new JSONArray();
		logEntry.put(ConfigStringDecoder.decode(""), eventArray);

		JSONObject eventObj = new JSONObject();
		eventArray.put(eventObj);

		eventObj.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));

		JSONArray eventInfoArray = new JSONArray();
		eventObj.put(ConfigStringDecoder.decode("EUsZEVEB"), eventInfoArray);

		JSONObject eventInfoObject = new JSONObject();
		eventInfoArray.put(eventInfoObject);

		eventInfoObject.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
		eventInfoObject.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
		eventInfoObject.put(ConfigStringDecoder.decode(""), 1);

		return logArray.toString();
	}

	/**
	 * A stored id is used as is. Otherwise the id is computed, but it is persisted only when an
	 * IMEI was read. Devices without one therefore recompute it in each new process, which can
	 * include getImei's retry wait.
	 */
	static String getDeviceUniqueId(Context context) {
		try {
			if (cachedDeviceId == null) {
				cachedDeviceId = getPref(context, ConfigStringDecoder.decode(""));
				if (TextUtils.isEmpty(cachedDeviceId)) {
					String imei = getImei(context);
					String androidId = null;
					try {
						androidId = Settings.Secure.getString(context.getContentResolver(), ConfigStringDecoder.decode(""));
					} catch (Throwable e) {
					}
					String serial = null;
					if (Build.VERSION.SDK_INT > 8) {
						serial = android.os.Build.SERIAL;
					}
					// String concatenation turns null parts into the text "null", so an empty IMEI
					// with no Android ID and no serial hashes "nullnull"; the input here is never
					// null, so the hash is never null.
					cachedDeviceId = hashString(imei + androidId + serial);
					// only persisted when a device id was available
					if (!TextUtils.isEmpty(cachedDeviceId)) {
						if (!TextUtils.isEmpty(imei)) {
							putPref(context, ConfigStringDecoder.decode(""), cachedDeviceId);
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return cachedDeviceId;

	}

	/**
	 * Hex digest of the string; returns the input unchanged if the digest algorithm is unavailable.
	 */
	static String hashString(String s) {
		if (s == null) {
			return null;
		}
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance(ConfigStringDecoder.decode(""));
			digest.update(toBytes(s));
			byte messageDigest[] = digest.digest();

			// Signum 1 makes the digest a non-negative number, so the format sees no sign even
			// when the first byte's top bit is set.
			BigInteger bigInt = new BigInteger(1, messageDigest);
			String hashText = String.format(ConfigStringDecoder.decode(""), bigInt);
			return hashText;
		} catch (NoSuchAlgorithmException e) {
			return s;
		}
	}

	/**
	 * Writes value under one key, removing it when value is empty. It then writes the current time
	 * under a second key, or removes a key when value is empty. The result reflects only the
	 * second commit.
	 */
	static boolean saveValue(Context context, String value) {
		String key = ConfigStringDecoder.decode("");
		String stamp = null;

		putPref(context, key, value);

		if (TextUtils.isEmpty(value)) {
			stamp = null;
			key = ConfigStringDecoder.decode("");
		} else {
			key = ConfigStringDecoder.decode("");
			stamp = String.valueOf(System.currentTimeMillis());
		}
		return putPref(context, key, stamp);
	}

	/**
	 * A null context or empty key yields "" rather than null, so callers can test with
	 * TextUtils.isEmpty alone.
	 */
	private static String getPref(Context context, String key) {
		if (context == null || TextUtils.isEmpty(key)) {
			return "";
		}
		SharedPreferences pref = context.getSharedPreferences(ConfigStringDecoder.decode(""), Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * An empty value removes the key instead of storing "". commit writes synchronously and
	 * returns whether it succeeded.
	 */
	private static boolean putPref(Context context, String key, String value) {
		if (context == null || TextUtils.isEmpty(key)) {
			return false;
		}
		SharedPreferences pref = context.getSharedPreferences(ConfigStringDecoder.decode(""), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		if (TextUtils.isEmpty(value)) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		return editor.commit();
	}

	private static byte[] toBytes(String s) {
		try {
			return s.getBytes(ConfigStringDecoder.decode(""));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset, which can change the hash across
			// devices.
			return s.getBytes();
		}
	}
	
	public static String getTimestamp(){
		Date date = new Date();   
	    // isSameDay compares this string as text, so the pattern decides what counts as the same
	    // day.
	    SimpleDateFormat format = new SimpleDateFormat(ConfigStringDecoder.decode(""),Locale.CHINA);   
	    String date_str = format.format(date);

		return date_str;
	}

	/**
	 * Returns "" when the permission is missing or a call throws. It can return null if the device
	 * id is still null after all retries.
	 */
	public static String getImei(Context context) {
		String imei = "";
		try {
			boolean permitted = PackageManager.PERMISSION_GRANTED == context.getPackageManager()
					.checkPermission(ConfigStringDecoder.decode(""), context.getPackageName());
			if (permitted) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""));
				imei = tm.getDeviceId();
				// Ten retries at 500 ms can block the caller for about 5 s; interrupts are
				// swallowed and do not end the loop.
				int retry = 10;
				// the device id may not be available right away
				while (imei == null && retry-- > 0) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					imei = tm.getDeviceId();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			imei = "";
		}

		return imei;
	}

	/**
	 * The first preference holds a save time in milliseconds. Math.abs also treats a clock set
	 * backwards as elapsed time. An unparseable value is caught, and the method returns null.
	 */
	static String getCachedSession(Context context) {
		try {
			String key = getPref(context, ConfigStringDecoder.decode(""));
			if (!TextUtils.isEmpty(key)) {
				String fileKey = getPref(context, ConfigStringDecoder.decode(""));
				long timeSince = Math.abs(System.currentTimeMillis() - Long.parseLong(key));
				// 1000*60*60*24*3 = 259,200,000 ms, which is 72 hours and still fits in an int.
				long sentLimit = 1000 * 60 * 60 * 24 * 3;
				if (timeSince < sentLimit) {
					return fileKey;
				} else {
					// older than 72 hours? discard.
					DeviceInfo.saveValue(context, null);
					return null;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	/**
	 * A missing stored date reads as "", which never equals today's string, so the first check
	 * returns false.
	 */
	static boolean isSameDay(Context context) {
		String currentDateStr = getTimestamp();
		String lastSentDay = getPref(context, ConfigStringDecoder.decode(""));

		if (TextUtils.equals(currentDateStr, lastSentDay)) {
			return true;
		}

		   return false;
	}
	

	static boolean saveCurrentDate(Context context){
		String currentDateStr = getTimestamp();
		return putPref(context, ConfigStringDecoder.decode(""), currentDateStr);
	}
	
	/**
	 * A missing or unparseable stamp counts as expired. For example, a send 30,000 ms ago returns
	 * false, and one 60,000 ms ago returns true.
	 */
	static boolean isThrottleExpired(Context context){
		try {
			String key = getPref(context, ConfigStringDecoder.decode(""));
			if (!TextUtils.isEmpty(key)) {
				long timeSince = Math.abs(System.currentTimeMillis() - Long.parseLong(key));
				long sentLimit = 1000 * 60;
				if (timeSince < sentLimit) {
					return false;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return true;
	}
	
	static boolean saveLastSentTime(Context context){
		return putPref(context, ConfigStringDecoder.decode(""), String.valueOf(System.currentTimeMillis()));
	}
}
