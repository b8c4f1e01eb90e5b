package com.wali.gamecenter.report.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Stand-in for the report library's device and SIM helper. Each value is read from the device
 * through the Context's system services; null where the device withholds it.
 */
public final class ZSIMInfo {
    private ZSIMInfo() {
    }

    /** The lower-case hex SHA-1 of the device id. */
    public static String getSha1DeviceID(Context context) {
        try {
            String deviceId = telephony(context).getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                return null;
            }
            return toHex(MessageDigest.getInstance("SHA-1").digest(deviceId.getBytes("UTF-8")));
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getIMSI(Context context) {
        try {
            return emptyToNull(telephony(context).getSubscriberId());
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null ? null : emptyToNull(info.getMacAddress());
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getSIMOperator(Context context) {
        try {
            return emptyToNull(telephony(context).getSimOperator());
        } catch (Throwable e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }
}
