/*
 * Immutable description of the host app: id, version code and release channel, handed to
 * Global.init and read back from there by isTestChannel.
 */
package com.mi.milink.sdk.data;

import com.mi.milink.sdk.base.Global;

/**
 * 接入MiLink的应用信息
 */
public class ClientAppInfo {

    /** 测试渠道：只连测试地址，不上报监控数据 */
    public static final String TEST_CHANNEL = "test";

    private final int mAppId;
    private final int mVersionCode;
    private final String mReleaseChannel;

    public ClientAppInfo(int appId, int versionCode, String releaseChannel) {
        mAppId = appId;
        mVersionCode = versionCode;
        mReleaseChannel = releaseChannel;
    }

    public int getAppId() {
        return mAppId;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getReleaseChannel() {
        return mReleaseChannel;
    }

    public static boolean isTestChannel() {
        ClientAppInfo info = Global.getClientAppInfo();
        // False before Global.init or when the channel is null; the match is case-sensitive, so
        // "Test" is not the test channel.
        return info != null && TEST_CHANNEL.equals(info.getReleaseChannel());
    }
}
