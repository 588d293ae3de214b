/* Stand-in for the Play Billing Library 3.x SkuDetails, not the real library: a sku and its price text. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, price;

    /**
     * The library's constructor takes the details JSON instead.
     */
    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
