/*
 * Counts app opens in a private preferences file and, when the counter reaches five, shows the
 * rating dialog, then writes the outcome back to that file. A rating of 4 or 5 sets a flag that
 * stops all further counting. A lower rating or a dismissal writes a negative counter, which
 * delays the next prompt.
 */
package com.syrafen.apps.sdk.helpers.ratehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.storage.RateRefreshClickEvent;

import org.greenrobot.eventbus.EventBus;

public class RateWrapper {
    public final static int delta_opens_rate = 5;

    /**
     * Returns the stored counter, or 0 if none is stored. A negative value also keeps
     * SmartBannerView from picking rate banners.
     */
    public final static int getRateCounter(Context ctx) {
        return ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getInt("qwfertghyj35", 0);
    }

    public static void checkForRate(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        if (prefs.getBoolean("fewfr345", false)) return;

        int opensCount = getRateCounter(ctx);
        opensCount += 1;

        // This is an equality test. From a stored 4, the next call shows the dialog and resets the
        // counter to 0. From -5, the tenth call shows it, and from -15, the twentieth.
        if (opensCount == delta_opens_rate) {
            showRate(ctx);
            prefs.edit().putInt("qwfertghyj35", 0).apply();
        } else {
            prefs.edit().putInt("qwfertghyj35", opensCount).apply();
        }
    }

    public static void showRate(Context ctx) {
        new RateDialog(ctx).setListeners(new RateDialog.RateDialogListeners() {
            @Override
            public void onSubmit(int rating) {
                // Ratings 4 and 5 set the flag that makes checkForRate return early. Lower ratings
                // open the choices dialog.
                if (rating > 3) {
                    ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putBoolean("fewfr345", true).apply();
                    AppUtils.rateUs(ctx);
                } else {
                    new RateDialogChoices(ctx).setListeners(choice -> {
                        Toast.makeText(ctx, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                        ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putInt("qwfertghyj35", -15).apply();
                    }).show();
                }
                // Posted as soon as the star dialog is submitted, before the choices dialog is
                // answered.
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }

            @Override
            public void onCancel(int rating) {
                ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putInt("qwfertghyj35", -5).apply();
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }
        }).show();
    }
}
