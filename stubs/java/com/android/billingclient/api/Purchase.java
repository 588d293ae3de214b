/* Stand-in for the Play Billing Library 3.x Purchase, not the real library: a sku and its purchase token. */
package com.android.billingclient.api;

public class Purchase {
    private final String sku, purchaseToken;

    /**
     * The library's constructor takes purchase JSON and signature instead.
     */
    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
