/*
 * Covers the first start and recovery. Consent is asked once, a user id is made and kept over
 * restarts, default settings are saved and today's games are listed. With stub.fail set the
 * failure toast shows, and the downloads run again when the registered network callbacks are told
 * a network is available.
 */
package com.syrafen.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.syrafen.apps.aiapp.storage.RemoteGame;
import com.syrafen.apps.aiapp.ui.MainGamesFragment;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;
import com.syrafen.apps.sdk.helpers.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppHost {

    @Test
    public void firstStartShowsTodaysGamesWithDefaultSettings() {
        // the settings come late: the games list still waits for them
        System.setProperty("stub.slow", "fn=getSettings");
        MainGamesFragment games = startToGames();
        assertNotNull(SharedPrefsHandler.getSavedUserId(activity));
        UserSettings settings = SharedPrefsHandler.getUserSettings(activity);
        // Defaults for a new user: leagues sorted by name and 1 X 2 predictions.
        assertEquals(UserSettings.SORT_LEAGUE_NAMES, settings.sort_option);
        assertEquals(UserSettings.PREDICTION_1_X_2, settings.prediction_option);
        assertTrue(games.all_games.size() > 40);
        String today = AppUtils.getTodayStringDateFormatTip();
        // Every game carries today's date in the app's tip date format.
        for (RemoteGame g : games.all_games) assertEquals(today, g.match_date);
        assertTrue(games.leagues.size() > 1);
    }

    @Test
    public void consentIsAskedOnceThenLaterStartsKeepTheUserAndGoToTheGames() {
        startApp();
        // The consent fragment is there right after the first start.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CONSENT"));
        activity.findViewById(R.id.bt_continue).performClick();
        waitForFragment("F_GAMES");
        String id = SharedPrefsHandler.getSavedUserId(activity);

        startApp();
        // The second start skips consent and goes straight to the games.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CONSENT"));
        MainGamesFragment games = waitForFragment("F_GAMES");
        assertEquals(id, SharedPrefsHandler.getSavedUserId(activity));
        assertTrue(games.all_games.size() > 40);
    }

    @Test
    public void failedDownloadsAreToldAndStartAgainWhenANetworkComesUp() {
        // A failing guest id request makes Continue end in the failure toast.
        System.setProperty("stub.fail", "fn=generateGuestUserId");
        startApp();
        activity.findViewById(R.id.bt_continue).performClick();
        waitForFailureShown();

        // Resetting toasts means the next wait needs a new failure toast, not the one already
        // shown.
        ShadowToast.reset();
        // The id request now passes and the games list fails, so settings are saved but no games
        // shown.
        System.setProperty("stub.fail", "fn=getGamesList");
        networkComesUp();
        waitForFailureShown();
        assertNotNull(SharedPrefsHandler.getUserSettings(activity));

        // With no fault left, one more network signal loads the games.
        System.clearProperty("stub.fail");
        networkComesUp();
        assertTrue(((MainGamesFragment) waitForFragment("F_GAMES")).all_games.size() > 40);
    }

    private void networkComesUp() {
        // onAvailable is called on every callback the app registered, as the system would when a
        // network connects.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
            callback.onAvailable(cm.getActiveNetwork());
    }
}
