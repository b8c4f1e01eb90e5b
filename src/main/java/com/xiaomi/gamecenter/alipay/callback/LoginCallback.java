/*
 * Handles the response to the device-report GET sent by PayOrder.reportDevice and passes the
 * outcome to the owner's listener. A network error calls onNetworkError. A response whose code
 * field equals the expected value is saved whole through TokenManager and then reported as a login
 * success. Any other code, or a body that is not valid JSON, reports failure -707. The owner's
 * listener must already be set when the response arrives.
 */
package com.xiaomi.gamecenter.alipay.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.gamecenter.alipay.log.Logger;
import com.xiaomi.gamecenter.alipay.model.TokenManager;
import com.xiaomi.gamecenter.alipay.request.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback extends ApiCallback {
    final PayOrder owner;

    LoginCallback(PayOrder ownerPayOrder) {
        this.owner=ownerPayOrder;
    }

    @Override
    public void onError(VolleyError error) {
        owner.listener.onNetworkError();
    }

    @Override
    public void onSuccess(String result) {
        try{
            Logger.debug(ConfigStringDecoder.decode("")+result);
            JSONObject jsonResult=new JSONObject(result);
            // optString returns an empty string instead of throwing when the key is missing.
            String errCode=jsonResult.optString(ConfigStringDecoder.decode(""));
            String errDesc=jsonResult.optString(ConfigStringDecoder.decode(""));
            if(TextUtils.equals(errCode,ConfigStringDecoder.decode("")))
            {
                // The raw response text is persisted before onLoginSuccess is called.
                TokenManager.getInstance().save2File(owner.context,result);
                owner.listener.onLoginSuccess("");
                return ;
            }
            else
            {
                owner.listener.onFailure(-707);
                return;
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            owner.listener.onFailure(-707);
            return;
        }
    }
}
