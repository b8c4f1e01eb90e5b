/*
 * Handles a pay-status query reply with the same verify-then-decrypt steps as the other signed
 * listeners: Base64 decode, JSON parse, an HMAC check over status, extra parameter and encrypted
 * payload, then AES decryption. A valid reply sends report 3025 and forwards one field of the
 * decrypted JSON to onPayStatus. A failed check sends report 3026 and error -710, while transport
 * failures call onNetworkError.
 */
package com.xiaomi.gamecenter.wxwap.pay;

import static com.naga.support.ConfigStringDecoder.decode;

import com.android.volley.VolleyError;
import com.xiaomi.gamecenter.wxwap.log.Logger;
import com.xiaomi.gamecenter.alipay.request.ApiCallback;
import com.xiaomi.gamecenter.wxwap.stats.ReportSender;
import com.xiaomi.gamecenter.alipay.device.AesCipher;
import com.xiaomi.gamecenter.alipay.device.Base64Codec;
import com.xiaomi.gamecenter.alipay.device.RequestParams;
import com.xiaomi.gamecenter.alipay.device.HmacUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PayResultListener extends ApiCallback {
    PayResultListener(PayRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onError(VolleyError error) {
        this.owner.listener.onNetworkError();
    }

    @Override
    public void onResponse(String response) {
        try {
            byte[] bytes = Base64Codec.decode(response);
            String body = new String(bytes, decode(""));
            Logger.error(decode(""), body);
            JSONObject json = new JSONObject(body);
            String signature = json.optString(decode(""));
            String encryptedData = json.optString(decode(""));
            String extraParam = json.optString(decode(""));
            String status = json.optString(decode(""));
            // Only these three values, joined by RequestParams.buildSignString, are covered by the
            // signature. The signature field itself stays outside the map.
            Map params = new HashMap();
            params.put(decode(""), status);
            params.put(decode(""), extraParam);
            params.put(decode(""), encryptedData);
            Logger.error(decode(""), encryptedData);
            // Only a correctly signed response with the expected status is decrypted
            if (HmacUtil.hmacOfText(RequestParams.buildSignString(params) + decode(""), this.owner.appKey + decode("")).equals(signature) && status.equals(decode(""))) {
                bytes = AesCipher.decryptBytes(Base64Codec.decode(encryptedData), AesCipher.hexToBytes(decode("")));
                body = new String(bytes, decode(""));
                Logger.error(decode(""), body);
                JSONObject result = new JSONObject(body);
                // optString yields an empty string when the field is missing, so onPayStatus may
                // receive "" rather than null.
                String payStatus = result.optString(decode(""));
                ReportSender.getInstance().sendReport(3025);
                this.owner.listener.onPayStatus(payStatus);
            } else {
                ReportSender.getInstance().sendReport(3026);
                this.owner.listener.onError(-710);
            }
        } catch (Exception e) {
            // Exceptions skip the 3026 report, so a parse or decryption failure shows up only as
            // error -710 to the listener.
            e.printStackTrace();
            this.owner.listener.onError(-710);
        }

    }

    final PayRequest owner;
}
