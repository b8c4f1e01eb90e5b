package com.xiaomi.gamecenter.alipay.request;

import com.android.volley.Response;

/**
 * Hands the body of a get request's answer to its callback.
 */
public class GetResponseListener implements Response.Listener<String> {
    private final ApiCallback callback;

    public GetResponseListener(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.onResponse(response);
    }
}
