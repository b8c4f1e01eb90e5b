package com.xiaomi.gamecenter.alipay.model;

/**
 * The game's id, key and the payment channels it offers, filled by the app.
 */
public class AppInfo {
    private String appid;
    private String appkey;
    private String[] paymentList;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String[] getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(String[] paymentList) {
        this.paymentList = paymentList;
    }
}
