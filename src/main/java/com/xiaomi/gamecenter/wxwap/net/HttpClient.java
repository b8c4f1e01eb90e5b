/*
 * Owns a process-wide Volley RequestQueue for GET and POST calls and builds the common device
 * parameter map that PayRequest encrypts. Only the constructor, reached through init, assigns the
 * static context and requestQueue, so it must run before get, post or any cancelAll. Each request
 * reports onStart to its ApiCallback at once, gets a single-attempt retry policy and is tagged
 * with the HttpClient class, so all of them can be cancelled together.
 */
package com.xiaomi.gamecenter.wxwap.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.naga.support.ConfigStringDecoder;
import com.wali.gamecenter.report.utils.ZSIMInfo;
import com.xiaomi.gamecenter.alipay.device.DeviceInfo;
import com.xiaomi.gamecenter.alipay.device.FileStorage;
import com.xiaomi.gamecenter.alipay.request.ApiCallback;
import com.xiaomi.gamecenter.alipay.request.GetErrorListener;
import com.xiaomi.gamecenter.alipay.request.GetRequest;
import com.xiaomi.gamecenter.alipay.request.GetResponseListener;
import com.xiaomi.gamecenter.alipay.request.PostErrorListener;
import com.xiaomi.gamecenter.alipay.request.PostRequest;
import com.xiaomi.gamecenter.alipay.request.PostResponseListener;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {

	private static volatile HttpClient instance;
	private static Context context;
	/**
	 * Public so PayRequest can cancel by tag; it is null until the constructor runs, so get or
	 * post called before then throws NullPointerException.
	 */
	public static RequestQueue requestQueue;

	public HttpClient getInstance() {
		return instance;
	}

	public static void init(Context context) {
		// Once instance is set, further init calls create nothing and their context is not used.
		if (instance == null)
			instance = new HttpClient(context);

	}

	public HttpClient(Context context) {
		HttpClient.context = context;
		// The null first argument means HurlStack applies no URL rewriting.
		requestQueue = Volley.newRequestQueue(context, new HurlStack(null,
				createSocketFactory()));
	}

	public static void get(String url,
			Map<String, String> params,
			ApiCallback listener) {
		// onStart fires on the calling thread before the request is queued, even if the request
		// later fails.
		listener.onStart();
		StringRequest request = new GetRequest(
				Request.Method.GET, url,
				new GetResponseListener(
						listener),
				new GetErrorListener(
						listener), params);
		// A 12500 ms timeout with 0 retries means the 1.0 backoff multiplier never applies, and a
		// timeout reaches the error listener after one attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 1.0F));
		// The class object is the shared tag that PayRequest.cancelRequests cancels.
		request.setTag(HttpClient.class);
		requestQueue.add(request);
	}

	public static void post(String url,
			Map<String, String> params,
			ApiCallback listener) {
		listener.onStart();
		StringRequest request = new PostRequest(
				Request.Method.POST, url,
				new PostResponseListener(
						listener),
				new PostErrorListener(
						listener), params);
		request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 1.0F));
		request.setTag(HttpClient.class);
		requestQueue.add(request);
	}

	private static SSLSocketFactory createSocketFactory() {
		SSLSocketFactory factory = null;
		try {
			// Null key managers mean no client certificate is offered; the protocol name is
			// decoded at runtime.
			SSLContext sslContext = SSLContext.getInstance(ConfigStringDecoder.decode(""));
			// default trust managers, so server certificates are verified
			sslContext.init(null, null,
					new SecureRandom());
			factory = sslContext.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return factory;
	}

	public static Map<String, Object> buildCommonParams(Context context) {
		// Callers add their own entries and serialize the whole map, so a later put with one of
		// these keys replaces the value set here.
		HashMap params = new HashMap();
		params.put(ConfigStringDecoder.decode(""), ZSIMInfo.getSha1DeviceID(context));
		params.put(ConfigStringDecoder.decode(""),
				ZSIMInfo.getIMSI(context));
		params.put(ConfigStringDecoder.decode(""),
				ZSIMInfo.getMacAddress(context));
		params.put(ConfigStringDecoder.decode(""),
				DeviceInfo.buildDeviceInfo(context));
		params.put(ConfigStringDecoder.decode(""),
				ConfigStringDecoder.decode(""));
		params.put(ConfigStringDecoder.decode(""),
				ZSIMInfo.getSIMOperator(context));
		params.put(ConfigStringDecoder.decode(""),
				FileStorage.readAssetConfig(context));
		params.put(ConfigStringDecoder.decode(""),
				ConfigStringDecoder.decode(""));
		// A fresh UUID and a millisecond timestamp are made on each call, so two maps built back
		// to back differ in those entries.
		params.put(ConfigStringDecoder.decode(""),
				UUID.randomUUID().toString());
		params.put(ConfigStringDecoder.decode(""),
				"" + System.currentTimeMillis());
		params.put(ConfigStringDecoder.decode(""),
				ConfigStringDecoder.decode(""));
		return params;
	}

}
