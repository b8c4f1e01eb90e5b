/*
 * Forwards a plain, unsigned JSON reply to the owner's onResult as a single status field. Parse
 * failures and network errors both call onResult with the same constant instead of an error code.
 * Success, bad JSON and network failure are therefore all reported through onResult.
 */
package com.xiaomi.gamecenter.wxwap.pay;

import static com.naga.support.ConfigStringDecoder.decode;

import com.android.volley.VolleyError;
import com.xiaomi.gamecenter.wxwap.log.Logger;
import com.xiaomi.gamecenter.alipay.request.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SimpleResultListener extends ApiCallback {
    SimpleResultListener(PayRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        try {
            Logger.error(decode(""), response);
            JSONObject json = new JSONObject(response);
            // A missing field gives an empty string from optString rather than null, and that
            // empty string is passed on as the result.
            String status = json.optString(decode(""));
            this.owner.listener.onResult(status);
        } catch (JSONException e) {
            e.printStackTrace();
            this.owner.listener.onResult(decode(""));
        }

    }

    @Override
    public void onError(VolleyError error) {
        this.owner.listener.onResult(decode(""));
    }

    final PayRequest owner;
}
