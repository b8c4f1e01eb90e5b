package com.xiaomi.gamecenter.alipay.purchase;

/**
 * A payment of a given fee, shown under a display name.
 */
public class FeePurchase extends Purchase {
    private String feeValue;
    private String displayName;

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
