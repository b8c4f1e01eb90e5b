package com.xiaomi.gamecenter.alipay.callback;

/**
 * What the app hears from a {@link PayOrder}; the app implements it.
 */
public interface PayListener {
    void onLoginSuccess(String message);

    void onOrderCreated(String feeValue, String extraInfo);

    void onPayResult(String orderId, String message);

    void onQueryResult(String message);

    void onUserInfoResult(String openId);

    void onFailure(int code);

    void onNetworkError();
}
