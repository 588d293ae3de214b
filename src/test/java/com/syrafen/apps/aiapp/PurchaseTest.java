/*
 * Drives VIP content and purchases end to end through the activity, with Play services reported
 * available before each test. Helpers sign up a fresh user, open the VIP screen, wait for a buy
 * screen's three price rows, and pay for one by arming the billing client and waiting for the
 * thank-you dialog. The tests check that PRO Tips unlocks the VIP game list and that a guest is
 * sent to log in. They also check that an unpaid purchase grants nothing, that an expired
 * subscription keeps the list closed, and that Remove Ads survives a restart and stops banners and
 * interstitials.
 */
package com.syrafen.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syrafen.apps.sdk.backup.RemoteGameSimple;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.gms.common.ShadowGoogleApiAvailability;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** VIP content, buy options and purchases on a device with Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class PurchaseTest extends AppHost {

    /**
     * Runs before each test, so any code that checks Play services availability sees SUCCESS.
     */
    @Before
    public void playServices() {
        ((ShadowGoogleApiAvailability) Shadow.extract(GoogleApiAvailability.getInstance())).setIsGooglePlayServicesAvailable(ConnectionResult.SUCCESS);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The name carries System.nanoTime, so every sign-up is a new account even across tests. The
     * same password is passed twice.
     */
    private void signUp() {
        activity.findViewById(R.id.login_placeholder).performClick();
        AccountTest.send(waitForFragment("menu_F_LOGIN").getView(), "vip" + System.nanoTime(), "secret1", "secret1");
        waitFor(() -> SharedPrefsHandler.isLoggedIn(activity));
    }

    private View openVip() {
        activity.findViewById(R.id.menu_vip).performClick();
        return waitForFragment("vip_content").getView();
    }

    /** The price rows of the buy options screen (parent_1: Remove Ads, parent_2: PRO Tips) once the store prices are in. */
    private ViewGroup prices(int parent) {
        // waitFor polls until the row count is 3; children read before that may not exist yet.
        ViewGroup p = waitForFragment("vip_buy_options").getView().findViewById(parent);
        waitFor(() -> p.getChildCount() == 3);
        return p;
    }

    private void payFor(View price) {
        // Armed before the click, so the purchase the click starts is the one paid. The guest test
        // shows that an unarmed click ends as cancelled.
        BillingClient.payNextPurchase();
        price.performClick();
        // Completion is judged by the message text, because the latest alert dialog may still be
        // an earlier one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Thank you for your purchase".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void buyingProTipsOpensTheVipList() {
        startToGames();
        signUp();
        View vip = openVip();
        // A logged-in user without a subscription sees the subscribe prompt, while a guest sees
        // the login prompt.
        assertEquals("Subscribe to Access VIP Content", text(vip, R.id.txt_buy));
        vip.findViewById(R.id.parent_buy).performClick();
        ViewGroup prices = prices(R.id.parent_2);
        assertEquals("$9.99", text(prices.getChildAt(1), R.id.txt_2));
        payFor(prices.getChildAt(1));
        // Back from the buy options returns to the VIP screen, whose list fills once the purchase
        // is recognised and whose buy row is then hidden.
        activity.onBackPressed();
        ListView list = vip.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(View.GONE, vip.findViewById(R.id.parent_buy).getVisibility());
        // the last game of a day carries that day's total odd
        ListAdapter a = list.getAdapter();
        // Multiplies the odds of every game sharing the last game's match date. For example, odds
        // 1.50 and 2.00 on that date give 3.00, and formatted with two decimals that is the text
        // expected in the last row's t_odd.
        int last = a.getCount() - 1;
        float odd = 1;
        for (int i = 0; i < a.getCount(); i++)
            if (((RemoteGameSimple) a.getItem(i)).match_date.equals(((RemoteGameSimple) a.getItem(last)).match_date))
                odd *= Float.parseFloat(((RemoteGameSimple) a.getItem(i)).odd);
        assertEquals(String.format(Locale.US, "%.2f", odd), text(a.getView(last, null, list), R.id.t_odd));
        // The home team is the part of the title before " - ", and it must appear as team_1 on the
        // details screen.
        String home = ((RemoteGameSimple) a.getItem(0)).title.split(" - ")[0];
        list.performItemClick(null, 0, 0);
        View details = waitForFragment("F_GAME_DETAILS").getView();
        waitFor(() -> home.equals(text(details, R.id.team_1)));
    }

    @Test
    public void guestGetsTheLoginPopupAndAnUnpaidPurchaseGrantsNothing() {
        startToGames();
        View vip = openVip();
        assertEquals("Login to Access VIP Content", text(vip, R.id.txt_buy));
        // A guest can still reach the buy options; tapping a price row there shows the login popup
        // instead of buying.
        vip.findViewById(R.id.parent_top).performClick();
        ViewGroup prices = prices(R.id.parent_2);
        prices.getChildAt(0).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The popup's submit leads to the login form. Once the new account is in and the form
        // closes, the VIP prompt switches to subscribe.
        popup.findViewById(R.id.btn_submit).performClick();
        AccountTest.send(waitForFragment("menu_F_LOGIN").getView(), "guest" + System.nanoTime(), "secret1", "secret1");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("menu_F_LOGIN") == null);
        assertEquals("Subscribe to Access VIP Content", text(vip, R.id.txt_buy));
        // Nothing armed the billing client, so this purchase is not paid. The result is a
        // cancellation toast, a hidden loading view, no saved transactions and no new alert dialog
        // since the popup.
        prices.getChildAt(0).performClick();
        waitFor(() -> "Purchase cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(0, SharedPrefsHandler.getReadableTransactions(activity).length);
        assertEquals(popup, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void expiredProTipsKeepTheVipListClosed() {
        startToGames();
        signUp();
        // An end time one hour in the past, written in the same date-time pattern the saved
        // transaction uses.
        String hourAgo = LocalDateTime.now().minusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        SharedPrefsHandler.saveUserTransactions(activity, "[{\"productid\":31,\"time_end\":\"" + hourAgo + "\"}]");
        View vip = openVip();
        assertEquals("Subscribe to Access VIP Content", text(vip, R.id.txt_buy));
        assertEquals(View.GONE, vip.findViewById(R.id.list).getVisibility());
        activity.findViewById(R.id.login_placeholder).performClick();
        // The account screen reports the expired subscription as inactive.
        assertEquals("Status - Inactive\nPro Tips - No active subscription found", text(waitForFragment("menu_F_LOGIN").getView(), R.id.txt_2));
    }

    @Test
    public void removeAdsTurnsBannerAdsAndInterstitialsOff() {
        startToGames();
        signUp();
        // Before Remove Ads, four visits to VIP show exactly one interstitial.
        assertEquals(1, interstitialsOnFourBacksFromVip());
        waitForFragment("F_GAMES").getView().findViewById(R.id.img_ads).performClick();
        payFor(prices(R.id.parent_1).getChildAt(0));
        // a later start (a new process, its transactions not yet saved): the checkin fetches what the server recorded
        SharedPrefsHandler.saveUserTransactions(activity, "[]");
        // Reset here, so the assertion below proves the restart set the flag again from the
        // server's record rather than keeping the purchase's value.
        GlobalSingleton.banner_ads_disabled = false;
        startApp();
        waitForFragment("F_GAMES");
        ViewGroup banner = activity.findViewById(R.id.ad_banner);
        // Waits until the banner either holds a view or has been hidden, whichever the restart
        // decides.
        waitFor(() -> banner.getChildCount() > 0 || banner.getVisibility() == View.GONE);
        assertTrue(GlobalSingleton.banner_ads_disabled);
        // Every admob entry of smart banner 1 must have a share of 0 once ads are removed.
        for (SmartBannerItemSettings s : GlobalSingleton.smartBannersMap.get(1).content)
            if (s.type.equals("admob")) assertEquals(0, s.percent);
        assertEquals(0, interstitialsOnFourBacksFromVip());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("vip_content"));
    }

    /** Opens the VIP screen and goes back, four times; gives how many interstitials showed. */
    private int interstitialsOnFourBacksFromVip() {
        // Counts the difference in the global show counter, since earlier steps of the same test
        // may already have shown ads.
        int shown = InterstitialAd.showCount;
        for (int i = 0; i < 4; i++) {
            openVip();
            activity.onBackPressed();
            idle();
        }
        return InterstitialAd.showCount - shown;
    }
}
