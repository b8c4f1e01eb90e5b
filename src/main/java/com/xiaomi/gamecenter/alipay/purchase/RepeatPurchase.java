package com.xiaomi.gamecenter.alipay.purchase;

/**
 * An item that can be bought again, by its charge code and an amount.
 */
public class RepeatPurchase extends Purchase {
    private String chargeCode;
    private String amout;

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getAmout() {
        return amout;
    }

    public void setAmout(String amout) {
        this.amout = amout;
    }
}
