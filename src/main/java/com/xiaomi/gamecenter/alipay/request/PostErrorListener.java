package com.xiaomi.gamecenter.alipay.request;

/**
 * Hands the error of a post request to its callback.
 */
public class PostErrorListener extends GetErrorListener {

    public PostErrorListener(ApiCallback callback) {
        super(callback);
    }
}
