/*
 * Handles the server reply carrying a payment's outcome, using the same Base64, HMAC check and AES
 * decryption steps as the other callbacks. The order id is fixed at construction rather than read
 * from the task or the reply. It is handed back with whichever result text is chosen from the
 * decrypted JSON. A failed check or any parsing error ends in onFailure(-709).
 */
package com.xiaomi.gamecenter.alipay.callback;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.naga.support.ConfigStringDecoder;
import com.xiaomi.gamecenter.alipay.device.AesCipher;
import com.xiaomi.gamecenter.alipay.device.Base64Codec;
import com.xiaomi.gamecenter.alipay.device.HmacUtil;
import com.xiaomi.gamecenter.alipay.device.RequestParams;
import com.xiaomi.gamecenter.alipay.log.Logger;
import com.xiaomi.gamecenter.alipay.report.ReportHelper;
import com.xiaomi.gamecenter.alipay.request.ApiCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Checks the signature of the server response, decrypts its content and
 * passes the first non-empty result text to the listener together with the order id.
 */
class PayResultCallback extends ApiCallback {

    final PayOrder payTask;
    /**
     * Echoed unchanged to onPayResult, so the creator of this callback decides which order a
     * result belongs to.
     */
    final String orderId;

    PayResultCallback(PayOrder payTask, String orderId) {
        this.payTask = payTask;
        this.orderId = orderId;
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
            if (localSign.equals(serverSign) && coding_Type.equals(ConfigStringDecoder.decode(""))) {
                byte[] realData = AesCipher.decryptBytes(Base64Codec.decode(content), AesCipher
                        .hexToBytes(ConfigStringDecoder.decode("")));
                String jsonstring = new String(realData, ConfigStringDecoder.decode(""));
                Logger.error(ConfigStringDecoder.decode(""), jsonstring);
                JSONObject serverResponse = new JSONObject(jsonstring);
                String message = serverResponse.optString(ConfigStringDecoder.decode(""));
                String msgStatus = serverResponse.optString(ConfigStringDecoder.decode(""));
                String errorMsg = serverResponse.optString(ConfigStringDecoder.decode("BEURAWEAWA=="));
                // The first field takes priority, then the status field, then the error field. For
                // example, with the first field empty and the status field non-empty, the status
                // is sent. The last branch runs even when the error field is empty too, so the
                // listener can receive an empty string.
                if (!TextUtils.isEmpty(message)) {
                    payTask.listener.onPayResult(orderId, message);
                    // This is reported after the listener call, so a throwing listener skips this
                    // count. The 3023 count below is sent before its call.
                    ReportHelper.getInstance().reportCount(3028);
                } else if (!TextUtils.isEmpty(msgStatus)) {
                    payTask.listener.onPayResult(orderId, msgStatus);
                } else {
                    ReportHelper.getInstance().reportCount(3023);
                    payTask.listener.onPayResult(orderId, errorMsg);
                }
            } else {
                payTask.listener.onFailure(-709);
            }

        } catch (Exception e) {
            // Exceptions from onPayResult are caught here as well, giving onFailure(-709) after a
            // result was already delivered.
            e.printStackTrace();
            payTask.listener.onFailure(-709);
        }
    }
}
