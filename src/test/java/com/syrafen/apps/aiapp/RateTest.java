/*
 * Checks the rate dialog both from the menu entry and as an automatic prompt. A two-star rating
 * leads to a feedback-choices dialog and a negative counter, while five stars records the rating
 * and opens this app's store page. The automatic prompt appears on the fifth start and, after
 * Later, again on the fifteenth.
 */
package com.syrafen.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.syrafen.apps.sdk.helpers.ratehandler.RateDialog;
import com.syrafen.apps.sdk.helpers.ratehandler.RateDialogChoices;
import com.syrafen.apps.sdk.helpers.ratehandler.RateWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateTest extends AppHost {

    /** Taps the given star (0 for none) of the rate dialog, then the button. */
    static void rate(int star, int button) {
        // Fails at once if the latest dialog is not the rate dialog. Stars 1 to 5 map to img_s1 to
        // img_s5, and star 0 skips the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        if (star > 0) dialog.findViewById(new int[]{R.id.img_s1, R.id.img_s2, R.id.img_s3, R.id.img_s4, R.id.img_s5}[star - 1]).performClick();
        dialog.findViewById(button).performClick();
    }

    private long rateDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateDialog).count();
    }

    @Test
    public void fiveStarsStoreRatedAndTwoStarsAskWhy() {
        startApp();
        activity.findViewById(R.id.menu_rate).performClick();
        rate(2, R.id.btn_submit);
        Dialog why = ShadowDialog.getLatestDialog();
        assertTrue(why instanceof RateDialogChoices);
        why.findViewById(R.id.btn_submit).performClick();
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // Submitting feedback leaves the counter at -15, whereas Later in the other test leaves
        // -5.
        assertEquals(-15, RateWrapper.getRateCounter(activity));

        activity.findViewById(R.id.menu_rate).performClick();
        rate(5, R.id.btn_submit);
        // The five-star path writes a true flag to shared preferences and launches the market URI
        // for this app's id.
        assertTrue(activity.getSharedPreferences("fgwr4t6566678w", 0).getBoolean("fewfr345", false));
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void promptOnEveryFifthStartUntilLater() {
        for (int start = 1; start <= 4; start++) {
            startApp();
            assertEquals(0, rateDialogs());
        }
        startApp();
        assertEquals(1, rateDialogs());
        rate(0, R.id.btn_later);
        // After Later the counter is -5. Starts 6 to 14 show no new dialog, and start 15 shows the
        // second one.
        assertEquals(-5, RateWrapper.getRateCounter(activity));
        for (int start = 6; start <= 14; start++)
            startApp();
        assertEquals(1, rateDialogs());
        startApp();
        assertEquals(2, rateDialogs());
    }
}
