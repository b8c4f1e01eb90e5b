package com.xiaomi.ad.api;

import android.view.View;

// What the ad plug-in tells about a load.
public interface IPluginMimoNativeAdListener {
    void onAdLoaded(View adView);

    void onAdLoadFailed(int errorCode);
}
