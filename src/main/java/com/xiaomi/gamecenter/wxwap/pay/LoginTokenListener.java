/*
 * Handles the reply to a login-token request. It parses the body as JSON and compares one status
 * field with an expected constant. On a match it stores the whole raw response through
 * TokenManager, then reports login success to the owner's listener. Any other status, or JSON that
 * cannot be parsed, becomes error -707, while a transport failure goes to onNetworkError instead.
 */
package com.xiaomi.gamecenter.wxwap.pay;

import static com.naga.support.ConfigStringDecoder.decode;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.xiaomi.gamecenter.wxwap.log.Logger;
import com.xiaomi.gamecenter.alipay.model.TokenManager;
import com.xiaomi.gamecenter.alipay.request.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoginTokenListener extends ApiCallback {
    LoginTokenListener(PayRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        try {
            // The response holds the login token, so its body stays out of the log.
            Logger.logError(decode("AE8BN1EBRzdaXg=="));
            JSONObject json = new JSONObject(response);
            String status = json.optString(decode("AlgHB1sWUQ=="));
            json.optString(decode("FU8GEVgG"));
            if (TextUtils.equals(status, decode("Vw=="))) {
                // The raw response string is saved, not the parsed object, so the stored data is
                // the server's exact body.
                TokenManager.getInstance().save2File(this.owner.context, response);
                // The success callback receives an empty string rather than any field taken from
                // the response.
                this.owner.listener.onLoginSuccess("");
            } else {
                this.owner.listener.onError(-707);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON produces the same -707 code as an unexpected status, so callers
            // cannot tell the two cases apart.
            this.owner.listener.onError(-707);
        }

    }

    @Override
    public void onError(VolleyError error) {
        error.printStackTrace();
        this.owner.listener.onNetworkError();
    }

    final PayRequest owner;
}
