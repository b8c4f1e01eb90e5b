/*
 * Holds one purchase and sends the requests of a payment flow: a device report, order creation,
 * payment confirmation, an order query and a user-info fetch. Each request has its own callback
 * class, which reads the package-private fields here and reports to the listener. The constructor
 * derives chargeCode, amount, feeValue, displayName and orderId from the purchase's runtime type.
 * pay, confirmPayment and checkOrder all work the same way: common device parameters plus
 * call-specific fields go to JSON, are AES-encrypted and Base64-encoded, and are then posted with
 * session, uid and an HMAC signature keyed on appKey. setListener must be called before any
 * request, and every request except reportDevice reads the token that TokenManager holds.
 */
package com.xiaomi.gamecenter.alipay.callback;

import android.content.Context;
import android.text.TextUtils;

import com.naga.support.ConfigStringDecoder;
import com.wali.gamecenter.report.utils.ZSIMInfo;
import com.xiaomi.gamecenter.alipay.device.AccountHelper;
import com.xiaomi.gamecenter.alipay.device.AesCipher;
import com.xiaomi.gamecenter.alipay.device.Base64Codec;
import com.xiaomi.gamecenter.alipay.device.HmacUtil;
import com.xiaomi.gamecenter.alipay.device.RequestParams;
import com.xiaomi.gamecenter.alipay.log.Logger;
import com.xiaomi.gamecenter.alipay.model.AppInfo;
import com.xiaomi.gamecenter.alipay.model.TokenManager;
import com.xiaomi.gamecenter.alipay.purchase.FeePurchase;
import com.xiaomi.gamecenter.alipay.purchase.OrderPurchase;
import com.xiaomi.gamecenter.alipay.purchase.Purchase;
import com.xiaomi.gamecenter.alipay.purchase.RepeatPurchase;
import com.xiaomi.gamecenter.alipay.purchase.UnrepeatPurchase;
import com.xiaomi.gamecenter.alipay.report.ReportHelper;
import com.xiaomi.gamecenter.alipay.request.RequestManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder {
    String appKey;
    Context context;
    private String appId;
    private String amount;
    String feeValue;
    private String chargeCode;
    private String paymentList;
    private Purchase purchase;
    /**
     * Read directly by LoginCallback and UserInfoCallback, which dereference it without a null
     * check. It stays null until setListener is called.
     */
    PayListener listener;
    String displayName;
    /**
     * Set only for an OrderPurchase. Otherwise it is null and goes out as null in confirmPayment
     * and checkOrder.
     */
    String orderId;

    public PayOrder(Context context, AppInfo appInfo, Purchase purchase) {
        this.context = context;
        this.purchase = purchase;
        appId = appInfo.getAppid();
        appKey = appInfo.getAppkey();
        // Arrays.toString produces text like "[a, b]", or "null" for a null array.
        paymentList = Arrays.toString(appInfo.getPaymentList());
        // The instanceof blocks are independent, not else-if, so a purchase matching several types
        // has its fields overwritten by the later blocks.
        if (purchase instanceof UnrepeatPurchase) {
            UnrepeatPurchase unrepeatPurchase = (UnrepeatPurchase) purchase;
            chargeCode = unrepeatPurchase.getChargeCode();
            if (TextUtils.isEmpty(chargeCode)) {
                throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
            }
            // An UnrepeatPurchase always gets a fixed amount rather than one from the purchase.
            amount = ConfigStringDecoder.decode("");
        }
        if (purchase instanceof RepeatPurchase) {
            RepeatPurchase repeatPurchase = (RepeatPurchase) purchase;
            chargeCode = repeatPurchase.getChargeCode();
            amount = repeatPurchase.getAmout();
            if (TextUtils.isEmpty(chargeCode)) {
                throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
            }
            // A RepeatPurchase with an empty amount falls back to a fixed default.
            if (TextUtils.isEmpty(amount)) {
                amount = ConfigStringDecoder.decode("");
            }
        }
        // A FeePurchase must supply feeValue and gets a fixed chargeCode. Every other type gets a
        // fixed feeValue instead, which the OrderPurchase block below can overwrite.
        if (purchase instanceof FeePurchase) {
            FeePurchase feePurchase = (FeePurchase) purchase;
            feeValue = feePurchase.getFeeValue();
            displayName = feePurchase.getDisplayName();
            if (TextUtils.isEmpty(feeValue)) {
                throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
            }
            chargeCode = ConfigStringDecoder.decode("");
        }else {
            feeValue = ConfigStringDecoder.decode("");
        }
        // OrderPurchase values are not checked, so nulls pass straight through to the requests.
        if(purchase instanceof OrderPurchase) {
            OrderPurchase orderPurchase = (OrderPurchase)purchase;
            feeValue = orderPurchase.getFeeValue();
            displayName = orderPurchase.getDisplayName();
            orderId = orderPurchase.getMiOrderId();
        }
    }

    public void reportDevice() {
        // The device id is wrapped in a JSON object and sent as one GET parameter. LoginCallback
        // stores the resulting token, which the other requests then read.
        String deviceId = ZSIMInfo.getSha1DeviceID(context);
        Map<String, String> params = new HashMap<>();
        JSONObject deviceIdObject = new JSONObject();
        try {
            deviceIdObject.put(ConfigStringDecoder.decode(""), deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put(ConfigStringDecoder.decode(""), deviceIdObject.toString());
        RequestManager.sendGet(ConfigStringDecoder.decode(""), params, new LoginCallback(this));
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public void confirmPayment(final String payId) {
        String content = "";
        Map<String, Object> commonParam = RequestManager.buildCommonParams(context);
        commonParam.put(ConfigStringDecoder.decode(""), appId);
        // getOpenId is called directly on the getToken result, so a stored token must exist before
        // this runs.
        commonParam.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getOpenId());
        commonParam.put(ConfigStringDecoder.decode(""), payId);
        commonParam.put(ConfigStringDecoder.decode(""),orderId);
        commonParam.put(ConfigStringDecoder.decode(""),feeValue);
        commonParam.put(ConfigStringDecoder.decode(""),displayName);
        commonParam.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("Jnol"));
        try {
            // If decoding the key or encrypting throws, content stays "" and the request is still
            // signed and sent with that value.
            byte[] secretBytes = AesCipher.hexToBytes(ConfigStringDecoder.decode(""));
            byte[] encryptedBytes = AesCipher.encryptBytes(new JSONObject(commonParam).toString(), secretBytes);
            content = Base64Codec.encode(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getSession());
        params.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getUid());
        params.put(ConfigStringDecoder.decode(""), content);
        String sign = "";
        try {
            // The sign string covers only session, uid and content, plus a fixed suffix, because
            // sign is added to params after it is computed.
            String signString = RequestParams.buildSignString(params) + ConfigStringDecoder.decode("");
            Logger.error(ConfigStringDecoder.decode(""), signString);
            Logger.error(ConfigStringDecoder.decode(""), appKey);
            // The HMAC key is appKey joined with a fixed suffix. The same signing steps repeat in
            // pay and checkOrder.
            sign = HmacUtil.hmacOfText(signString, appKey + ConfigStringDecoder.decode(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put(ConfigStringDecoder.decode(""), sign);
        // payId is passed on so PayResultCallback can relate the result to this payment.
        RequestManager.sendPost(ConfigStringDecoder.decode(""), params, new PayResultCallback(this, payId));
    }

    /**
     * The paymentList argument, not the field built in the constructor, is what gets sent, as a
     * JSON array.
     */
    public void pay(String[] paymentList) {
        ReportHelper.getInstance().reportCount(3010);
        String encryptString = "";
        String sign = "";
        Map<String, Object> requestParameters = RequestManager.buildCommonParams(context);
        requestParameters.put(ConfigStringDecoder.decode(""), appId);
        requestParameters.put(ConfigStringDecoder.decode(""), chargeCode);
        requestParameters.put(ConfigStringDecoder.decode(""), amount);
        requestParameters.put(ConfigStringDecoder.decode(""), feeValue);
        requestParameters.put(ConfigStringDecoder.decode(""), null);
        requestParameters.put(ConfigStringDecoder.decode(""), purchase.getCpOrderId());
        requestParameters.put(ConfigStringDecoder.decode(""), purchase.getCpUserInfo());
        requestParameters.put(ConfigStringDecoder.decode(""), RequestParams.toJsonArray(paymentList));
        requestParameters.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getOpenId());
        String accountName = AccountHelper.getAccountName(context);
        // The account name is added only when non-empty, nested as a JSON object string inside the
        // encrypted payload.
        if (!TextUtils.isEmpty(accountName)) {
            JSONObject accountNameObject = new JSONObject();
            try {
                accountNameObject.put(ConfigStringDecoder.decode(""), accountName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParameters.put(ConfigStringDecoder.decode(""), accountNameObject.toString());
        }
        try {
            byte[] secretBytes = AesCipher.hexToBytes(ConfigStringDecoder.decode(""));
            byte[] resultBytes = AesCipher.encryptBytes(new JSONObject(requestParameters).toString(), secretBytes);
            // As in confirmPayment, an encryption failure leaves encryptString as "" and the
            // request still goes out.
            encryptString = Base64Codec.encode(resultBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getSession());
        params.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getUid());
        params.put(ConfigStringDecoder.decode(""), encryptString);
        try {
            String signString = RequestParams.buildSignString(params) + ConfigStringDecoder.decode("");
            Logger.error(ConfigStringDecoder.decode(""), signString);
            Logger.error(ConfigStringDecoder.decode(""), appKey);
            sign = HmacUtil.hmacOfText(signString, appKey + ConfigStringDecoder.decode(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put(ConfigStringDecoder.decode(""), sign);
        // OrderCallback receives the order-creation response.
        RequestManager.sendPost(ConfigStringDecoder.decode(""), params, new OrderCallback(this));
    }

    /**
     * This request is neither encrypted nor signed: plain parameters built from the token and
     * appId. UserInfoCallback passes one field of the response to the listener.
     */
    public void fetchUserInfo() {
        Map<String, String> uriInfo = new HashMap<>();
        uriInfo.put(ConfigStringDecoder.decode(""), appId);
        uriInfo.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getUid());
        uriInfo.put(ConfigStringDecoder.decode("FEMR"), TokenManager.getInstance().getToken(context).getSession());
        uriInfo.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
        RequestManager.sendPost(ConfigStringDecoder.decode(""), uriInfo, new UserInfoCallback(this));
    }


    /**
     * Same encrypt-and-sign path as confirmPayment, with only appId, openId and orderId added to
     * the common parameters. PayQueryCallback handles the reply.
     */
    public void checkOrder() {

        String content = "";
        Map<String, Object> parameters = RequestManager.buildCommonParams(context);
        parameters.put(ConfigStringDecoder.decode(""),appId);
        parameters.put(ConfigStringDecoder.decode(""),TokenManager.getInstance().getToken(context).getOpenId());
        parameters.put(ConfigStringDecoder.decode(""),orderId);
        try {
            byte[] secret = AesCipher.hexToBytes(ConfigStringDecoder.decode(""));
            byte[] encryptedBytes=AesCipher.encryptBytes(new JSONObject(parameters).toString(),secret);
            content = Base64Codec.encode(encryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getSession());
        params.put(ConfigStringDecoder.decode(""),TokenManager.getInstance().getToken(context).getUid());
        params.put(ConfigStringDecoder.decode(""),content);
        String sign = "";
        try {
            String signString = RequestParams.buildSignString(params) + ConfigStringDecoder.decode("");
            Logger.error(ConfigStringDecoder.decode(""), signString);
            Logger.error(ConfigStringDecoder.decode(""), appKey);
            sign = HmacUtil.hmacOfText(signString, appKey + ConfigStringDecoder.decode(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put(ConfigStringDecoder.decode(""), sign);
        RequestManager.sendPost(ConfigStringDecoder.decode(""), params, new PayQueryCallback(this));
    }

    /**
     * Cancels every request tagged RequestManager.class, which covers every sendGet and sendPost
     * from any order, not only this one's.
     */
    public void cancelRequests() {
        RequestManager.requestQueue.cancelAll(RequestManager.class);

    }
}
