/*
 * Contract for a popup: createView returns the popup's root view and getContentView returns the
 * view inside it.
 */
package com.xiaomi.gamecenter.wxwap.popup;

import android.view.View;

/**
 * 弹窗的视图：整个弹窗的根视图与其中的内容视图。
 */
public interface PopupView {
    View createView();

    View getContentView();
}
