package com.syrafen.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrafen.apps.aiapp.storage.RemoteGame;
import com.syrafen.apps.aiapp.ui.MainGamesFragment;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;
import com.syrafen.apps.sdk.helpers.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppHost {

    @Test
    public void firstStartShowsTodaysGamesWithDefaultSettings() {
        MainGamesFragment games = startToGames();
        assertNotNull(SharedPrefsHandler.getSavedUserId(activity));
        UserSettings settings = SharedPrefsHandler.getUserSettings(activity);
        assertEquals(UserSettings.SORT_LEAGUE_NAMES, settings.sort_option);
        assertEquals(UserSettings.PREDICTION_1_X_2, settings.prediction_option);
        assertTrue(games.all_games.size() > 40);
        String today = AppUtils.getTodayStringDateFormatTip();
        for (RemoteGame g : games.all_games) assertEquals(today, g.match_date);
        assertTrue(games.leagues.size() > 1);
    }

    @Test
    public void consentIsAskedOnceThenLaterStartsKeepTheUserAndGoToTheGames() {
        startApp();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CONSENT"));
        activity.findViewById(R.id.bt_continue).performClick();
        waitForFragment("F_GAMES");
        String id = SharedPrefsHandler.getSavedUserId(activity);

        startApp();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CONSENT"));
        MainGamesFragment games = waitForFragment("F_GAMES");
        assertEquals(id, SharedPrefsHandler.getSavedUserId(activity));
        assertTrue(games.all_games.size() > 40);
    }
}
