/*
 * Keeps the user's identity and settings in one private SharedPreferences file. It stores the
 * remote account's id, token, email and transactions JSON, a locally generated id, and the
 * settings JSON. Being logged in means only that a remote token is stored, and several readers use
 * that to choose the remote or the local id. Each key is written through its own apply() call.
 * Settings round-trip through Gson as UserSettings.
 */
package com.syrafen.apps.sdk.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsHandler {
    private static final String USER_TOKEN_REMOTE_KEY = "key_REMOTE_token245432";
    private static final String USER_ID_REMOTE_KEY = "key_REMOTE_userid1353";
    private static final String USER_EMAIL_REMOTE_KEY = "key_REMOTE_email13w4ertw";
    private static final String USER_TRANSACTIONS_JSONARR_REMOTE_KEY = "key_REMOTE_jarr2454532=3";
    private static final String USER_ID_KEY = "key_user_id_38574";
    private static final String USER_SETTINGS_KEY = "key_user_settings_32845832";

    public static final int REMOTE_PRODUCTID_NOADS = 30;
    public static final int REMOTE_PRODUCTID_PROTIPS = 31;

    /**
     * Returns null when no settings were ever saved. The touched and favorite arrays are replaced
     * with empty ones when Gson restores them as null, so callers can scan them.
     */
    public static UserSettings getUserSettings(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        String aux = prefs.getString(USER_SETTINGS_KEY, null);
        if (aux == null)
            return null;

        Gson gson = new GsonBuilder().create();
        UserSettings s = gson.fromJson(aux, UserSettings.class);

        if(s.touched_leagues == null)
            s.touched_leagues = new long[0];

        if(s.favorite_leagues == null)
            s.favorite_leagues = new long[0];

        if(s.touched_leagues == null)
            s.touched_leagues = new long[0];

        return s;
    }

    /**
     * Null when no token is stored.
     */
    public static String getRemoteUserToken(Context ctx) {
        // token
        return getSavedRemoteUserCredentials(ctx)[1];
    }

    public static boolean isLoggedIn(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        return prefs.getString(USER_TOKEN_REMOTE_KEY, null) != null;
    }

    /**
     * Layout: 0 is the remote user id, 1 the token, 2 the email and 3 the transactions JSON.
     * Missing values read as null, except transactions, which default to "[]" and so parse to an
     * empty array.
     */
    public static String[] getSavedRemoteUserCredentials(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        String[] credentials = new String[4];

        credentials[0] = prefs.getString(USER_ID_REMOTE_KEY, null);
        credentials[1] = prefs.getString(USER_TOKEN_REMOTE_KEY, null);
        credentials[2] = prefs.getString(USER_EMAIL_REMOTE_KEY, null);
        credentials[3] = prefs.getString(USER_TRANSACTIONS_JSONARR_REMOTE_KEY, "[]");

        return credentials;
    }

    /**
     * Parameter order is id, email, token, transactions, which differs from the array read back,
     * so callers must map indexes as saveUserTransactions does.
     */
    public static void saveRemoteUserCredentials(Context ctx, String userid, String email, String token, String transactions) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_ID_REMOTE_KEY, userid).apply();
        prefs.edit().putString(USER_EMAIL_REMOTE_KEY, email).apply();
        prefs.edit().putString(USER_TOKEN_REMOTE_KEY, token).apply();
        prefs.edit().putString(USER_TRANSACTIONS_JSONARR_REMOTE_KEY, transactions).apply();
    }

    public static void clearRemoteCredentials(Context ctx){
        // Putting null through SharedPreferences removes the key. After this, isLoggedIn is false
        // and transactions read back as "[]".
        saveRemoteUserCredentials(ctx, null, null, null, null);
    }

    /**
     * A logged-in user is identified by the remote id, and any other user by the local id stored
     * through saveUserId.
     */
    public static String getSavedUserId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);

        if (isLoggedIn(ctx)) {
            return prefs.getString(USER_ID_REMOTE_KEY, null);
        }
        else return prefs.getString(USER_ID_KEY, null);
    }

    public static String getLocalGeneratedUserId(final Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        return prefs.getString(USER_ID_KEY, null);
    }

    /**
     * When logged in, appends the local id as a one-element JSON list, so remote "42" and local
     * "abc" give 42&others_ids=["abc"]. Otherwise returns the local id alone.
     */
    public static String getSavedUserIdGetTicketsUrlFormatted(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);

        String orig_userid = getSavedUserId(ctx);

        if(isLoggedIn(ctx)){
            String local_userid = prefs.getString(USER_ID_KEY, null);

            return orig_userid + "&others_ids=" + "[\"" + local_userid + "\"]" ;
        }
        else{
            return orig_userid;
        }
    }

    public static void saveUserId(String id, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_ID_KEY, id).apply();
    }

    /**
     * A default UserSettings converted by Gson, so new settings carry the same field names that
     * getUserSettings reads back.
     */
    public static JSONObject createNewSettings() throws JSONException {
        Gson gson =  new GsonBuilder().create();
        UserSettings s = new UserSettings();
        String js = gson.toJson(s);
        return new JSONObject(js);

    }

    public static void saveUserSettings(JSONObject obj, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_SETTINGS_KEY, obj.toString()).apply();
    }

    public static void saveUserSettings(String obj, Context ctx){
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_SETTINGS_KEY, obj).apply();
    }

    /**
     * True only for a String that parses as a JSON object; null and any other type give false.
     */
    public static boolean validSettings(Object obj) {
        if (obj == null)
            return false;
        else if (!(obj instanceof String)) {
            return false;
        } else {
            try {
                JSONObject j = new JSONObject((String) obj);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Removes the local id and the settings, leaving the remote credentials in place.
     */
    public static void cleanBackup(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        prefs.edit().putString(USER_ID_KEY, null).apply();
        prefs.edit().putString(USER_SETTINGS_KEY, null).apply();
    }

    public static void saveUserTransactions(Context ctx, String transactions){
        String[] allcredentials = getSavedRemoteUserCredentials(ctx);
        // Rewrites all four remote values, passing the stored id, email and token back unchanged,
        // so only the transactions are replaced.
        saveRemoteUserCredentials(ctx, allcredentials[0], allcredentials[2], allcredentials[1], transactions);
    }

    public static RemoteTransaction[] getReadableTransactions(Context ctx){
        String[] credentials = getSavedRemoteUserCredentials(ctx);
        Gson gson = new GsonBuilder().create();
        // With no stored value, the "[]" default gives an empty array.
        RemoteTransaction[] transactions = gson.fromJson(credentials[3], RemoteTransaction[].class);
        return transactions;
    }
}
