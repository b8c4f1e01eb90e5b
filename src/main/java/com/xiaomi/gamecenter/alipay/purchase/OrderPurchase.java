/*
 * Plain holder for an order the server already created: its order id, fee and display name, on top
 * of the app's own order id and user info from Purchase. No field is checked or given a default,
 * so each starts null.
 */
package com.xiaomi.gamecenter.alipay.purchase;

/**
 * An order the server has already created, to be paid or queried.
 */
public class OrderPurchase extends Purchase {
    private String miOrderId;
    private String feeValue;
    private String displayName;

    public String getMiOrderId() {
        return miOrderId;
    }

    public void setMiOrderId(String miOrderId) {
        this.miOrderId = miOrderId;
    }

    public String getFeeValue() {
        return feeValue;
    }

    public void setFeeValue(String feeValue) {
        this.feeValue = feeValue;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
