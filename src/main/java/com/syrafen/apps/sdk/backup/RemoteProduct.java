/*
 * A named product with a promo text and its prices.
 */
package com.syrafen.apps.sdk.backup;

public class RemoteProduct {
    public String name, promo;
    public RemotePrice[] prices;
}
