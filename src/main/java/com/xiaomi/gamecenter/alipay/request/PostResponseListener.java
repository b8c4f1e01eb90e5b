package com.xiaomi.gamecenter.alipay.request;

/**
 * Hands the body of a post request's answer to its callback.
 */
public class PostResponseListener extends GetResponseListener {

    public PostResponseListener(ApiCallback callback) {
        super(callback);
    }
}
