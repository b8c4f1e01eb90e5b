/*
 * Handles the order-creation reply. After the shared Base64, JSON, HMAC and status checks, it
 * decrypts the payload and writes the order id and fee into the owning PayRequest. The display
 * name is filled from the reply only when the caller left it null or empty. Those values, plus the
 * owner's appId and appKey, are packed into a Bundle and passed with the pay-info string to
 * onOrderCreated. A failed check reports 3013 and an exception reports 3012; both end in error
 * -708.
 */
package com.xiaomi.gamecenter.wxwap.pay;

import static com.naga.support.ConfigStringDecoder.decode;

import android.os.Bundle;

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

class SignedLoginListener extends ApiCallback {
    SignedLoginListener(PayRequest owner) {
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
                // These writes persist on the owner after the callback returns. The Bundle below
                // reads them back from the owner, not from local variables.
                this.owner.miOrderId = result.optString(decode(""));
                this.owner.feeValue = result.optString(decode(""));
                // A non-empty name supplied by the caller is kept. Here getString is used instead
                // of optString, so a missing name field throws JSONException, which the catch
                // turns into report 3012 and error -708.
                if (this.owner.displayName == null || "".equals(this.owner.displayName)) {
                    this.owner.displayName = result.getString(decode(""));
                }

                String payInfo = result.optString(decode(""));
                ReportSender.getInstance().sendReport(3011);
                // The Bundle holds five strings under constant keys, with values read from the
                // owner after the updates above.
                Bundle bundle = new Bundle();
                bundle.putString(decode(""), this.owner.miOrderId);
                bundle.putString(decode(""), this.owner.displayName);
                bundle.putString(decode(""), this.owner.feeValue);
                bundle.putString(decode(""), this.owner.appId);
                bundle.putString(decode(""), this.owner.appKey);
                this.owner.listener.onOrderCreated(bundle, payInfo);
            } else {
                ReportSender.getInstance().sendReport(3013);
                this.owner.listener.onError(-708);
            }
        } catch (Exception e) {
            // The exception path is reported separately (3012) from the failed-signature path
            // (3013), so the two can be told apart in reports.
            ReportSender.getInstance().sendReport(3012);
            e.printStackTrace();
            this.owner.listener.onError(-708);
        }

    }

    final PayRequest owner;
}
