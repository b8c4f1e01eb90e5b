/*
 * Turns the user-info response into exactly one onUserInfoResult call on the owner's listener. On
 * success it passes one field read from the JSON body. A network error or an unparsable body
 * passes a fixed fallback string instead.
 */
package com.xiaomi.gamecenter.alipay.callback;

import com.android.volley.VolleyError;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.gamecenter.alipay.log.Logger;
import com.xiaomi.gamecenter.alipay.request.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoCallback extends ApiCallback {
    final PayOrder owner;

    UserInfoCallback(PayOrder ownerPayOrder) {
        this.owner=ownerPayOrder;
    }

    @Override
    public void onError(VolleyError error) {
        owner.listener.onUserInfoResult(ConfigStringDecoder.decode(""));
    }

    @Override
    public void onSuccess(String result) {
        try {
            Logger.error(ConfigStringDecoder.decode(""),result);
            JSONObject jsonResult=new JSONObject(result);
            // optString yields an empty string when the field is absent, so a parsed body without
            // it still reports a result.
            String openId=jsonResult.optString(ConfigStringDecoder.decode(""));
            owner.listener.onUserInfoResult(openId);
        } catch (JSONException e) {
            e.printStackTrace();
            owner.listener.onUserInfoResult(ConfigStringDecoder.decode(""));
        }

    }
}
