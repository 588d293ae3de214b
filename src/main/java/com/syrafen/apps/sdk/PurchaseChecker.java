/*
 * Sends purchase API calls as a POST whose single form field carries a JSON command. On a
 * status_code 200 answer it stores the user's transaction list and recomputes the ad status.
 * checkAllTransactions reports through a PHResponse: didStartChecking before the request, and
 * didFinishChecking once the request ends, or at once for guests. addTransaction sends without a
 * listener, so its outcome shows only in the saved transactions.
 */
package com.syrafen.apps.sdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.constants.Constants;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the purchase API (Constants.API_URL_VIP): one form field "data" holding a JSON object
 * with the function name. A status_code 200 answer carries user.transactions, which are saved.
 */
public class PurchaseChecker {

    public interface PHResponse {
        void didStartChecking();

        void didFinishChecking();
    }

    /**
     * Refreshes a logged-in user's saved transactions ("checkin"); guests finish at once.
     */
    public static void checkAllTransactions(Context ctx, PHResponse response) {
        // Guests get didFinishChecking without a preceding didStartChecking, so callers must not
        // rely on the two coming in pairs.
        if (!SharedPrefsHandler.isLoggedIn(ctx)) {
            response.didFinishChecking();
            return;
        }
        response.didStartChecking();
        JSONObject data = new JSONObject();
        try {
            data.put("function", "checkin");
            data.put("token", SharedPrefsHandler.getRemoteUserToken(ctx));
        } catch (JSONException e) {
        }
        post(data, response, ctx);
    }

    /**
     * Records a paid purchase ("add") for the user with the given token.
     */
    public static void addTransaction(String token, String productId, String noDays, String receiptHash, Context ctx) {
        JSONObject data = new JSONObject();
        try {
            data.put("function", "add");
            data.put("token", token);
            data.put("product_id", productId);
            data.put("no_days", noDays);
            data.put("receipt_hash", receiptHash);
        } catch (JSONException e) {
        }
        post(data, null, ctx);
    }

    private static void post(JSONObject data, PHResponse response, Context ctx) {
        // Volley delivers this answer on the main thread, where refreshAdsStatus updates the
        // shared ad flag.
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.API_URL_VIP, answer -> {
            try {
                JSONObject json = new JSONObject(answer);
                if (json.getInt("status_code") == 200) {
                    SharedPrefsHandler.saveUserTransactions(ctx, json.getJSONObject("user").getJSONArray("transactions").toString());
                    GlobalSingleton.refreshAdsStatus();
                }
            } catch (JSONException e) {
            }
            // This runs after the parse attempt whether or not the status was 200 or the JSON
            // could be read. Together with the error branch, this means every request that
            // completes releases the caller.
            if (response != null) response.didFinishChecking();
        }, error -> {
            if (response != null) response.didFinishChecking();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these params as the form body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data.toString());
                return params;
            }
        };
        Volley.newRequestQueue(ctx).add(sr);
    }
}
