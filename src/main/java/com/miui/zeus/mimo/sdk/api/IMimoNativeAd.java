package com.miui.zeus.mimo.sdk.api;

// The app's native ad settings, handed to NativeAdView.
public interface IMimoNativeAd {
    long getGlobalRefreshInterval();

    int getCirculationMaxTime(String tagId);
}
