/*
 * Shows a purchase screen for two products whose price options come from a backend, with prices
 * from Google Play Billing, and records finished purchases back on that backend. onActivityCreated
 * checks Play Services, then startDownload posts to the backend and parses the products stored
 * under the keys "30" and "31" into no_ads and pro_tips. startGooglePricesDownload connects the
 * billing client, and queryProducts asks for the SKU details of every price.
 * putProductsInInterface attaches those details to each RemotePrice and builds the clickable rows.
 * A tap by a logged-in user launches the billing flow; the result returns through
 * onPurchasesUpdated and handlePurchase, which consumes the purchase and calls buyProductRemote to
 * store the updated user and post a MenuRefreshEvent. The shared fields no_ads, pro_tips and
 * mBillingClient must be set before any purchase result arrives.
 */
package com.syrafen.apps.aiapp.ui.account.purchasing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.ui.TextFragment;
import com.syrafen.apps.aiapp.ui.account.BaseAccountFragment;
import com.syrafen.apps.aiapp.ui.account.LoginSignupFragment;
import com.syrafen.apps.aiapp.ui.account.events.MenuRefreshEvent;
import com.syrafen.apps.sdk.PurchaseChecker;
import com.syrafen.apps.sdk.backup.RemotePrice;
import com.syrafen.apps.sdk.backup.RemoteProduct;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the PurchasesUpdatedListener given to the billing client it builds, so
 * every purchase started here reports back to onPurchasesUpdated in this class.
 */
public class BuyOptionsFragment extends BaseAccountFragment implements PurchasesUpdatedListener {

    /**
     * Leaves both sections visible through the field defaults.
     */
    public BuyOptionsFragment() {

    }

    /**
     * Both flags are read only once, in onActivityCreated; false hides that section, while
     * showNoBuy hides both sections whatever the flags say.
     */
    public boolean showVip=true;
    public boolean showRemoveAds=true;

    /**
     * The parameter order is remove-ads first, then VIP, which is the reverse of the field order
     * above.
     */
    public BuyOptionsFragment(boolean showRemoveAds,boolean showVip) {
        this.showVip=showVip;
        this.showRemoveAds=showRemoveAds;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // rootView is the inherited field that every later findViewById goes through, so it must
        // be set before onActivityCreated runs.
        rootView=inflater.inflate(R.layout.fragment_vip_buy, container, false);
        return rootView;
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other result code from Play Services,
     * such as missing or outdated, returns false.
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        return googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Hiding changes only visibility: the catalog and Google prices for that product are still
        // downloaded and its rows still built.
        if (!showRemoveAds) {
            rootView.findViewById(R.id.buy_parent_1).setVisibility(View.GONE);
        }
        if (!showVip) {
            rootView.findViewById(R.id.buy_parent_2).setVisibility(View.GONE);
        }


        // The check uses the activity held in GlobalSingleton, the same one the billing client is
        // later built with, not the fragment's own context.
        if (isGooglePlayServicesAvailable(GlobalSingleton.activity)) {
            // Google service is available. Load the purchase products.
          startDownload();
        } else {
           // Google service is not available. Inform the user.
           showNoBuy();
        }
    }


