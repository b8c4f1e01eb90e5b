/*
 * Static helpers for four separate jobs: building a URL-encoded query string from a map,
 * hex-encoding a message digest, debug logging behind a flag, and checking whether a package is
 * installed and a static boolean field read by reflection is true. isPluginEnabled calls
 * isPackageInstalled first and uses reflection only when that returns true. The debug flag is
 * process-wide static state: setDebugEnabled writes it and logDebug reads it.
 */
package com.xiaomi.game.plugin.stat.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.naga.support.ConfigStringDecoder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;

public class StatHelper {
	/**
	 * Process-wide and false by default, so logDebug prints nothing until setDebugEnabled(true) is
	 * called.
	 */
	private static boolean debugEnabled = false;

	/**
	 * Returns a value from 1 to max inclusive, e.g. max 6 gives 1 to 6. max must be positive or
	 * nextInt throws IllegalArgumentException.
	 */
	public static int nextRandom(int max) {
		return new Random().nextInt(max) + 1;
	}

	/**
	 * 获取一个map的封装参数表达式
	 */
	public static String buildQuery(Map<String, String> params) {
		// A null or empty map returns null, not an empty string.
		if (params != null && params.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				try {
					// Entries with a null key or a null value are skipped silently.
					if (entry.getKey() != null && entry.getValue() != null) {
						sb.append(URLEncoder.encode(entry.getKey(),
								ConfigStringDecoder.decode("")));
						sb.append(ConfigStringDecoder.decode(""));
						sb.append(URLEncoder.encode(entry.getValue(),
								ConfigStringDecoder.decode("")));
						sb.append(ConfigStringDecoder.decode(""));
					}
				} catch (UnsupportedEncodingException e) {
					// One encoding failure drops the whole query and returns null.
					return null;
				}
			}
			// Removes one trailing character after the last pair. If every entry was skipped, the
			// result is an empty string rather than null.
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		}
		return null;
	}

	/**
	 * 计算数据内容的摘要
	 */
	public static String digestHex(byte[] source) {
		if (source != null) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance(ConfigStringDecoder.decode(""));
				messageDigest.update(source);
				StringBuffer sb = new StringBuffer();
				byte[] res = messageDigest.digest();
				for (int i = 0; i < res.length; i++) {
					// Java bytes are signed, so adding 256 maps -1 to 255 and keeps every value in
					// 0..255.
					int val = res[i];
					if (val < 0) {
						val += 256;
					}
					// toHexString gives a single digit for values below 16, so a padding string
					// goes in first to keep each byte the same width.
					if (val < 16) {
						sb.append(ConfigStringDecoder.decode(""));
					}
					sb.append(Integer.toHexString(val));
				}
				return sb.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	
	//just for debug!!!
	public static void logDebug(String debugtext) {
		if(!debugEnabled) {
			return ;
		}
		
		if(TextUtils.isEmpty(debugtext)) {
			return ;
		}
		
		 Log.e(ConfigStringDecoder.decode(""), debugtext);
	}
	
	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}
	
	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static boolean isPluginEnabled(Context context) {
		boolean pluginEnabled = false;
		try {
			boolean packageInstalled = isPackageInstalled(context);
			// Reflection runs only when the package is present. Field.get(null) reads a static
			// field, and any failure (missing class or field, null, or a non-Boolean value) is
			// swallowed, leaving false.
			if (packageInstalled) {
				//反射调用
				Class<?> classType = Class.forName(ConfigStringDecoder.decode(""));
				Field declaredField = classType.getField(ConfigStringDecoder.decode(""));
				pluginEnabled = (Boolean)(declaredField.get(null));
			}
		} catch (Throwable e) {//catch any ex
		}
		return pluginEnabled;
	}

	public static boolean isPackageInstalled(Context context) {
		// getPackageInfo throws when the package is absent, and any exception maps to false.
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(ConfigStringDecoder.decode(""), 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
