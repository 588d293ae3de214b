/* Stand-in for the Play Billing Library 3.x BillingClientStateListener, not the real library. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
