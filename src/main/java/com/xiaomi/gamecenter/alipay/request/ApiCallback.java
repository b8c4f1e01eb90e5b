package com.xiaomi.gamecenter.alipay.request;

import com.android.volley.VolleyError;

/**
 * Receives the answer to one request: the body on success, Volley's error otherwise.
 */
public abstract class ApiCallback {

    public void onStart() {
    }

    public void onResponse(String response) {
        onSuccess(response);
    }

    public void onSuccess(String result) {
    }

    public abstract void onError(VolleyError error);
}
