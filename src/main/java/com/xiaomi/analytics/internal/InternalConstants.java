package com.xiaomi.analytics.internal;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.analytics.internal.util.TimeUtils;

public class InternalConstants {
    public static final SdkVersion DEFAULT_VERSION = new SdkVersion(ConfigStringDecoder.decode(""));
    public static final SdkVersion MIN_VERSION = new SdkVersion(ConfigStringDecoder.decode(""));

    public static final int EXPIRE_INTERVAL = TimeUtils.DAY_MILLIS * 30;

    public static final int BASE_INTERVAL = TimeUtils.BASE_INTERVAL;
}
