/*
 * Answers questions about the active network by asking ConnectivityManager afresh on each call
 * through Global's Context. A missing service or no active network gives false or null rather than
 * an error.
 */
package com.mi.milink.sdk.base.os.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mi.milink.sdk.base.Global;

/**
 * 当前网络的状态
 */
public class NetworkDash {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) Global.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMobile() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only TYPE_MOBILE counts; Wi-Fi and any other type give false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** 移动网络的接入点名称，没有时为null */
    public static String getApnName() {
        NetworkInfo info = getActiveNetworkInfo();
        // Returns the extra info of whatever network is active, not only a mobile one.
        return info == null ? null : info.getExtraInfo();
    }
}
