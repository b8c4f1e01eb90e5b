/*
 * Owns the process-wide Volley queue and sends GET and POST string requests, whose responses reach
 * an ApiCallback through listener adapters. init must run before sendGet or sendPost, because only
 * the constructor creates the static requestQueue, and later init calls are ignored. Each request
 * calls onStart first, uses a 12.5 second timeout with no retries, and is tagged with
 * RequestManager.class, so a single cancelAll on that tag stops them all. buildCommonParams
 * assembles the device and environment fields that PayOrder merges into its encrypted payloads.
 */
package com.xiaomi.gamecenter.alipay.request;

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

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class RequestManager {
    /**
     * Set once by init and returned by getInstance.
     */
    private static volatile RequestManager instance;
    private static Context appContext;
    /**
     * Public so PayOrder.cancelRequests can cancel through it. It is null until the constructor
     * runs.
     */
    public static RequestQueue requestQueue;

    /**
     * The public constructor overwrites the static appContext and requestQueue, so constructing
     * directly replaces the queue used by every sender.
     */
    public RequestManager(Context context) {
        appContext = context;
        // HurlStack gets no URL rewriter and the socket factory from createSslSocketFactory. If
        // that returned null, Volley falls back to the default HTTPS socket factory.
        requestQueue = Volley.newRequestQueue(context, new HurlStack(null, createSslSocketFactory()));
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
    }

    public static void sendGet(String url, Map<String, String> params,
                               final ApiCallback callback) {
        // onStart runs synchronously on the caller's thread, before the request is queued.
        callback.onStart();
        StringRequest request = new GetRequest(
                Request.Method.GET, url,
                new GetResponseListener(callback), new GetErrorListener(callback), params);
        // 12500 ms initial timeout and 0 retries. With no retries, the backoff multiplier of 1.0
        // never applies.
        request.setRetryPolicy(
                new DefaultRetryPolicy(12500, 0, 1.0f));
        // The shared tag is what lets PayOrder.cancelRequests cancel every outstanding request at
        // once.
        request.setTag(RequestManager.class);
        requestQueue.add(request);
    }

    /**
     * Returns a new mutable HashMap on each call, which callers add their own fields to. Each call
     * gets a fresh random UUID and the current time in milliseconds as a string.
     */
    public static Map<String,Object> buildCommonParams(Context context){
        Map<String,Object> commonParameters=new HashMap<>();
        commonParameters.put(ConfigStringDecoder.decode(""), ZSIMInfo.getSha1DeviceID(context));
        commonParameters.put(ConfigStringDecoder.decode(""),ZSIMInfo.getIMSI(context));
        commonParameters.put(ConfigStringDecoder.decode(""), ZSIMInfo.getMacAddress(context));
        commonParameters.put(ConfigStringDecoder.decode(""), DeviceInfo.buildDeviceInfo(context));
        commonParameters.put(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
        commonParameters.put(ConfigStringDecoder.decode(""), ZSIMInfo.getSIMOperator(context));
        commonParameters.put(ConfigStringDecoder.decode(""), FileStorage.readAssetConfig(context));
        commonParameters.put(ConfigStringDecoder.decode(""),ConfigStringDecoder.decode(""));
        commonParameters.put(ConfigStringDecoder.decode(""), UUID.randomUUID().toString());
        commonParameters.put(ConfigStringDecoder.decode(""), System.currentTimeMillis() + "");
        commonParameters.put(ConfigStringDecoder.decode(""),ConfigStringDecoder.decode(""));
        return commonParameters;
    }
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            // init(null, null, ...) uses the default key and trust managers. Either exception is
            // printed and a null factory is returned.
            SSLContext sslContext = SSLContext.getInstance(ConfigStringDecoder.decode(""));
            sslContext.init(null, null, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return socketFactory;
    }
    /**
     * Mirrors sendGet, but uses POST and hands params to PostRequest as the request body
     * parameters.
     */
    public static void sendPost(String url, Map<String, String> params,
                                final ApiCallback callback) {
        callback.onStart();
        StringRequest request = new PostRequest(
                Request.Method.POST, url, new PostResponseListener(callback), new PostErrorListener(callback), params);
        request.setRetryPolicy(
                new DefaultRetryPolicy(12500, 0, 1.0f));
        request.setTag(RequestManager.class);
        requestQueue.add(request);
    }

    /**
     * An instance method, so a caller needs a RequestManager already in hand to reach the static
     * instance.
     */
    public RequestManager getInstance() {
        return instance;
    }

}
