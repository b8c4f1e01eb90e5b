package com.xiaomi.ad.plugin;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.miui.zeus.utils.AppContext;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;

import org.json.JSONObject;

/**
 * Stand-in for the ad plug-in's native ad, served by the stand-in plug-in manager. It fetches nothing:
 * a load reads the payload (a JSON object) and gives a plain view, one solid blue shape with the word "Ad",
 * that carries the payload as its tag; a payload that does not parse fails the load.
 */
public class PluginMimoNativeAd implements IPluginMimoNativeAd {
    public static final int ERROR_PAYLOAD = 1;

    private IPluginMimoNativeAdListener listener;

    @Override
    public void init(String tagId, String configKey, IPluginMimoNativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load(String payload) {
        if (listener == null) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(payload);
        } catch (Exception e) {
            listener.onAdLoadFailed(ERROR_PAYLOAD);
            return;
        }
        TextView view = new TextView(AppContext.getApplicationContext());
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xC8));
        view.setGravity(Gravity.CENTER);
        view.setTag(json);
        listener.onAdLoaded(view);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
