/*
 * Asks the user to update when the installed build falls far enough behind the version the server
 * reports. init compares the server settings with the local version code and counts launches for
 * the installed version in a small JSON record kept in shared preferences. Once that count reaches
 * the server's threshold, it shows a dialog whose buttons either reset the count or open the store
 * page. The record is always read through getEntriesJSON, so a missing or unreadable record starts
 * at one entry for the current version.
 */
package com.syrafen.apps.sdk.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateHelper {

    /**
     * Sets the count to number only when the stored record belongs to the installed version;
     * otherwise number is ignored and the record restarts at 1. Values are stored as strings,
     * which getInt later parses back.
     */
    public static void setEntryCurrentAPK(Context context, int number){
        JSONObject res;
        res = getEntriesJSON(context);
        try {
            if(res.getInt("apk_version") == getCurrentLocalAPKVersion(context)){
                res.put("entries", ""+number);
            }else{
                res.put("entries", "1");
                res.put("apk_version", ""+getCurrentLocalAPKVersion(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setEntriesJSON(res, context);
    }

    /**
     * Adds one to the count for the installed version, or restarts at 1 when the stored version
     * differs, for example after an update from 37 to 38. If a key is missing, the exception is
     * logged and the record is saved back unchanged.
     */
    public static void setEntryCurrentAPK(Context context){
        JSONObject res;
        res = getEntriesJSON(context);
        try {
            long apk_version_num = res.getInt("apk_version");
            int numberOfEntries =res.getInt("entries");
            if(apk_version_num == getCurrentLocalAPKVersion(context)){
                res.put("entries", ""+(numberOfEntries+1));
            }else{
                res.put("entries", "1");
                res.put("apk_version", ""+getCurrentLocalAPKVersion(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setEntriesJSON(res, context);
    }
    private static void setEntriesJSON(JSONObject entriesJSON, Context context){
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("key_apk_version", entriesJSON.toString()).apply();
    }
    private static JSONObject getEntriesJSON(Context context){
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        JSONObject res = new JSONObject();
        String defaultStr = "{\"entries\":\"1\",\"apk_version\":\""+getCurrentLocalAPKVersion(context)+"\"}";
        String json = prefs.getString("key_apk_version", defaultStr);
        try {
            res = new JSONObject(json);
        } catch (JSONException ignored) {
        }
        // Any record shorter than 10 characters, such as the "{}" left when parsing fails, is
        // replaced by the default.
        if(res.toString().length() < 10) {
            try {
                res = new JSONObject(defaultStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public static void init(Context context, JSONObject serverSettings){
        if (serverSettings == null) {
            return;
        }
        if (context == null) {
            return;
        }

        // -1 marks a field that was not read. A JSONException stops at the first missing key,
        // leaving that field and the later ones at -1, so the check below returns.
        long current_apk_version = -1;
        int apk_version_delta_allowed = -1;
        int apk_version_notice_delta = -1;
        try {
            current_apk_version = serverSettings.getInt("current_apk_version");
            apk_version_delta_allowed = serverSettings.getInt("apk_version_delta_allowed");
            apk_version_notice_delta = serverSettings.getInt("apk_version_notice_delta");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(current_apk_version == -1 || apk_version_delta_allowed == -1 || apk_version_notice_delta == -1){
            return;
        }
        long installed_apk_version = getCurrentLocalAPKVersion(context);

        if(installed_apk_version == -1){
            return;
        }

        // Example: server 40, installed 37 and delta allowed 2 give 3 >= 2. With 3 stored entries
        // and a notice delta of 3, the dialog shows and the count then becomes 4. Launches are
        // counted only while the build is behind.
        if((current_apk_version - (installed_apk_version)) >= apk_version_delta_allowed ){
            if(numberOfEntriesWithAPKVersion(installed_apk_version, context) >= apk_version_notice_delta){
                displayAPKUpdateNotice(context);
            }
            setEntryCurrentAPK(context);
        }
    }
    private static void displayAPKUpdateNotice(final Context context){
        // Any exception while inflating or showing the dialog is swallowed, and no notice appears.
        try {
            View popupContent;
            popupContent = LayoutInflater.from(context).inflate(R.layout.z_sy_update_popup_b, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(popupContent);
            final Dialog customDialog = builder.create();
            customDialog.setCancelable(true);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Later resets the count to 1, so the dialog returns only once the count again reaches
            // apk_version_notice_delta.
            popupContent.findViewById(R.id.btn_later).setOnClickListener(v -> {
                setEntryCurrentAPK(context,1);
                customDialog.cancel();
            });
            popupContent.findViewById(R.id.btn_submit).setOnClickListener(v -> {
                redirectToPlayStore(context);
                customDialog.cancel();
            });

            customDialog.show();
        }
        catch (Exception ignored) {
        }
    }

    private static void redirectToPlayStore(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // Restricts the intent to the Play Store app, so no other app, such as a browser, handles
        // the link.
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }

    /**
     * Returns the stored count only when the record belongs to version; any other version, or an
     * unreadable record, gives 0.
     */
    private static long numberOfEntriesWithAPKVersion(long version, Context context){
        JSONObject result = getEntriesJSON(context);
        long number = 0;
        try {
            long apk_version_number = result.getInt("apk_version");
            int entries = result.getInt("entries");
            if(apk_version_number == version)
                number = entries;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Reads the version code as a long through PackageInfoCompat. It gives -1 when the package
     * lookup fails, which makes init return early.
     */
    private static long getCurrentLocalAPKVersion(Context context){
        long version = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            version = PackageInfoCompat.getLongVersionCode(packageInfo);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
