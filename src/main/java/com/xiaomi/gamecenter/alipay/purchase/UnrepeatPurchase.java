package com.xiaomi.gamecenter.alipay.purchase;

/**
 * An item bought once, by its charge code.
 */
public class UnrepeatPurchase extends Purchase {
    private String chargeCode;

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }
}
