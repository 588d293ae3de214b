/*
 * Holds process-wide static state: the current BaseActivity set by init, the ad and banner flags
 * filled from server settings, the banner map and the downloaded league list. Network calls share
 * one lazily created Volley queue. refreshAdsStatus, downloadLeagues and deleteTicketAsync use
 * activity as their Context, so init must run before any of them. Small values live in one
 * SharedPreferences file written with apply, so setters return before the write reaches disk.
 */
package com.syrafen.apps.sdk.singleton;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrafen.apps.aiapp.storage.RemoteLeague;
import com.syrafen.apps.aiapp.storage.RemoteTicket;
import com.syrafen.apps.sdk.backup.RemoteTransaction;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.constants.Constants;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.syrafen.apps.sdk.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide state: the activity, the server's ad flags, banners, cached leagues and small
 * persisted values.
 */
public class GlobalSingleton {
    private static GlobalSingleton instance;
    /**
     * Static, so getInstance adds nothing beyond getActivity. It holds whichever activity last
     * called init.
     */
    public static BaseActivity activity;

    /**
     * Server flags where 0 means off. Unset ints read 0, so interstitials stay off until the
     * settings are filled in.
     */
    public static int video_ads_enabled, interstitial_ads_enabled, huawei_ads_enabled;
    public static int ads_interstitial_delta_1, ads_interstitial_delta_2, should_hide_betgen;
    public static boolean banner_ads_disabled = false;
    public static Map<Integer, SmartBannerData> smartBannersMap;
    /**
     * null until downloadLeagues succeeds. It is then sorted by country, which lets
     * SelectCheckFragment put one header above each country.
     */
    public static ArrayList<RemoteLeague> leagues_remote;
    private static boolean rate_covering_games = false;
    private static RequestQueue requestQueue;

    public static GlobalSingleton getInstance() {
        if (instance == null) instance = new GlobalSingleton();
        return instance;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public static void init(BaseActivity act) {
        activity = act;
    }

    /**
     * The app's one Volley queue: its worker threads are started once and serve every request.
     */
    public static RequestQueue getRequestQueue(Context ctx) {
        // The application context keeps the queue from holding an activity after that activity is
        // destroyed.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        return requestQueue;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntPersistant(String key, Context ctx) {
        // Gives 0 both for a stored 0 and for a missing key.
        return prefs(ctx).getInt(key, 0);
    }

    public static void setIntPersistant(int value, String key, Context ctx) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    /**
     * Gives "" when nothing is stored.
     */
    public static String getStringPersistant(String key, Context ctx) {
        return getStringPersistant(key, ctx, "");
    }

    public static String getStringPersistant(String key, Context ctx, String defaultValue) {
        return prefs(ctx).getString(key, defaultValue);
    }

    public static void setStringPersistant(String value, String key, Context ctx) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    /**
     * The rate banner over games is on when the server settings carry rate_covering_games = 1.
     */
    public static void setRateCoveringGames(JSONObject settings) {
        // optInt gives 0 for a missing or non-numeric value, so the banner is on only when the
        // server sends 1.
        rate_covering_games = settings.optInt("rate_covering_games", 0) == 1;
    }

    public static boolean rateCoveringGamesEnabled() {
        return rate_covering_games;
    }

    /**
     * Banner ads are off while a saved transaction of the no-ads product is valid.
     */
    public static void refreshAdsStatus() {
        // Resetting first lets an expired or removed transaction turn ads back on. One valid
        // no-ads transaction is enough to keep them off.
        banner_ads_disabled = false;
        for (RemoteTransaction t : SharedPrefsHandler.getReadableTransactions(activity)) {
            if (t.productid == SharedPrefsHandler.REMOTE_PRODUCTID_NOADS && t.isValid()) banner_ads_disabled = true;
        }
    }

    /**
     * Fills leagues_remote from the same paramLeagues call the bet generator makes.
     */
    public static void downloadLeagues() {
        String url = "https://www.betapp.example/clients/app/apps/aiapp3/appApi.php?fn=paramLeagues&daysAfter=4&daysBefore=0&order=true" + "&user_id=" + SharedPrefsHandler.getSavedUserId(activity);
        // The request has no error listener, and a JSONException is ignored, so in both cases
        // leagues_remote keeps its previous value.
        getRequestQueue(activity).add(new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONArray ja = new JSONObject(response).getJSONArray("leagues");
                Gson gson = new GsonBuilder().create();
                ArrayList<RemoteLeague> list = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    RemoteLeague ra = gson.fromJson(ja.getJSONObject(i).toString(), RemoteLeague.class);
                    // A null country would break the sort below. It is replaced with "", which
                    // sorts before every other name.
                    if (ra.country_name == null)
                        ra.country_name = "";
                    list.add(ra);
                }
                Collections.sort(list, (o1, o2) -> o1.country_name.compareToIgnoreCase(o2.country_name));
                // The field is replaced only once the list is complete and sorted, so readers
                // never see a half-built list.
                leagues_remote = list;
            } catch (JSONException e) {
            }
        }, null));
    }

    /**
     * Deletes a ticket on the server: saveTicket with its hash and no games.
     */
    public static void deleteTicketAsync(RemoteTicket ticket) {
        String url = "https://app-api.example/api/appApi.php?fn=saveTicket&user_id=" + SharedPrefsHandler.getSavedUserId(activity);
        JSONObject params = new JSONObject();
        try {
            params.put("hash", ticket.hash);
            params.put("games", new JSONArray());
        } catch (JSONException e) {
        }
        // Both listeners are null, so the answer is never read, and the method returns before the
        // request completes.
        getRequestQueue(activity).add(new JsonObjectRequest(Request.Method.POST, url, params, null, null));
    }
}
