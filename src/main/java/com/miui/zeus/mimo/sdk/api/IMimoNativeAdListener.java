package com.miui.zeus.mimo.sdk.api;

// What NativeAdView tells the app.
public interface IMimoNativeAdListener {
    void onAdLoadFailed(IMimoNativeAd nativeAd);
}
