package com.xiaomi.ad.api;

// Version of the API that this SDK and the ad plug-in agree on.
public final class JoinerAPIConfig {
    public static final int API_VERSION = 1;

    private JoinerAPIConfig() {
    }
}
