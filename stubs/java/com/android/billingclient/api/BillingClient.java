/*
 * Stand-in for the Play Billing Library 3.x BillingClient, not the real library: no store and no
 * money. Every answer comes on the main looper (posted). The connection is set up at once; SKU
 * queries answer from the in-app price catalogue billing-catalogue.properties on the classpath
 * (sku=price text; skus not in it are left out); a purchase flow ends unpaid (USER_CANCELED, no
 * purchases) unless a test called payNextPurchase(); consuming always answers OK.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean payNext;

    /**
     * Test-only: the next launchBillingFlow pays, delivering OK and a Purchase of the flow's sku
     * with a fresh purchase token.
     */
    public static void payNextPurchase() {
        payNext = true;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Here build never checks; the library throws IllegalArgumentException without a listener
         * or without enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        Properties catalogue = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String price = catalogue.getProperty(sku);
            if (price != null) list.add(new SkuDetails(sku, price));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean pay = payNext;
        payNext = false;
        handler.post(() -> {
            if (pay)
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(
                        new Purchase(params.getSkuDetails().getSku(), UUID.randomUUID().toString())));
            else
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        handler.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken()));
    }
}
