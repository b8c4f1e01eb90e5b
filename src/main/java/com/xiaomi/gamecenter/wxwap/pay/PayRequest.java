/*
 * Builds and sends the payment calls for one purchase. The constructor copies the app credentials
 * and derives chargeCode, amount, feeValue, displayName and miOrderId from the Purchase subtypes
 * the object matches. submitOrder, requestPayment and queryOrderStatus share one pipeline: they
 * add their fields to HttpClient.buildCommonParams and turn the map into JSON. Then they encrypt
 * it with AesCipher, Base64-encode it, sign session, uid and that text with HmacUtil keyed by
 * appKey plus a suffix, and POST the result. Replies go to listener classes built with this
 * object. The request methods other than reportDeviceInfo read TokenManager's token for the
 * context.
 */
package com.xiaomi.gamecenter.wxwap.pay;

import android.content.Context;
import android.text.TextUtils;

import com.naga.support.ConfigStringDecoder;
import com.wali.gamecenter.report.utils.ZSIMInfo;
import com.xiaomi.gamecenter.wxwap.log.Logger;
import com.xiaomi.gamecenter.alipay.model.AppInfo;
import com.xiaomi.gamecenter.alipay.model.TokenManager;
import com.xiaomi.gamecenter.wxwap.net.HttpClient;
import com.xiaomi.gamecenter.alipay.purchase.FeePurchase;
import com.xiaomi.gamecenter.alipay.purchase.OrderPurchase;
import com.xiaomi.gamecenter.alipay.purchase.Purchase;
import com.xiaomi.gamecenter.alipay.purchase.RepeatPurchase;
import com.xiaomi.gamecenter.alipay.purchase.UnrepeatPurchase;
import com.xiaomi.gamecenter.wxwap.stats.ReportSender;
import com.xiaomi.gamecenter.alipay.device.AesCipher;
import com.xiaomi.gamecenter.alipay.device.Base64Codec;
import com.xiaomi.gamecenter.alipay.device.AccountHelper;
import com.xiaomi.gamecenter.alipay.device.RequestParams;
import com.xiaomi.gamecenter.alipay.device.HmacUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest {

	private Purchase purchase;
	/**
	 * Package-private, like the other fields without a modifier, so code in this package can reach
	 * them.
	 */
	PurchaseListener listener;
	String appId;
	String appKey;
	String feeValue;
	String miOrderId;
	String displayName;
	private String paymentList;
	private String chargeCode;
	private String amount;
	Context context;

	public PayRequest(Context context, AppInfo appInfo, Purchase purchase) {
		this.context = context;
		this.purchase = purchase;
		this.appId = appInfo.getAppid();
		this.appKey = appInfo.getAppkey();
		this.paymentList = Arrays.toString(appInfo.getPaymentList());
		// The instanceof checks are independent rather than else-if, so a purchase that matches
		// several subtypes runs each branch in order, and later branches overwrite earlier values.
		if (purchase instanceof UnrepeatPurchase) {
			UnrepeatPurchase p = (UnrepeatPurchase) purchase;
			this.chargeCode = p.getChargeCode();
			if (TextUtils.isEmpty(chargeCode)) {
				throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
			}
			// Unrepeat purchases always use a fixed decoded amount.
			amount = ConfigStringDecoder.decode("");
		}
		if (purchase instanceof RepeatPurchase) {
			RepeatPurchase p = (RepeatPurchase) purchase;
			this.chargeCode = p.getChargeCode();
			this.amount = p.getAmout();
			if (TextUtils.isEmpty(chargeCode)) {
				throw new IllegalArgumentException(ConfigStringDecoder.decode(""));
			}
			// An empty amount from a repeat purchase falls back to a decoded default instead of
			// failing.
			if (TextUtils.isEmpty(amount)) {
				this.amount = ConfigStringDecoder.decode("");
			}
		}
		if (purchase instanceof FeePurchase) {
			FeePurchase p = (FeePurchase) purchase;
			this.feeValue = p.getFeeValue();
			this.displayName = p.getDisplayName();
			if (TextUtils.isEmpty(feeValue)) {
				throw new IllegalArgumentException(
						ConfigStringDecoder.decode(""));
			}
			// This runs after the repeat branches, so a fee purchase always ends with the decoded
			// charge code, whatever they set.
			this.chargeCode = ConfigStringDecoder.decode("");
		} else {
			// Every non-fee purchase gets a default feeValue, which the OrderPurchase branch below
			// replaces.
			feeValue = ConfigStringDecoder.decode("");
		}
		if (purchase instanceof OrderPurchase) {
			OrderPurchase p = (OrderPurchase) purchase;
			this.feeValue = p.getFeeValue();
			this.displayName = p.getDisplayName();
			// Only this branch sets miOrderId; for other purchases it stays null when
			// requestPayment or queryOrderStatus put it into their maps.
			this.miOrderId = p.getMiOrderId();
		}
	}

	public void reportDeviceInfo() {
		String deviceID = ZSIMInfo.getSha1DeviceID(context);
		JSONObject imeiJson = new JSONObject();
		try {
			imeiJson.put(ConfigStringDecoder.decode(""), deviceID);
		} catch (JSONException e) {
			// If put fails, the request still goes out carrying the empty object "{}".
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(ConfigStringDecoder.decode(""), imeiJson.toString());
		// Sent by GET with no encryption or signature; the reply goes to LoginTokenListener with
		// this object.
		HttpClient.get(ConfigStringDecoder.decode(""),
				params, new LoginTokenListener(this));
	}

	public void setListener(PurchaseListener listener) {
		this.listener = listener;
	}

	public void requestPayment(String callbackurl) {
		ReportSender.getInstance().sendReport(3015);
		// Both start empty, so a failure in encryption or signing posts an empty value instead of
		// stopping the request.
		String cpsign = "";
		String cpsgin = "";
		Map<String, Object> params = HttpClient.buildCommonParams(context);
		params.put(ConfigStringDecoder.decode(""), appId);
		params.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getOpenId());
		params.put(ConfigStringDecoder.decode(""), callbackurl);
		params.put(ConfigStringDecoder.decode(""), miOrderId);
		params.put(ConfigStringDecoder.decode(""), feeValue);
		params.put(ConfigStringDecoder.decode(""), displayName);
		params.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
		try {
			byte[] aesKey = AesCipher.hexToBytes(ConfigStringDecoder.decode(""));
			// new JSONObject(params) serializes the whole map, including the common device fields,
			// before the cipher text is Base64-encoded into cpsign.
			cpsign = Base64Codec.encode(AesCipher.encryptBytes(new JSONObject(params).toString(), aesKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getSession());
		postParams.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getUid());
		postParams.put(ConfigStringDecoder.decode(""), cpsign);
		try {
			// The signed content is the sign string of session, uid and cpsign, followed by a
			// decoded suffix.
			String content = RequestParams.buildSignString(postParams) + ConfigStringDecoder.decode("");
			// Logger.error has an empty body, so content and appKey are built here but written
			// nowhere.
			Logger.error(ConfigStringDecoder.decode(""), content);
			Logger.error(ConfigStringDecoder.decode(""), appKey);
			cpsgin = HmacUtil.hmacOfText(content, appKey
					+ ConfigStringDecoder.decode(""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Added after signing, so the signature is not part of the content it signs.
		postParams.put(ConfigStringDecoder.decode(""), cpsgin);
		// OrderCallbackListener receives callbackurl as well as this object.
		HttpClient.post(ConfigStringDecoder.decode(""),
				postParams, new OrderCallbackListener(this, callbackurl));
	}

	/**
	 * Uses the paymentList argument, not the field set in the constructor, for the JSON array sent
	 * here.
	 */
	public void submitOrder(String[] paymentList) {
		ReportSender.getInstance().sendReport(3010);
		String cpsign = "";
		String cpsgin = "";
		Map<String, Object> params = HttpClient.buildCommonParams(context);
		params.put(ConfigStringDecoder.decode(""), appId);
		params.put(ConfigStringDecoder.decode(""), chargeCode);
		params.put(ConfigStringDecoder.decode(""), amount);
		params.put(ConfigStringDecoder.decode(""), feeValue);
		params.put(ConfigStringDecoder.decode(""), displayName);
		params.put(ConfigStringDecoder.decode(""), purchase.getCpOrderId());
		params.put(ConfigStringDecoder.decode(""), purchase.getCpUserInfo());
		params.put(ConfigStringDecoder.decode(""), RequestParams.toJsonArray(paymentList));
		params.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getOpenId());
		// The account name is added only when non-empty; it is wrapped in its own JSONObject and
		// stored as a string, so it appears escaped inside the encrypted payload.
		String extraInfo = AccountHelper.getAccountName(context);
		if (!TextUtils.isEmpty(extraInfo)) {
			JSONObject extrainfo = new JSONObject();
			try {
				extrainfo.put(ConfigStringDecoder.decode(""), extraInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put(ConfigStringDecoder.decode(""), extrainfo.toString());
		}
		try {
			byte[] aesKey = AesCipher.hexToBytes(ConfigStringDecoder.decode(""));
			cpsign = Base64Codec.encode(AesCipher.encryptBytes(new JSONObject(params).toString(), aesKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getSession());
		postParams.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getUid());
		postParams.put(ConfigStringDecoder.decode(""), cpsign);
		try {
			String content = RequestParams.buildSignString(postParams) + ConfigStringDecoder.decode("");
			Logger.error(ConfigStringDecoder.decode(""), content);
			Logger.error(ConfigStringDecoder.decode(""), appKey);
			cpsgin = HmacUtil.hmacOfText(content, appKey
					+ ConfigStringDecoder.decode(""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		postParams.put(ConfigStringDecoder.decode(""), cpsgin);
		HttpClient.post(ConfigStringDecoder.decode(""),
				postParams, new SignedLoginListener(this));
	}

	public void queryAccount() {
		// Unlike the other POST methods, this sends uid and session in plain form, with no
		// encryption or signature.
		Map<String, String> params = new HashMap<String, String>();
		params.put(ConfigStringDecoder.decode(""), appId);
		params.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getUid());
		params.put(ConfigStringDecoder.decode("FEMR"), TokenManager.getInstance().getToken(context).getSession());
		params.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
		HttpClient.post(ConfigStringDecoder.decode(""),
				params, new SimpleResultListener(this));
	}

	public void queryOrderStatus() {
		// Sends a report event before building the request, as requestPayment and submitOrder do
		// with their own codes.
		ReportSender.getInstance().sendReport(3024);
		String cpsign = "";
		String cpsgin = "";
		Map<String, Object> params = HttpClient.buildCommonParams(context);
		params.put(ConfigStringDecoder.decode(""), appId);
		params.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getOpenId());
		params.put(ConfigStringDecoder.decode(""), miOrderId);
		try {
			byte[] aesKey = AesCipher.hexToBytes(ConfigStringDecoder.decode(""));
			cpsign = Base64Codec.encode(AesCipher.encryptBytes(new JSONObject(params).toString(), aesKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getSession());
		postParams.put(ConfigStringDecoder.decode(""), TokenManager.getInstance().getToken(context).getUid());
		postParams.put(ConfigStringDecoder.decode(""), cpsign);
		try {
			String content = RequestParams.buildSignString(postParams) + ConfigStringDecoder.decode("");
			Logger.error(ConfigStringDecoder.decode(""), content);
			Logger.error(ConfigStringDecoder.decode(""), appKey);
			cpsgin = HmacUtil.hmacOfText(content, appKey
					+ ConfigStringDecoder.decode(""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		postParams.put(ConfigStringDecoder.decode(""), cpsgin);
		HttpClient.post(ConfigStringDecoder.decode(""),
				postParams, new PayResultListener(this));
	}

	public void cancelRequests() {
		// HttpClient.get and post tag every request with this class, so this also cancels requests
		// started by other PayRequest objects or by reportDeviceInfo.
		HttpClient.requestQueue.cancelAll(HttpClient.class);
	}
}
