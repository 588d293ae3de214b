/*
 * Exercises the bet generator screen. It covers choosing dates, leagues and predictions through
 * the check-list chooser, changing the game count, and generating, trimming and saving tickets. It
 * also covers the daily limit that asks for a video and recovery when downloads fail. gen and
 * results hold the generator and the latest results fragment, set by openGenerator and generate,
 * and click, text and select act on gen's view and idle after each tap. Results are read as
 * RemoteTicketPrediction items through the list adapters.
 */
package com.syrafen.apps.aiapp.ui;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrafen.apps.aiapp.AppHost;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteTicketPrediction;
import com.syrafen.apps.aiapp.storage.events.BetGenTicketDetailsFragment;
import com.syrafen.apps.aiapp.ui.select.SelectCheckFragment;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BetGeneratorTest extends AppHost {
    /**
     * Must be set, by openGenerator or directly, before click or text is used, since both read its
     * view.
     */
    BetGeneratorFragment gen;
    /**
     * Replaced by each generate call, so it always refers to the latest results screen.
     */
    BetGenResultsFragment results;

    @Test
    public void generatesWithTwoLeaguesAndSavesTicket() {
        openGenerator();
        click(R.id.parent_date);
        select(1); // today and tomorrow, so games are left whatever the hour
        click(R.id.parent_leagues);
        List<String> leagues = select(0, 1);
        // The leagues summary has two spaces before the count, while dates and predictions use
        // one.
        assertEquals("Custom  (2)", text(R.id.leagues_txt));

        ListAdapter res = generate();
        // The default ticket size is 3 games, as the reset check later confirms.
        assertEquals(3, res.getCount());
        for (int i = 0; i < 3; i++)
            assertTrue(leagues.contains("" + game(res, i).match.league_id));
        results.getView().findViewById(R.id.btn_validate).performClick();
        BetGenTicketDetailsFragment details = waitForFragment("F_TICKET_GAMES_DETAILS");
        ListAdapter saved = ((ListView) details.getView().findViewById(R.id.list)).getAdapter();
        assertEquals(3, saved.getCount());
        for (int i = 0; i < 3; i++)
            assertEquals(game(res, i).match_id, game(saved, i).match_id);
        details.getView().findViewById(R.id.info_btn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_later));

        // new_routing drops the details and returns to the same generator instance, not a new one.
        details.getView().findViewById(R.id.new_routing).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_TICKET_GAMES_DETAILS"));
        assertSame(gen, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void fourthGenerationOfTheDayNeedsTheVideo() {
        openGenerator();
        GlobalSingleton.huawei_ads_enabled = 1; // videos are not bound to Play services then
        // Three generations use up the free ones for the day, and each back returns to the
        // generator.
        for (int i = 0; i < 3; i++) {
            generate();
            activity.onBackPressed();
            idle();
        }
        click(R.id.generate);
        idle();
        // The fourth tap shows the popup instead of results; submitting it then opens the results.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_GEN_RES_GAMES"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing() && popup.findViewById(R.id.btn_vip) != null);
        popup.findViewById(R.id.btn_submit).performClick();
        waitForFragment("F_GEN_RES_GAMES");
    }

    @Test
    public void removingGamesKeepsTwoAndTotalOdd() {
        openGenerator();
        click(R.id.parent_date);
        select(1);
        ListAdapter res = generate();
        assertEquals(3, res.getCount());
        // Concatenating date and time allows a single string comparison, which checks ascending
        // kick-off order.
        for (int i = 1; i < 3; i++)
            assertTrue((game(res, i - 1).match.match_date + game(res, i - 1).match.match_time)
                    .compareTo(game(res, i).match.match_date + game(res, i).match.match_time) <= 0);
        ListView list = results.getView().findViewById(R.id.list);
        // percent_3 removes that row's game. Going from 3 games to 2, the total becomes the
        // product of the two left, for example 1.80 × 2.10 = 3.78. The comparison allows 0.006 for
        // the rounding of the shown text.
        res.getView(1, null, list).findViewById(R.id.percent_3).performClick();
        assertEquals(2, res.getCount());
        assertEquals(Float.parseFloat(game(res, 0).odd) * Float.parseFloat(game(res, 1).odd),
                Float.parseFloat(((TextView) results.getView().findViewById(R.id.total_odd)).getText().toString()), 0.006);
        // A 2-game ticket refuses further removal and says so in a toast.
        res.getView(0, null, list).findViewById(R.id.percent_3).performClick();
        assertEquals(2, res.getCount());
        assertEquals("Ticket must have 2 games", ShadowToast.getTextOfLatestToast());

        results.getView().findViewById(R.id.btn_validate).performClick();
        BetGenTicketDetailsFragment details = waitForFragment("F_TICKET_GAMES_DETAILS");
        assertEquals(2, ((ListView) details.getView().findViewById(R.id.list)).getAdapter().getCount());
        // home_routing takes the generator off the stack and shows the games list.
        details.getView().findViewById(R.id.home_routing).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_BET_GEN"));
        assertEquals("F_GAMES", activity.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
    }

    @Test
    public void savedTicketSavesAgainFromItsDetails() {
        openGenerator();
        generate();
        results.getView().findViewById(R.id.btn_validate).performClick();
        BetGenTicketDetailsFragment details = waitForFragment("F_TICKET_GAMES_DETAILS");
        details.getView().findViewById(R.id.btn_validate).performClick();
        // Saving again from the details screen also returns to the games list.
        waitFor(() -> "Ticket saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_BET_GEN"));
        assertEquals("F_GAMES", activity.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
    }

    @Test
    public void failedDownloadsLeaveTheGeneratorUsable() {
        // Clearing the cached leagues forces a download, and stub.fail names the league request so
        // that download fails and the summary shows 0.
        GlobalSingleton.leagues_remote = null;
        System.setProperty("stub.fail", "fn=paramLeagues");
        startToGames().getView().findViewById(R.id.img_bet_gen).performClick();
        gen = waitForFragment("F_BET_GEN");
        waitForFailureShown();
        assertEquals("All  (0)", text(R.id.leagues_txt));

        // Reopening the leagues chooser loads the leagues again, because now only the ticket
        // request is named to fail.
        System.setProperty("stub.fail", "fn=generateTicketMatches");
        click(R.id.parent_leagues);
        waitFor(() -> !text(R.id.leagues_txt).endsWith("(0)"));
        // Clears earlier toasts so the next failure is judged on its own.
        ShadowToast.reset();
        click(R.id.generate);
        waitForFailureShown();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_GEN_RES_GAMES"));
    }

    @Test
    public void dateAndPredictionChoicesReachTheRequest() {
        openGenerator();
        // Captured before any change, these are the summaries that reset must restore.
        String allLeagues = text(R.id.leagues_txt), allPredictions = text(R.id.predictions_txt);
        click(R.id.parent_date);
        // Row 0 (today) starts checked, so toggling it turns it off while rows 3 and 4 turn on;
        // that gives Custom (2).
        List<String> days = select(0, 3, 4); // today off, +3 and +4 days on
        assertEquals("Custom (2)", text(R.id.dates_txt));
        click(R.id.parent_predictions);
        List<String> codes = select(3);
        assertEquals("Custom (1)", text(R.id.predictions_txt));
        // Each tap adds one game, taking the count from 3 to 5.
        click(R.id.add_games);
        click(R.id.add_games);
        assertEquals("5", text(R.id.no_games));

        ListAdapter res = generate();
        assertEquals(5, res.getCount());
        for (int i = 0; i < res.getCount(); i++) {
            assertTrue(days.contains(game(res, i).match.match_date));
            // With a single prediction chosen, every game carries that code.
            assertEquals(codes.get(0), game(res, i).prediction);
        }
        activity.onBackPressed();
        click(R.id.btn_reset);
        assertEquals("Today", text(R.id.dates_txt));
        assertEquals(allLeagues, text(R.id.leagues_txt));
        assertEquals(allPredictions, text(R.id.predictions_txt));
        // "All", one or more spaces, then a nonzero count in parentheses.
        assertTrue(allPredictions.matches("All +\\([1-9][0-9]*\\)"));
        assertEquals("3", text(R.id.no_games));
        // the reset filters are the ones sent
        res = generate();
        for (int i = 0; i < res.getCount(); i++)
            assertEquals(LocalDate.now().toString(), game(res, i).match.match_date);
    }

    private void openGenerator() {
        MainGamesFragment games = startToGames();
        games.getView().findViewById(R.id.img_bet_gen).performClick();
        gen = waitForFragment("F_BET_GEN");
        // The leagues have loaded once the summary reads All with a count other than 0.
        waitFor(() -> text(R.id.leagues_txt).startsWith("All  (") && !text(R.id.leagues_txt).endsWith("(0)"));
    }

    private void click(int id) {
        gen.getView().findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) gen.getView().findViewById(id)).getText().toString();
    }

    private ListAdapter generate() {
        click(R.id.generate);
        results = waitForFragment("F_GEN_RES_GAMES");
        return ((ListView) results.getView().findViewById(R.id.list)).getAdapter();
    }

    private static RemoteTicketPrediction game(ListAdapter a, int i) {
        return (RemoteTicketPrediction) a.getItem(i);
    }

    /** Toggles the given rows of the open chooser, taps OK; gives the chosen values. */
    private List<String> select(int... rows) {
        SelectCheckFragment sel = waitForFragment("F_SELECT");
        LinearLayout list = sel.getView().findViewById(R.id.select_check_list);
        // k counts only CheckBox children, so row numbers skip other views in the list. A row
        // listed twice is toggled twice.
        int k = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof CheckBox) {
                for (int r : rows)
                    if (r == k) list.getChildAt(i).performClick();
                k++;
            }
        sel.getView().findViewById(R.id.select_check_ok).performClick();
        idle();
        // Values come from sel.data after OK, in the chooser's own order rather than the order the
        // rows were given.
        String[] values = new String[0];
        for (int i = 0; i < sel.data.size(); i++)
            if (sel.data.get(i).isChecked()) {
                values = Arrays.copyOf(values, values.length + 1);
                values[values.length - 1] = sel.data.get(i).getValue();
            }
        return Arrays.asList(values);
    }
}
