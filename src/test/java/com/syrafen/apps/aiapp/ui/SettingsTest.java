/*
 * Robolectric tests that the settings choices take effect. The notification choice is checked
 * through the FirebaseMessaging subscription to the tips_ai topic and must survive a new startApp.
 * The ads choice is checked through the npa extra of a freshly built AdMob banner request.
 * openSettings and checked read the settings screen.
 */
package com.syrafen.apps.aiapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.syrafen.apps.aiapp.AppHost;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHost {

    private View openSettings(MainGamesFragment games) {
        games.getView().findViewById(R.id.settings).performClick();
        return waitForFragment("F_SETTINGS").getView();
    }

    private boolean checked(View settings, int id) {
        // Checks the icon's drawable through its Robolectric shadow, which records the resource
        // the drawable was made from, here checkbox_on.
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.checkbox_on;
    }

    @Test
    public void notificationsFollowTheChoiceAcrossStarts() {
        String topic = "tips_ai";
        View settings = openSettings(startToGames());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));
        assertTrue(checked(settings, R.id.notif_on));
        // Tapping the label text turns notifications off, just as tapping the icon turns them on
        // again below.
        settings.findViewById(R.id.txt_notif_off).performClick();
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));

        // After the restart the topic stays unsubscribed and the screen shows off, so the choice
        // is kept across starts.
        startApp();
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));
        settings = openSettings(waitForFragment("F_GAMES"));
        assertTrue(checked(settings, R.id.notif_off));
        settings.findViewById(R.id.notif_on).performClick();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));
    }

    @Test
    public void nextBannerRequestCarriesTheAdsChoice() {
        View settings = openSettings(startToGames());
        assertTrue(checked(settings, R.id.adds_on));
        // npa is "0" while ads are on and "1" once they are turned off.
        assertEquals("0", bannerRequestNpa());
        settings.findViewById(R.id.txt_adds_off).performClick();
        assertTrue(checked(settings, R.id.adds_off));
        assertEquals("1", bannerRequestNpa());
    }

    private String bannerRequestNpa() {
        // A throwaway layout receives a banner built from a single admob entry at percent 1, and
        // the AdView is taken as the first child of ad_banner_cell to read its last request.
        RelativeLayout slot = new RelativeLayout(activity);
        SmartBannerView.buildBannerWithSettings(activity, new Gson().fromJson("{content:[{type:admob,action:'',percent:1}]}", SmartBannerData.class), slot);
        AdView ad = (AdView) ((ViewGroup) slot.findViewById(R.id.ad_banner_cell)).getChildAt(0);
        return ad.getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }
}
