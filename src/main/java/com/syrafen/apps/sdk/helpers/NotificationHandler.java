package com.syrafen.apps.sdk.helpers;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;
import com.syrafen.apps.sdk.constants.Constants;

public class NotificationHandler {

    static Context appContext;
    static final String TOPIC_NAME = "tips_ai";
    static final String SAVE_NOTIF_KEY = "tipz_124com.sonicsports.metastrike";

    /**
     * Must run before the static getters and setters, which read appContext.
     */
    public static void init(Activity activity){
        appContext = activity.getApplicationContext();

        initNotifications();
    }
    private static void initActions(){
    }


    private static void initNotifications(){

        refreshNotificationsRemote(getNotificationsEnabled());

    }
    /**
     * Subscribes or unsubscribes this install from the "tips_ai" topic.
     */
    public static void refreshNotificationsRemote(boolean enabled){
        if(enabled){
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NAME);
        }else{
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_NAME);
        }
    }
    public static boolean getNotificationsEnabled(){
        UserSettings us = SharedPrefsHandler.getUserSettings(appContext);
        // With no stored user settings, notifications count as enabled.
        return us == null || us.notif_status == UserSettings.ON;
    }
    /**
     * Writes to the file named package name plus PREFS_NAME and returns whether commit succeeded.
     */
    public static boolean setNotificationsEnabled(boolean enabled){
        return appContext.getSharedPreferences(appContext.getPackageName() + Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(SAVE_NOTIF_KEY,enabled).commit();
    }

}
