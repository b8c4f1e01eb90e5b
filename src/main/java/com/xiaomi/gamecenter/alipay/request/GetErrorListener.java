package com.xiaomi.gamecenter.alipay.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands the error of a get request to its callback.
 */
public class GetErrorListener implements Response.ErrorListener {
    private final ApiCallback callback;

    public GetErrorListener(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
    }
}
