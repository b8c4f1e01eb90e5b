package com.xiaomi.gamecenter.wxwap.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.gamecenter.wxwap.log.Logger;
import com.xiaomi.gamecenter.wxwap.utils.DisplayUtils;

public class WebPopup extends BasePopup {

    private String url;
    private FrameLayout container;
    private WebView webView;


    public WebPopup(Activity context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public View createView() {
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.parseColor(ConfigStringDecoder.decode("")));
        webView = new WebView(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(activity, 313.0F), DisplayUtils.dpToPx(activity, 590.0F));
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlLoadClient());
        webView.setWebChromeClient(new WebChromeClient());
        container.addView(webView);
        webView.loadUrl(url);
        return container;
    }

    @Override
    public View getContentView() {
        return container;
    }

    @Override
    protected Animation createShowAnimation() {
        return createAlphaAnimation();
    }

    @Override
    protected View createMaskView() {
        return container;
    }

    class UrlLoadClient extends WebViewClient {
        private UrlLoadClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logError(url);
            return true;
        }
    }
}
