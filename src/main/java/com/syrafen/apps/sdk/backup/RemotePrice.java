/*
 * Pairs a price's display text, value and store id with the billing library's SkuDetails, all set
 * through the constructor.
 */
package com.syrafen.apps.sdk.backup;

import com.android.billingclient.api.SkuDetails;

public class RemotePrice {
    public String text, store_id, value;
    public SkuDetails store_sku_details;

    public RemotePrice(String text, String value, String store_id, SkuDetails store_sku_details) {
        this.text = text;
        this.value = value;
        this.store_id = store_id;
        this.store_sku_details = store_sku_details;
    }
}
