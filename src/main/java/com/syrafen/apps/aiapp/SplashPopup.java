package com.syrafen.apps.aiapp;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The start-up message set in the remote settings (popup_on, popup_title, popup_text).
 */
public class SplashPopup {

    /**
     * Shows the message only when popup_on is 1; its button runs action.
     */
    public static void show(int popup_on, String title, String text, Activity activity, Runnable action) {
        // Any value other than 1, including 0 from an unset setting, shows nothing and never runs
        // action.
        if (popup_on != 1)
            return;
        // Close only dismisses; action runs only from OK.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("OK", (dialog, which) -> action.run())
                .setNegativeButton("Close", null)
                .show();
    }
}
