/*
 * Forwards the plug-in's load callbacks for one ad to its NativeAdView. A loaded ad becomes the
 * view's pending ad, and its view is shown by the view's show task, posted to the main thread. A
 * failure goes to the app's listener.
 */
package com.miui.zeus.mimo.sdk.nativead;

import android.view.View;

import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

// Hands what the plug-in tells about a load on to the view.
class AdLoadListener implements IPluginMimoNativeAdListener {
    private final NativeAdView adView;
    private final IPluginMimoNativeAd ad;

    AdLoadListener(NativeAdView adView, IPluginMimoNativeAd ad) {
        this.adView = adView;
        this.ad = ad;
    }

    @Override
    public void onAdLoaded(View view) {
        // Set before the post, so the pending ad is already in place when the show task runs on
        // the main thread.
        adView.pendingAd = ad;
        adView.showTask.setView(view);
        AppContext.getMainHandler().post(adView.showTask);
    }

    @Override
    public void onAdLoadFailed(int errorCode) {
        // The plug-in's error code is not passed on; the app gets back only its own ad settings
        // object.
        adView.mListener.onAdLoadFailed(adView.nativeAd);
    }
}
