package com.miui.zeus.mimo.sdk.nativead;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// When the slide ends, the old view goes and the new one is current.
class SwitchAnimationListener extends AnimatorListenerAdapter {
    private final NativeAdView adView;
    private final View next;

    SwitchAnimationListener(NativeAdView adView, View next) {
        this.adView = adView;
        this.next = next;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        adView.removeChild(adView.mCurrentView);
        adView.mCurrentView = next;
        adView.promotePendingAd();
    }
}
