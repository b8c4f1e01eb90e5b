/*
 * Handles the server reply to a payment query with the same steps as the order reply: Base64 to
 * outer JSON, an HMAC over three fields compared with the sent signature, then AES decryption of
 * the content into inner JSON. One string from that JSON goes to onQueryResult. Nothing is written
 * back into the PayOrder and nothing is reported. Every failure path ends in onFailure(-710).
 */
package com.xiaomi.gamecenter.alipay.callback;

import com.android.volley.VolleyError;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.gamecenter.alipay.device.AesCipher;
import com.xiaomi.gamecenter.alipay.device.Base64Codec;
import com.xiaomi.gamecenter.alipay.device.HmacUtil;
import com.xiaomi.gamecenter.alipay.device.RequestParams;
import com.xiaomi.gamecenter.alipay.log.Logger;
import com.xiaomi.gamecenter.alipay.request.ApiCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Checks the signature of the server response, decrypts its content and
 * passes the single returned value to the listener.
 */
class PayQueryCallback extends ApiCallback {

    /**
     * Only read here, for appKey and listener.
     */
    final PayOrder payTask;

    PayQueryCallback(PayOrder payTask) {
        this.payTask = payTask;
    }

    @Override
    public void onError(VolleyError error) {
        payTask.listener.onNetworkError();
    }

    @Override
    public void onResponse(String response) {
        try {
            byte[] contents = Base64Codec.decode(response);
            String jsonbody = new String(contents, ConfigStringDecoder.decode(""));
            Logger.error(ConfigStringDecoder.decode(""), jsonbody);
            JSONObject jsonObject = new JSONObject(jsonbody);
            String serverSign = jsonObject.optString(ConfigStringDecoder.decode(""));
            String content = jsonObject.optString(ConfigStringDecoder.decode(""));
            String timestamp = jsonObject.optString(ConfigStringDecoder.decode(""));
            String coding_Type = jsonObject.optString(ConfigStringDecoder.decode(""));
            Map<String, String> temMap = new HashMap<String, String>();
            temMap.put(ConfigStringDecoder.decode(""), coding_Type);
            temMap.put(ConfigStringDecoder.decode(""), timestamp);
            temMap.put(ConfigStringDecoder.decode(""), content);
            
            Logger.error(ConfigStringDecoder.decode(""), content);
            
            String signString = RequestParams.buildSignString(temMap) + ConfigStringDecoder.decode("");
            String localSign = HmacUtil.hmacOfText(signString, payTask.appKey + ConfigStringDecoder.decode(""));
            // Signature and coding type are checked in one condition, so a wrong type and a wrong
            // signature both give the same -710 and the listener cannot tell them apart.
            if (localSign.equals(serverSign) && coding_Type.equals(ConfigStringDecoder.decode(""))) {
                byte[] realData = AesCipher.decryptBytes(Base64Codec.decode(content), AesCipher
                        .hexToBytes(ConfigStringDecoder.decode("")));
                String jsonstring = new String(realData, ConfigStringDecoder.decode(""));
                Logger.error(ConfigStringDecoder.decode(""), jsonstring);
                JSONObject serverResponse = new JSONObject(jsonstring);
                // Because of optString, a missing field is passed on as an empty string rather
                // than failing.
                String payResponseMsg = serverResponse.optString(ConfigStringDecoder.decode(""));
                payTask.listener.onQueryResult(payResponseMsg);
            } else {
                payTask.listener.onFailure(-710);
            }

        } catch (Exception e) {
            // This also catches exceptions thrown from onQueryResult itself and turns them into
            // onFailure(-710).
            e.printStackTrace();
            payTask.listener.onFailure(-710);
        }
    }
}