    /**
     * Reached when Play Services is unavailable or billing setup fails; it does not hide the
     * loading indicator, so the billing-failure path calls hideLoading first.
     */
    public void showNoBuy() {

            rootView.findViewById(R.id.no_buy).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.buy_parent_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.buy_parent_2).setVisibility(View.GONE);


    }

    /**
     * First network step, which fetches the product catalog; the POST body is one form field
     * "data" holding the JSON {"function":"get_purchase_products"}.
     */
    private void startDownload() {
        showLoading();

        String functionName="get_purchase_products";
        JSONObject superParams=new JSONObject();

        try {
            superParams.put("function",functionName);
        }catch (Exception ex) {
        }
        String superParamsString=superParams.toString();

        showLoading();

        // Each call builds a new Volley request queue rather than sharing one.
        RequestQueue queue = Volley.newRequestQueue(getActivity());


        // Expected reply: a status_code; 200 carries a "response" object with the products keyed
        // "30" and "31", and other codes carry a "message" shown as a toast. A reply with no
        // status_code does nothing beyond hiding the loading indicator.
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.shop-backend.example/clients/demo/apps/ai3/purchase_api_v1.php", response -> {
            hideLoading();
            JSONObject jsonObject=null;

            try {
                jsonObject  = new JSONObject(response);
                if (jsonObject.has("status_code")) {
                    int statusCode=jsonObject.getInt("status_code");
                    if (statusCode==200) {
                        Gson g = new GsonBuilder().create();
                      // The keys "30" and "31" are the same numbers sent as product_id by
                      // buyProductRemote, so catalog keys and product ids must stay in step.
                      no_ads= g.fromJson(jsonObject.getJSONObject("response").getJSONObject("30").toString(), RemoteProduct.class);
                      pro_tips= g.fromJson(jsonObject.getJSONObject("response").getJSONObject("31").toString(), RemoteProduct.class);
                      // fillPromos reads both fields, so it runs only after both parses succeed; a
                      // missing key throws JSONException, jumps to the toast below and may leave
                      // pro_tips null.
                      fillPromos();
                        startGooglePricesDownload(no_ads,pro_tips);
                    } else {
                        String message=jsonObject.getString("message");
                        Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();

                    }
                }

            } catch (JSONException ex) {
                // Malformed JSON and missing keys inside a 200 reply both end up here.
                Toast.makeText(getActivity(),"Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            hideLoading();
            Toast.makeText(getActivity(),"Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        }) {
            // Overriding getParams makes Volley send the JSON as a form-encoded "data" field
            // instead of a raw body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", superParamsString);
                return params;
            }
        };

        queue.add(sr);
    }

    /**
     * Both are null until startDownload parses the catalog; fillPromos and handlePurchase read
     * them, the latter to map a purchased SKU back to product id 30 or 31.
     */
    RemoteProduct no_ads;
    RemoteProduct pro_tips;

    /**
     * Builds one row in parent_2 per RemotePrice; each price must already have store_sku_details
     * attached by putProductsInInterface, or getPrice throws and the caller's catch shows a toast.
     */
    private void initProTipsInterface(RemoteProduct remoteProduct) {

        ((TextView)rootView.findViewById(R.id.title_2)).setText(remoteProduct.name);

        // The info button opens a TextFragment showing a remote page, added under the tag "2_TX".
        rootView.findViewById(R.id.info_2).setOnClickListener(v -> {
            TextFragment profileFragment=new TextFragment();
            profileFragment.url="https://www.shop-backend.example/clients/demo/apps/ai3/info_2.html";
            profileFragment.title="PRO Tips Info";
            addFragmentWithTag(profileFragment,"2_TX",getBaseActivity());
        });




        LinearLayout mainContainer=rootView.findViewById(R.id.parent_2);
        // Clears earlier rows so that building the list again does not duplicate them.
        mainContainer.removeAllViews();

        for (RemotePrice price:remoteProduct.prices) {
            final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price_pro, mainContainer, false);
            TextView txt_1=contentView.findViewById(R.id.txt_1);
            TextView txt_2=contentView.findViewById(R.id.txt_2);

            txt_1.setText(price.text);
            txt_2.setText(price.store_sku_details.getPrice());

            // Buying needs a login because recording the purchase sends the saved remote user
            // token; the id 31 matches the catalog key this product came from.
            contentView.setOnClickListener(view -> {
                if (SharedPrefsHandler.isLoggedIn(getActivity())) {
                buyProduct(31,price);
                } else showLoginPopup();
            });

            mainContainer.addView(contentView);

        }
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so the popup simply does
     * not appear.
     */
    private void showLoginPopup() {
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.z_sy_login_vip_popup_b, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);

            final Dialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            // A transparent window background leaves only the custom layout visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            view.findViewById(R.id.btn_later).setOnClickListener(view1 -> alertDialog.cancel());


            // Submit opens the login screen and then closes the dialog; "later" only closes it.
            view.findViewById(R.id.btn_submit).setOnClickListener(view1 -> {
                redirectToLogin();
                alertDialog.cancel();

            });

            alertDialog.show();


        }catch (Exception ex) {

        }
    }

    /**
     * Opens the login and signup fragment under the tag "menu_F_LOGIN".
     */
    private void redirectToLogin() {
        LoginSignupFragment logIn=new LoginSignupFragment();
        addFragmentWithTag(logIn,"menu_F_LOGIN",getBaseActivity());
    }

    /**
     * Mirrors initProTipsInterface for the first product, filling parent_1 with cell_product_price
     * rows and buying with product id 30.
     */
    private void initNoAdsInterface(RemoteProduct remoteProduct) {
        ((TextView)rootView.findViewById(R.id.title_1)).setText(remoteProduct.name);
        rootView.findViewById(R.id.info_1).setOnClickListener(v -> {
            TextFragment profileFragment=new TextFragment();
            profileFragment.url="https://www.shop-backend.example/clients/demo/apps/ai3/info_1.html";
            profileFragment.title="Remove Ads Info";
            addFragmentWithTag(profileFragment,"1_TX",getBaseActivity());
        });

        LinearLayout mainContainer=rootView.findViewById(R.id.parent_1);
        mainContainer.removeAllViews();

        for (RemotePrice price:remoteProduct.prices) {
            final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price, mainContainer, false);
            TextView txt_1=contentView.findViewById(R.id.txt_1);
            TextView txt_2=contentView.findViewById(R.id.txt_2);

            txt_1.setText(price.text);
            txt_2.setText(price.store_sku_details.getPrice());

            contentView.setOnClickListener(view -> {
                if (SharedPrefsHandler.isLoggedIn(getActivity())) {
                    buyProduct(30,price);
                } else showLoginPopup();
            });

            mainContainer.addView(contentView);

        }

    }


    /**
     * A promo text is shown only when it is non-null and non-empty, otherwise its view is hidden;
     * both no_ads and pro_tips must be non-null here.
     */
    private void fillPromos() {
        TextView promo1=rootView.findViewById(R.id.promo_1);
        TextView promo2=rootView.findViewById(R.id.promo_2);

        if (no_ads.promo!=null) {
            if (no_ads.promo.length()!=0) promo1.setText(no_ads.promo);
            else promo1.setVisibility(View.GONE);
        } else promo1.setVisibility(View.GONE);

        if (pro_tips.promo!=null) {
            if (pro_tips.promo.length()!=0)  promo2.setText(pro_tips.promo);
            else promo2.setVisibility(View.GONE);
        } else promo2.setVisibility(View.GONE);



    }

    // Google billing

    private BillingClient mBillingClient;

    /**
     * Opens Google's purchase screen for the SKU details attached to this price; the outcome
     * arrives later through onPurchasesUpdated, and mBillingClient must already be connected.
     */
    private void buyProduct(int productId,RemotePrice price) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(price.store_sku_details)
                .build();
        mBillingClient.launchBillingFlow(getBaseActivity(), billingFlowParams);
    }

    /**
     * Records a completed purchase: posts function "add" with the user token, no_days taken from
     * price.value, a receipt_hash and the product id, after first passing the same values to
     * PurchaseChecker.addTransaction.
     */
    private void buyProductRemote(int productId,RemotePrice price) {

        showLoading();

        String functionName="add";
        JSONObject superParams=new JSONObject();

       // The id is "ai3_" plus the absolute sum of two ints from 0 to 999 and the product of two
       // floats in [0,1); for example 412 + 87 + 0.3 × 0.5 gives "ai3_499.15".
       String uniqueReceiptId="ai3" + "_" + Math.abs(new Random().nextInt(1000) + new Random().nextInt(1000) +  new Random().nextFloat() * new Random().nextFloat());


        try {
            superParams.put("function",functionName);
            superParams.put("token",SharedPrefsHandler.getRemoteUserToken(getActivity()));
            superParams.put("no_days",price.value);
            superParams.put("receipt_hash",uniqueReceiptId);
            superParams.put("product_id",productId);
        }catch (Exception ex) {
        }

        // The same uniqueReceiptId goes to PurchaseChecker and to the backend request, so both
        // refer to one transaction.
        PurchaseChecker.addTransaction(SharedPrefsHandler.getRemoteUserToken(getActivity()),productId+"",price.value,uniqueReceiptId, GlobalSingleton.getInstance().getActivity());

        String superParamsString=superParams.toString();

        showLoading();

        RequestQueue queue = Volley.newRequestQueue(getActivity());


        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.shop-backend.example/clients/demo/apps/ai3/purchase_api_v1.php", response -> {
            hideLoading();
            JSONObject jsonObject=null;
            try {
                jsonObject  = new JSONObject(response);
                if (jsonObject.has("status_code")) {
                    int statusCode=jsonObject.getInt("status_code");
                    // A 200 reply carries the full user (id, username, token, transactions array),
                    // which replaces the saved credentials, so the stored token can change here.
                    if (statusCode==200) {
                        String id=jsonObject.getJSONObject("user").getString("id");
                        String username=jsonObject.getJSONObject("user").getString("username");
                        String token=jsonObject.getJSONObject("user").getString("token");
                        String transactions_json=jsonObject.getJSONObject("user").getJSONArray("transactions").toString();

                        SharedPrefsHandler.saveRemoteUserCredentials(getActivity(),id,username,token,transactions_json);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Thank you for your purchase")
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialog, which) -> {

                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                        // fire an event to update the account page texts

                        EventBus.getDefault().post(new MenuRefreshEvent());

                    } else {
                        String message=jsonObject.getString("message");
                        Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();

                    }
                }

            } catch (JSONException ex) {
                Toast.makeText(getActivity(),"Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
            hideLoading();

        }, error -> {
            hideLoading();
            Toast.makeText(getActivity(),"Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", superParamsString);
                return params;
            }
        };

        queue.add(sr);

    }


    /**
     * Builds the billing client with this fragment as purchase listener and pending purchases
     * enabled; the connection is asynchronous, and only an OK setup moves on to the product query,
     * while any other code hides loading and shows showNoBuy.
     */
    private void startGooglePricesDownload(RemoteProduct remoteProduct_1,RemoteProduct remoteProduct_2) {

        mBillingClient = BillingClient.newBuilder(GlobalSingleton.activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    queryProducts(remoteProduct_1,remoteProduct_2);
                } else {
                    hideLoading();
                    showNoBuy();

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Sends the store_id of every price of both products in one INAPP query; duplicate ids are
     * passed on as they are.
     */
    private void queryProducts(RemoteProduct remoteProduct_1,RemoteProduct remoteProduct_2) {
        List<String> skuList = new ArrayList<>();

        for (RemotePrice price:remoteProduct_1.prices) {
            skuList.add(price.store_id);
        }
        for (RemotePrice price:remoteProduct_2.prices) {
            skuList.add(price.store_id);
        }


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // The details list can be null on failure, which putProductsInInterface checks
                    // for.
                    hideLoading();
                    putProductsInInterface(skuDetailsList,remoteProduct_1,remoteProduct_2);
                });
    }

    /**
     * A null list shows a toast and builds no rows; otherwise each price gets every SkuDetails
     * whose SKU matches its store_id ignoring case, so the last match wins and an unmatched price
     * keeps its previous store_sku_details.
     */
    private void putProductsInInterface(List<SkuDetails> list,RemoteProduct remoteProduct_1,RemoteProduct remoteProduct_2) {
        if (list==null) {
            showToastRelease("Please try again later.");
            return;
        }

        for (RemotePrice price:remoteProduct_1.prices) {
            for (int i=0;i<list.size();i++) {
               SkuDetails skuDetails=list.get(i);
               if (skuDetails.getSku().equalsIgnoreCase(price.store_id)) {
                   price.store_sku_details=skuDetails;
               }
            }
        }

        for (RemotePrice price:remoteProduct_2.prices) {
            for (int i=0;i<list.size();i++) {
                SkuDetails skuDetails=list.get(i);
                if (skuDetails.getSku().equalsIgnoreCase(price.store_id)) {
                    price.store_sku_details=skuDetails;
                }
            }
        }

        // initNoAdsInterface runs first, so an exception there, such as an unmatched price, skips
        // the second product entirely and shows the toast; rows built before the failure stay.
        try {
        // construct the interface
        initNoAdsInterface(remoteProduct_1);
        initProTipsInterface(remoteProduct_2);} catch (Exception ex) {
            showToastRelease("Error fetching products from Google");
        }



    }

    /**
     * OK with a non-null list hands each purchase to handlePurchase; USER_CANCELED shows its own
     * toast; every other case, including OK with a null list, shows the generic unavailable toast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else  if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
           Toast.makeText(getActivity(),"Purchase cancelled", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(),"Purchase not available for the moment. please try again soon", Toast.LENGTH_LONG).show();
        }
    }

    // Handles a purchase.
    private void handlePurchase(Purchase purchase) {
        // The consume result is ignored; recording below does not wait for it.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {

        };

        // Consuming the purchase lets the same in-app SKU be bought again.
        mBillingClient.consumeAsync(
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(), listener);


        // no_ads is searched before pro_tips; the first SKU match is recorded with product id 30
        // or 31 and the method returns, and a SKU matching neither is consumed but never recorded.
        String purchaseSKU=purchase.getSku();
        for (RemotePrice price:no_ads.prices) {
            if (purchaseSKU.equalsIgnoreCase(price.store_id)) {
                 buyProductRemote(30,price);
                 return;
            }
        }

        for (RemotePrice price:pro_tips.prices) {
            if (purchaseSKU.equalsIgnoreCase(price.store_id)) {
                buyProductRemote(31,price);
                return;
            }
        }

    }
}
