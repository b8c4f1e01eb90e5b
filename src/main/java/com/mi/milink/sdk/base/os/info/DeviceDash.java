/*
 * Singleton that reads the ANDROID_ID setting through Global's Context, so Global.init must have
 * run first; a missing setting gives an empty string.
 */
package com.mi.milink.sdk.base.os.info;

import android.provider.Settings;

import com.mi.milink.sdk.base.Global;

/**
 * 设备信息
 */
public class DeviceDash {

    private static final DeviceDash sInstance = new DeviceDash();

    public static DeviceDash getInstance() {
        return sInstance;
    }

    /** 设备标识，没有时为空串 */
    public String getDeviceId() {
        String id = Settings.Secure.getString(Global.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
