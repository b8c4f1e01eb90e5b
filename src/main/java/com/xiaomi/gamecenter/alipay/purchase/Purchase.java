package com.xiaomi.gamecenter.alipay.purchase;

/**
 * What the game sells, filled by the app: its own order id and user info go with every kind.
 */
public abstract class Purchase {
    private String cpOrderId;
    private String cpUserInfo;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpUserInfo() {
        return cpUserInfo;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }
}
