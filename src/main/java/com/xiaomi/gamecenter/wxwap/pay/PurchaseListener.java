package com.xiaomi.gamecenter.wxwap.pay;

import android.os.Bundle;

/**
 * What the app hears from a {@link PayRequest}; the app implements it.
 */
public interface PurchaseListener {
	void onLoginSuccess(String message);

	void onOrderCreated(Bundle order, String payInfo);

	void onPayInfo(String callbackUrl, String payInfo, String extra);

	void onPayStatus(String status);

	void onResult(String result);

	void onError(int code);

	void onNetworkError();
}
