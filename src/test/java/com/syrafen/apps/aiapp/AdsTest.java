/*
 * Checks promotion paths: the splash dialog leading to the VIP offer and the store, and
 * SmartBannerView's static helpers. The first two tests pass the consent screen and use banner
 * settings the app holds in GlobalSingleton.smartBannersMap; the last two only start the app and
 * feed SmartBannerData built from inline JSON with Gson.
 */
package com.syrafen.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.syrafen.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppHost {

    @Test
    public void splashPopupOpensTheVipOffer() {
        startToGames();
        AlertDialog splash = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("VIP Tips", shadowOf(splash).getTitle().toString());
        // The splash's positive button opens the VIP purchase screen "vip_buy_options".
        splash.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForFragment("vip_buy_options");

        // The first shown dialog is taken as the offer; its submit button must start an intent
        // aimed at the Play Store package.
        ShadowDialog.getShownDialogs().get(0).findViewById(R.id.btn_submit).performClick();
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void bannerActionOpensItsTarget() {
        startToGames();
        // The third item under key 3 of the banner map; its action is bound to a plain View so a
        // click runs it without a banner layout.
        SmartBannerItemSettings tennis = GlobalSingleton.smartBannersMap.get(3).content.get(2);
        View banner = new View(activity);
        SmartBannerView.setActionsToBanner(banner, tennis, activity);
        banner.performClick();
        assertEquals("market://details?id=com.sonicsports.tennis", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerShowsAgainInTheParentThatAHiddenOneHid() {
        startApp();
        RelativeLayout parent = new RelativeLayout(activity);
        // A "hidden" banner hides its parent; building an image banner into the same parent must
        // make it visible again and leave exactly one child.
        SmartBannerView.buildBannerWithSettings(activity, new Gson().fromJson("{content:[{type:hidden,content:hidden,action:'',percent:1}]}", SmartBannerData.class), parent);
        assertEquals(View.GONE, parent.getVisibility());
        SmartBannerView.buildBannerWithSettings(activity, new Gson().fromJson("{content:[{type:img,content:'image_local=ic_launcher',action:'url=https://x.example',percent:1}]}", SmartBannerData.class), parent);
        assertEquals(View.VISIBLE, parent.getVisibility());
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void weightsSkipOwnPackageAndRatedUsersRateBanner() {
        startApp();
        // Four items: an own-package store link, a developer link whose apps list holds this app,
        // the rate action, and a URL with weight 1.
        SmartBannerData data = new Gson().fromJson("{content:[{type:img,action:'market=" + BuildConfig.APPLICATION_ID + "',percent:50},"
                + "{type:img,action:'dev=Sonic',apps:['" + BuildConfig.APPLICATION_ID + "'],percent:50},"
                + "{type:img,action:'app=rate',percent:50},{type:img,action:'url=https://x.example',percent:1}]}", SmartBannerData.class);
        SmartBannerView.getSettingsRandomBasedOnPercent(activity, data);
        // Picking zeroes the two own-package entries while the rate entry keeps 50 for a user who
        // has not rated.
        assertEquals(0, data.content.get(0).percent + data.content.get(1).percent);
        assertEquals(50, data.content.get(2).percent);

        // After a five-star rating the rate entry drops out too, so only the URL entry with weight
        // 1 remains to be picked.
        activity.findViewById(R.id.menu_rate).performClick();
        RateTest.rate(5, R.id.btn_submit);
        assertEquals("url=https://x.example", SmartBannerView.getSettingsRandomBasedOnPercent(activity, data).action);
    }
}
