package com.xiaomi.gamecenter.wxwap.pay;

import static com.naga.support.ConfigStringDecoder.decode;

import com.android.volley.VolleyError;
import com.xiaomi.gamecenter.wxwap.log.Logger;
import com.xiaomi.gamecenter.wxwap.net.BaseRequestListener;
import com.xiaomi.gamecenter.wxwap.stats.ReportSender;
import com.xiaomi.gamecenter.wxwap.utils.AesUtil;
import com.xiaomi.gamecenter.wxwap.utils.Base64Util;
import com.xiaomi.gamecenter.wxwap.utils.HyUtils;
import com.xiaomi.gamecenter.wxwap.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PayResultListener extends BaseRequestListener {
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
            byte[] bytes = Base64Util.decode(response);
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
            if (SignUtil.sign(HyUtils.createLinkString(params) + decode(""), this.owner.appKey + decode("")).equals(signature) && status.equals(decode(""))) {
                bytes = AesUtil.decrypt(Base64Util.decode(encryptedData), AesUtil.buildKey(decode("")));
                body = new String(bytes, decode(""));
                Logger.error(decode(""), body);
                JSONObject result = new JSONObject(body);
                String payStatus = result.optString(decode(""));
                ReportSender.getInstance().sendReport(3025);
                this.owner.listener.onPayStatus(payStatus);
            } else {
                ReportSender.getInstance().sendReport(3026);
                this.owner.listener.onError(-710);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.owner.listener.onError(-710);
        }

    }

    final PayRequest owner;
}
