/*
 * Helpers for building request data. One builds a sorted key/value signing string from a map, one
 * builds a JSON array from a string array, and two check whether particular packages are
 * installed. Each package check scans the full installed-package list and compares every name
 * against a decoded package name.
 */
package com.xiaomi.gamecenter.alipay.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.naga.support.ConfigStringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RequestParams {

	/**
	 * Keys with null or empty values are removed before sorting, so the last kept key is really
	 * last and gets no trailing delimiter. Sorting uses natural, case-sensitive String order. For
	 * example, {b=2, a=1, c=""} keeps [a, b] and produces a, separator, 1, delimiter, b,
	 * separator, 2.
	 */
	public static String buildSignString(Map<String, String> map) {
		List<String> keys = new ArrayList<String>(map.keySet());
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			if (TextUtils.isEmpty(map.get(it.next()))) {
				it.remove();
			}
		}
		Collections.sort(keys);
		String signString = "";
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = map.get(key);
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			if (i == keys.size() - 1) {
				signString = signString + key + ConfigStringDecoder.decode("") + value;
			} else {
				signString = signString + key + ConfigStringDecoder.decode("") + value + ConfigStringDecoder.decode("");
			}
		}
		return signString;
	}

	/**
	 * A null or empty input still yields a one-element array holding a decoded default value,
	 * never an empty array.
	 */
	public static JSONArray toJsonArray(String[] values) {
		JSONArray arr = new JSONArray();
		if (values != null && values.length > 0) {
			for (String value : values) {
				arr.put(value);
			}
		} else {
			arr.put(ConfigStringDecoder.decode(""));
		}
		return arr;
	}

	/**
	 * Returns false when the package list is null or contains no matching name.
	 */
	public static boolean isPrimaryAppInstalled(Context context) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				if (packages.get(i).packageName.equals(ConfigStringDecoder.decode(""))) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isSecondaryAppInstalled(Context context) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				if (packages.get(i).packageName.equals(ConfigStringDecoder.decode(""))) {
					return true;
				}
			}
		}
		return false;
	}
}
