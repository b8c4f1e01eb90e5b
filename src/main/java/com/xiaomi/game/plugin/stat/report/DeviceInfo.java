/*
 * Gathers identifiers for stat reports: this app's version code, system properties read by
 * reflection, a hashed Wi-Fi MAC or IMEI, and a composite device string. getMacOrImei uses a
 * reflectively read boolean flag to choose between MAC and IMEI, and hashes the choice through
 * hashString. putSignature turns that identifier plus an app id into a random slice of a hex
 * digest, then stores the slice and its position in the request parameters. Several helpers catch
 * failures and return a fallback value (empty string, false or null) instead of throwing.
 */
package com.xiaomi.game.plugin.stat.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.game.plugin.stat.log.StatHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

class DeviceInfo {
    /**
     * Reads versionCode for this app's own package from PackageManager. Any failure, such as the
     * package not being found, returns a decoded fallback string instead of throwing.
     */
    static String getVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = context.getApplicationInfo();
            PackageInfo pi = pm.getPackageInfo(ai.packageName, 0);
            return String.valueOf(pi.versionCode);
        } catch (Exception e) {
            return ConfigStringDecoder.decode("");
        }
    }

    /**
     * Loads a class and its static one-String method by reflection, then invokes it with key. Any
     * failure (missing class, missing method, invocation error) yields "", so callers can append
     * the result unconditionally.
     */
    static String getProperty(String key) {
        String ret;
        try {
            Class<?> cls = Class.forName(ConfigStringDecoder.decode(""));
            Method method = cls.getMethod(ConfigStringDecoder.decode(""), String.class);
            ret = (String) method.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * Digests the default-charset bytes of data, Base64-encodes them with URL_SAFE and keeps the
     * first 16 characters. Without NO_WRAP the encoder appends a newline, and the cut drops it. If
     * the encoding is shorter than 16 characters, substring throws and "" is returned. A null data
     * throws NullPointerException, which is also caught and gives "".
     */
    static String hashString(String data) {
        try {
            MessageDigest digest;
            digest = MessageDigest.getInstance(ConfigStringDecoder.decode(""));
            byte[] bytes = digest.digest(data.getBytes());
            String msg = Base64.encodeToString(bytes, Base64.URL_SAFE);
            return msg.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the service, its connection info or the MAC is unavailable. Callers test
     * the result with TextUtils.isEmpty, so null and "" are handled the same way.
     */
    static String getWifiMac(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(ConfigStringDecoder.decode(""));
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                String macAddress = info.getMacAddress();
                if (macAddress != null) {
                    return macAddress;
                }
            }
        }
        return null;
    }

    /**
     * field.get ignores its argument for a static field. Any failure returns false, which sends
     * getMacOrImei down the IMEI path.
     */
    static boolean isFlagEnabled() {
        try {
            Class<?> clazz = Class.forName(ConfigStringDecoder.decode(""));
            Field field = clazz.getField(ConfigStringDecoder.decode(""));
            boolean result = (Boolean) field.get(clazz);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Exceptions here are not caught locally; getMacOrImei's Throwable catch absorbs them.
     */
    static String getImei(Context context) {
        String imei = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""));
        imei = tm.getDeviceId();
        return imei;
    }

    /**
     * A null IMEI reaches hashString, whose catch turns the NullPointerException into "".
     */
    static String getHashedImei(Context context) {
        String imei = getImei(context);
        return hashString(imei);
    }

    /**
     * Flag true gives the hashed MAC, or "" when there is no MAC. Flag false gives the hashed
     * IMEI. Any Throwable leaves signature as "", so the result is never null.
     */
    static String getMacOrImei(Context context) {
        String signature = "";
        try {
            if (DeviceInfo.isFlagEnabled()) {
                String mac = DeviceInfo.getWifiMac(context);
                if (!TextUtils.isEmpty(mac)) {
                    signature = DeviceInfo.hashString(mac);
                } else {
                    signature = "";
                }
            } else {
                signature = DeviceInfo.getHashedImei(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Returns without touching params when params is null or either string is empty.
     */
    static void putSignature(HashMap<String, String> params, String macOrIMEI, String appId) {
        if (null == params) {
            return;
        }
        if (TextUtils.isEmpty(macOrIMEI)) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        String data = macOrIMEI + ConfigStringDecoder.decode("") + appId;
        String sign = StatHelper.digestHex(data.getBytes());
        // first is a random start offset and len a random length drawn from the characters left
        // after it. Example: a 40-character sign with first = 7 draws len from nextRandom(33); len
        // = 10 gives k = sign.substring(7, 17).
        final int first = StatHelper.nextRandom(20);
        final int len = StatHelper.nextRandom(sign.length() - first);
        int end = first + len;
        String k = sign.substring(first, end);
        // n records offset and length, joined by a decoded separator, so k can be located within
        // the full digest.
        String n = first + ConfigStringDecoder.decode("") + len;
        params.put(ConfigStringDecoder.decode(""), k);
        params.put(ConfigStringDecoder.decode(""), n);
    }

    /**
     * Joins one property, Build.MODEL and four more properties using decoded separators. A
     * property whose lookup fails contributes "", which leaves an empty field between two
     * separators.
     */
    static String buildDeviceSignature() {
        StringBuffer builder = new StringBuffer();
        builder.append(DeviceInfo.getProperty(ConfigStringDecoder.decode("")))
                .append(ConfigStringDecoder.decode("")).append(Build.MODEL)
                .append(ConfigStringDecoder.decode("")).append(DeviceInfo.getProperty(ConfigStringDecoder.decode("")))
                .append(ConfigStringDecoder.decode("")).append(DeviceInfo.getProperty(ConfigStringDecoder.decode("")))
                .append(ConfigStringDecoder.decode("")).append(DeviceInfo.getProperty(ConfigStringDecoder.decode("")))
                .append(ConfigStringDecoder.decode("")).append(DeviceInfo.getProperty(ConfigStringDecoder.decode("")));

        return builder.toString();
    }
}
