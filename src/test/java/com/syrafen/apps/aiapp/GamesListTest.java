/*
 * Exercises MainGamesFragment's games list: an ExpandableListView with leagues as groups and games
 * as children, and a flat ListView used under sort option 2. Helpers read what the adapter would
 * draw by calling getGroupView/getChildView with no convertView, while groupRow forces a measure
 * and layout so a real on-screen row can be tapped. restart() relaunches the activity to check
 * that collapsed leagues and favourites come back from saved settings, and chooseSetting goes
 * through the settings screen and back.
 */
package com.syrafen.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syrafen.apps.aiapp.storage.RemoteGame;
import com.syrafen.apps.aiapp.ui.GamesExpandableAdapter;
import com.syrafen.apps.aiapp.ui.MainGamesFragment;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The games list: leagues as groups, collapse and favourites kept over a restart, search, another day, prediction
 * columns.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesListTest extends AppHost {

    private ExpandableListView list(MainGamesFragment f) {
        return f.rootView.findViewById(R.id.list);
    }

    private GamesExpandableAdapter adapter(MainGamesFragment f) {
        return (GamesExpandableAdapter) list(f).getExpandableListAdapter();
    }

    /**
     * Group ids are league ids; finding a league by id keeps tests independent of sort order, and
     * an unlisted league fails with AssertionError.
     */
    private int group(MainGamesFragment f, long leagueId) {
        for (int i = 0; i < adapter(f).getGroupCount(); i++)
            if (adapter(f).getGroupId(i) == leagueId) return i;
        throw new AssertionError("no league " + leagueId);
    }

    /** The on-screen row of group i (the list shows it at the top after setSelectedGroup). */
    private View groupRow(MainGamesFragment f, int i) {
        ExpandableListView list = list(f);
        // setSelectedGroup only moves the list on its next layout, so measure and layout run at
        // once with the list's current size.
        list.setSelectedGroup(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The flat position minus the first visible position gives the child index among views now
        // attached.
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)) - list.getFirstVisiblePosition());
    }

    /** "Home - Away" of every game row that shows in the expanded leagues, league by league as listed. */
    private List<String> shownGames(MainGamesFragment f) {
        ExpandableListView list = list(f);
        GamesExpandableAdapter a = adapter(f);
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // A group with its cell hidden, as a search does, is skipped with all its games.
            if (a.getGroupView(g, true, null, list).findViewById(R.id.cell).getVisibility() != View.VISIBLE) continue;
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, list);
                // Filtered games keep a row but hide its cell, so only visible cells count.
                if (row.findViewById(R.id.cell).getVisibility() == View.VISIBLE)
                    out.add(text(row, R.id.team_1) + " - " + text(row, R.id.team_2));
            }
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** "Country: League" of each group in list order, "*" before a favourite. */
    private List<String> leagues(MainGamesFragment f) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter(f).getGroupCount(); i++)
            out.add((adapter(f).getGroup(i).favorite ? "*" : "") + adapter(f).getGroup(i).country + ": " + adapter(f).getGroup(i).name);
        return out;
    }

    private MainGamesFragment restart() {
        startApp();
        return waitForFragment("F_GAMES");
    }

    private void waitForSearch() {
        // Moves the main looper's clock on by 500 ms, running tasks posted with delays up to then,
        // which idle() leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the settings screen from the games list, taps an option and goes back. */
    private void chooseSetting(MainGamesFragment f, int option) {
        f.rootView.findViewById(R.id.settings).performClick();
        waitForFragment("F_SETTINGS").getView().findViewById(option).performClick();
        // Back returns to the games list; idle() lets it redraw with the new setting.
        activity.onBackPressed();
        idle();
    }

    @Test
    public void listShowsLeaguesAndACollapsedLeagueStaysCollapsedAfterRestart() {
        MainGamesFragment f = startToGames();
        // The favourites header sits on group 0 and, with the starting favourites, the other
        // leagues' header on group 4.
        assertEquals("FAVORITE LEAGUES", text(groupRow(f, 0), R.id.league_header));
        assertEquals("OTHER LEAGUES", text(groupRow(f, 4), R.id.league_header).trim());
        assertTrue(shownGames(f).size() > 40);
        List<String> order = leagues(f);
        ExpandableListView list = list(f);
        long id = adapter(f).getGroupId(1);
        // performItemClick on a group's flat position toggles it as a tap would, passing the
        // league id as the row id.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), id);
        assertFalse(list.isGroupExpanded(1));

        f = restart();
        // After a restart the league is found again by id, since positions are rebuilt.
        assertFalse(list(f).isGroupExpanded(group(f, id)));
        assertTrue(list(f).isGroupExpanded(0));
        // collapsing is no choice about favourites: the league keeps its place
        assertEquals(order, leagues(f));
    }

    @Test
    public void starTogglesFavouriteResortsAndIsKeptOverServerFlag() {
        MainGamesFragment f = startToGames();
        // a favourite of a league with no games today, starred on another day
        UserSettings s = SharedPrefsHandler.getUserSettings(activity);
        // League 999 has no games today; saving it as favourite and touched checks that entries
        // not in the list survive later saves.
        s.favorite_leagues = new long[]{999};
        s.touched_leagues = new long[]{999};
        SharedPrefsHandler.saveUserSettings(s.toJSON(), activity);
        // Stars are tapped on the rendered group rows; the expected list has favourites first,
        // then the rest, each block ordered by country.
        groupRow(f, group(f, 152)).findViewById(R.id.img_favorite).performClick();
        groupRow(f, group(f, 175)).findViewById(R.id.img_favorite).performClick();
        List<String> expected = Arrays.asList("*Europe: Continental Cup", "*Germany: Bundesliga", "*Italy: Serie A",
                "*Spain: La Liga", "Brazil: Serie A", "England: Premier League", "England: Championship",
                "France: Ligue 1", "Netherlands: Eredivisie", "Portugal: Primeira Liga", "Spain: Segunda",
                "World: Club Friendlies");
        assertEquals(expected, leagues(f));
        assertEquals("OTHER LEAGUES", text(groupRow(f, 4), R.id.league_header).trim());
        // a later collapse must not undo the saved favourites
        int segunda = group(f, 301);
        // Segunda (301) is collapsed before the restart; that save must not change the favourites.
        list(f).performItemClick(null, list(f).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(segunda)), 301);

        f = restart();
        assertEquals(expected, leagues(f));
        s = SharedPrefsHandler.getUserSettings(activity);
        // League 999 must still be in both saved lists after the star taps and the collapse.
        assertTrue(s.isFavorite(999) && s.isTouched(999));
    }

    @Test
    public void searchByTeamHidesTheRestAndClearingRestores() {
        MainGamesFragment f = startToGames();
        int all = shownGames(f).size();
        f.rootView.findViewById(R.id.search).performClick();
        TextView edit = f.rootView.findViewById(R.id.search_edt);
        // A lowercase part of a team name finds exactly one game, so matching ignores case.
        edit.setText("kingsbridge");
        waitForSearch();
        List<String> shown = shownGames(f);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).contains("Kingsbridge United"));

        // a country match shows all the games of its leagues
        edit.setText("spain");
        waitForSearch();
        // A country match shows every game of leagues 302 and 301 and nothing else.
        assertEquals(adapter(f).getChildrenCount(group(f, 302)) + adapter(f).getChildrenCount(group(f, 301)),
                shownGames(f).size());

        // A second tap on the search button closes search and brings back all games.
        f.rootView.findViewById(R.id.search).performClick();
        waitForSearch();
        assertEquals(all, shownGames(f).size());
    }

    @Test
    public void flatListAfterASearchHeadsEachShownLeagueOnce() {
        MainGamesFragment f = startToGames();
        f.rootView.findViewById(R.id.search).performClick();
        ((TextView) f.rootView.findViewById(R.id.search_edt)).setText("spain");
        waitForSearch();
        // The search filter stays in force when the flat list is chosen.
        chooseSetting(f, R.id.txt_sort_2);
        ListView all = f.rootView.findViewById(R.id.list_all);
        ListAdapter a = all.getAdapter();
        RemoteGame shown = null;
        View row = null;
        boolean hiddenBetween = false, skipped = false;
        // each row is drawn again into the view of the row before, hidden ones too
        for (int i = 0; i < a.getCount(); i++) {
            RemoteGame g = (RemoteGame) a.getItem(i);
            // The previous row is passed back as convertView, as a ListView would, so settings
            // left by a hidden row must not leak into the next shown one.
            row = a.getView(i, row, all);
            if (g.hidden) {
                skipped = true;
                continue;
            }
            assertEquals(View.VISIBLE, row.findViewById(R.id.league_header).getVisibility());
            // The league cell shows only when the league differs from the last shown game,
            // whatever hidden rows lie between.
            boolean newLeague = shown == null || shown.league_id != g.league_id;
            assertEquals(newLeague ? View.VISIBLE : View.GONE, row.findViewById(R.id.cell_league).getVisibility());
            // Records at least one case of hidden games between two shown games of one league, so
            // that path is really checked.
            hiddenBetween |= skipped && !newLeague;
            skipped = false;
            shown = g;
        }
        assertTrue(hiddenBetween);
    }

    @Test
    public void anotherDateLoadsThatDaysGames() {
        MainGamesFragment today = startToGames();
        FragmentManager fm = activity.getSupportFragmentManager();
        today.rootView.findViewById(R.id.calendar).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(today, fm.findFragmentByTag("F_GAMES"));

        LocalDate day = LocalDate.now().minusDays(1);
        today.rootView.findViewById(R.id.calendar).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, hence the minus one.
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Another day gives a new F_GAMES fragment in place of today's.
        waitFor(() -> {
            Fragment x = fm.findFragmentByTag("F_GAMES");
            return x != null && x != today && x.getView() != null;
        });
        MainGamesFragment f = (MainGamesFragment) fm.findFragmentByTag("F_GAMES");
        // The date label begins with the two-digit day, as "05" for the fifth.
        assertEquals(String.format("%02d", day.getDayOfMonth()), text(f.rootView, R.id.date).substring(0, 2));
        assertEquals(f.all_games.size(), shownGames(f).size());
        for (RemoteGame g : f.all_games) assertEquals(day.toString(), g.match_date);
        // Yesterday's first game is finished, so its row shows "FT".
        assertEquals("FT", text(adapter(f).getChildView(0, 0, false, null, list(f)), R.id.txt_ft));
    }

    @Test
    public void predictionOption3ShowsBothTeamsToScore() {
        MainGamesFragment f = startToGames();
        chooseSetting(f, R.id.txt_prediction_3);
        View head = groupRow(f, 0);
        assertEquals(View.GONE, head.findViewById(R.id.txt_1).getVisibility());
        assertEquals("GG", text(head, R.id.txt_2));
        assertEquals("NGG", text(head, R.id.txt_3));
        GamesExpandableAdapter a = adapter(f);
        for (int i = 0; i < a.getGroupCount(); i++)
            for (int c = 0; c < a.getChildrenCount(i); c++) {
                RemoteGame g = a.getChild(i, c);
                View row = a.getChildView(i, c, false, null, list(f));
                // The percent is the integer part of the probability string, so "63.5" shows as
                // "63%"; postponed games show "-".
                String yes = g.isPostponed() ? "-" : g.probability_data.prob_bts.split("\\.")[0] + "%";
                String no = g.isPostponed() ? "-" : g.probability_data.prob_ots.split("\\.")[0] + "%";
                assertEquals(yes, text(row, R.id.percent_2));
                assertEquals(no, text(row, R.id.percent_3));
            }
    }

    @Test
    public void sortOption2ShowsOneListByTimeFavouritesFirst() {
        MainGamesFragment f = startToGames();
        chooseSetting(f, R.id.txt_sort_2);
        ListView all = f.rootView.findViewById(R.id.list_all);
        // Sort option 2 hides the grouped list and shows the flat one.
        assertEquals(View.GONE, list(f).getVisibility());
        assertEquals(View.VISIBLE, all.getVisibility());
        ListAdapter a = all.getAdapter();
        RemoteGame prev = null;
        boolean postponed = false, finished = false;
        for (int i = 0; i < a.getCount(); i++) {
            RemoteGame g = (RemoteGame) a.getItem(i);
            View row = a.getView(i, null, all);
            if (prev != null) {
                // Favourites come first; within the same favourite flag, match_time strings must
                // not decrease.
                assertTrue(prev.favorite || !g.favorite);
                assertTrue(prev.favorite != g.favorite || prev.match_time.compareTo(g.match_time) <= 0);
            }
            boolean newLeague = prev == null || prev.league_id != g.league_id;
            assertEquals(newLeague ? View.VISIBLE : View.GONE, row.findViewById(R.id.cell_league).getVisibility());
            if (g.isPostponed()) {
                postponed = true;
                assertEquals("N/A", text(row, R.id.txt_ft));
                assertEquals("-", text(row, R.id.percent_1));
            } else if (g.match_status.equals("Finished")) {
                finished = true;
                assertEquals("FT", text(row, R.id.txt_ft));
                // On a win the winner's score takes the highlight colour; draws are not checked.
                int home = Integer.parseInt(g.match_hometeam_score), away = Integer.parseInt(g.match_awayteam_score);
                if (home != away)
                    assertEquals(Color.parseColor("#e81d62"), ((TextView) row.findViewById(home > away ? R.id.score_1 : R.id.score_2)).getCurrentTextColor());
            }
            prev = g;
        }
        // The data must hold a favourite at the top, a postponed and a finished game, or some
        // branches above never ran.
        assertTrue(((RemoteGame) a.getItem(0)).favorite && postponed && finished);
    }
}
