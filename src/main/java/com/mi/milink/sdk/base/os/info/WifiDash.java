/*
 * Reads the BSSID of the connected access point from WifiManager through Global's Context; a
 * missing service or missing connection info gives null.
 */
package com.mi.milink.sdk.base.os.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mi.milink.sdk.base.Global;

/**
 * 当前Wifi的状态
 */
public class WifiDash {

    /** 所连接入点的BSSID，没有时为null */
    public static String getBSSID() {
        WifiManager wm = (WifiManager) Global.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }
}
