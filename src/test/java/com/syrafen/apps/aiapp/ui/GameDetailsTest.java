/*
 * Robolectric tests of the game details screen. Each test but one opens a game from today's games
 * list through open, which picks the first game passing a predicate on its RemoteGame, taps its
 * row and waits for the stats to fill. The tests then read texts, visibility and colors in the
 * details view. They also follow taps to the standings tab, the form lists, the explanations
 * fragment and a new back-stack entry. The helpers text, number, odd and color do all the view
 * reading, and every check depends on the served games including one per searched status or
 * league.
 */
package com.syrafen.apps.aiapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.syrafen.apps.aiapp.AppHost;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteGame;
import com.syrafen.apps.aiapp.storage.nomenclator.NomInfoContainer;
import com.syrafen.apps.aiapp.storage.nomenclator.NomenclatorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest extends AppHost {

    /** Taps the first game of today's list that passes the filter and waits for its details. */
    private View open(Predicate<RemoteGame> which) {
        // Groups and their children are searched in adapter order, so the first passing game wins
        // even when several pass.
        ExpandableListView list = startToGames().getView().findViewById(R.id.list);
        GamesExpandableAdapter adapter = (GamesExpandableAdapter) list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (which.test(adapter.getChild(g, c))) {
                    // The row is built by the adapter with no recycled view and is clicked
                    // directly, as a tap on that list row would be.
                    adapter.getChildView(g, c, false, null, list).performClick();
                    View v = waitForFragment("F_GAME_DETAILS").getView();
                    // Waits until parent_stats has a child, so a caller never sees a view whose
                    // stats are still empty.
                    waitFor(() -> ((ViewGroup) v.findViewById(R.id.parent_stats)).getChildCount() > 0);
                    return v;
                }
        // Fails the test outright when no child of any group passes the filter, rather than
        // opening some other game.
        throw new AssertionError("no such game today");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static double number(View v, int id) {
        // Percent signs are stripped, so "55%" parses as 55.0; any other non-numeric text throws
        // NumberFormatException.
        return Double.parseDouble(text(v, id).replace("%", ""));
    }

    /** The cell at row, column of the odds grid. */
    private static View odd(View v, int row, int column) {
        // Each child of parent_odds is a grid row whose R.id.parent group holds the cells, so
        // column indexes that group's children.
        ViewGroup line = ((ViewGroup) v.findViewById(R.id.parent_odds)).getChildAt(row).findViewById(R.id.parent);
        return line.getChildAt(column);
    }

    private static int color(View v) {
        // A background that is not a ColorDrawable, null included, gives 0, which differs from
        // every opaque color checked below.
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }

    @Test
    public void detailsOfAServerGameShowOddsAndStandings() {
        View v = open(g -> g.match_status.equals("After Pen."));
        assertEquals("Europe: Continental Cup", text(v, R.id.league));
        assertTrue(text(v, R.id.score_2).matches("Penalties \\d : \\d"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rateView).getVisibility());

        // Row 0, column 0 is the market header cell, drawn in the same highlight color that the
        // standings and stats checks look for.
        assertEquals("*1X2", text(odd(v, 0, 0), R.id.txt_oddz));
        assertEquals(0xffe81d62, color(odd(v, 0, 0).findViewById(R.id.parent_odd)));
        assertEquals("X / ", text(odd(v, 0, 2), R.id.txt_oddz));
        assertTrue(text(odd(v, 0, 2), R.id.txt_oddz_2).matches("\\d+\\.\\d\\d"));
        // In row 8 the first cell's text is kept in the layout but made invisible.
        assertEquals(View.INVISIBLE, odd(v, 8, 0).findViewById(R.id.txt_oddz).getVisibility());

        v.findViewById(R.id.btn_standings).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.parent_odds).getVisibility());
        ViewGroup table = v.findViewById(R.id.parent_standings);
        assertEquals(View.VISIBLE, table.getVisibility());
        // the column header, the one group header, then the eight teams
        assertEquals(10, table.getChildCount());
        assertEquals("League Phase", text(table.getChildAt(1), R.id.title));
        List<String> marked = new ArrayList<>();
        for (int i = 2; i < 10; i++) {
            TextView team = table.getChildAt(i).findViewById(R.id.txt_title);
            if (team.getCurrentTextColor() == 0xffe81d62) marked.add(team.getText().toString());
        }
        assertEquals(2, marked.size());
        assertTrue(marked.contains(text(v, R.id.team_1)) && marked.contains(text(v, R.id.team_2)));
        // Child 3 is the second team row, since child 0 is the column header and child 1 the group
        // header; children 5 and 8 are the fourth and seventh teams.
        assertEquals(0xff004781, color(table.getChildAt(3).findViewById(R.id.txt_gp)));
        assertEquals(0xff000000, color(table.getChildAt(5).findViewById(R.id.txt_gp)));
        assertEquals(0xffc40002, color(table.getChildAt(8).findViewById(R.id.txt_gp)));

        ViewGroup stats = v.findViewById(R.id.parent_stats);
        // the last line, goals per game, has decimals
        assertEquals("Goals per game (last 10)", text(stats.getChildAt(stats.getChildCount() - 1), R.id.txt_title));
        // In every stats row only the strictly larger side is highlighted: home 1.8 against away
        // 1.2 colors txt_1 alone, and 50% against 50% colors neither.
        for (int i = 0; i < stats.getChildCount(); i++) {
            View row = stats.getChildAt(i);
            double home = number(row, R.id.txt_1), away = number(row, R.id.txt_2);
            assertEquals(home > away, color(row.findViewById(R.id.txt_1)) == 0xffe81d62);
            assertEquals(away > home, color(row.findViewById(R.id.txt_2)) == 0xffe81d62);
        }

        v.findViewById(R.id.sy_btn).performClick();
        idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertEquals("SY_MAIN", fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }

    @Test
    public void failedDownloadIsTold() {
        ExpandableListView list = startToGames().getView().findViewById(R.id.list);
        // stub.fail is set to the getGameDetails call before the first game is tapped, and open is
        // not used because it would wait for stats that never come.
        System.setProperty("stub.fail", "fn=getGameDetails");
        ((GamesExpandableAdapter) list.getExpandableListAdapter()).getChildView(0, 0, false, null, list).performClick();
        waitForFailureShown();
    }

    @Test
    public void formShowsFiveGamesThenMoreThenLess() {
        View v = open(g -> g.league_name.equals("Premier League"));
        v.findViewById(R.id.btn_h2h).performClick();
        ViewGroup form = v.findViewById(R.id.parent_2);
        TextView more = v.findViewById(R.id.load_2);
        // The form list starts with five rows. The first tap adds five more and turns the label to
        // Show Less; the second hides rows 5 to 9 as GONE instead of removing them; the third
        // shows them again, still with ten children.
        assertEquals(5, form.getChildCount());
        more.performClick();
        assertEquals("Show Less", more.getText().toString());
        assertEquals(10, form.getChildCount());
        more.performClick();
        assertEquals("Show More", more.getText().toString());
        for (int i = 0; i < 10; i++)
            assertEquals(i < 5 ? View.VISIBLE : View.GONE, form.getChildAt(i).getVisibility());
        more.performClick();
        assertEquals(10, form.getChildCount());
        assertEquals(View.VISIBLE, form.getChildAt(9).getVisibility());
        String team = text(v, R.id.team_1);
        for (int i = 0; i < 10; i++) {
            View row = form.getChildAt(i);
            // The result is judged from team_1's side: a 2-1 row where team_1 is the second team
            // gives diff -1 after negation, so "L" is expected.
            double diff = number(row, R.id.txt_score_1) - number(row, R.id.txt_score_2);
            if (!text(row, R.id.txt_team_1).equals(team)) diff = -diff;
            assertEquals(diff > 0 ? "W" : diff < 0 ? "L" : "D", text(row, R.id.txt_won));
        }
    }

    @Test
    public void gameWithoutHeadToHeadHidesThoseSections() {
        // The chosen Club Friendlies game is expected to lack head-to-head data, so every section
        // title and load button is GONE and parent_1 has no rows.
        View v = open(g -> g.league_name.equals("Club Friendlies"));
        for (int id : new int[]{R.id.title_1_h, R.id.title_2_h, R.id.title_3_h, R.id.load_1, R.id.load_2, R.id.load_3})
            assertEquals(View.GONE, v.findViewById(id).getVisibility());
        assertEquals(0, ((ViewGroup) v.findViewById(R.id.parent_1)).getChildCount());
    }

    @Test
    public void explanationsListEachGroupHeaderOnce() {
        View v = open(g -> g.league_name.equals("Premier League"));
        odd(v, 0, 0).findViewById(R.id.parent_odd).performClick();
        ViewGroup content = waitForFragment("F_INFO").getView().findViewById(R.id.parent_content);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View cell = content.getChildAt(i);
            // A cell with no txt_2 and non-empty txt_1 counts as a group header; the other cells
            // are explanation lines.
            if (cell.findViewById(R.id.txt_2) == null && text(cell, R.id.txt_1).length() > 0)
                headers.add(text(cell, R.id.txt_1));
        }
        // A LinkedHashSet keeps the first-appearance order and drops repeats, so the headers must
        // be the distinct groups of odds_info_general, in order, each once.
        Set<String> groups = new LinkedHashSet<>();
        for (NomInfoContainer info : NomenclatorHandler.loadNomenclatoare(activity).odds_info_general)
            groups.add(info.group);
        assertEquals(new ArrayList<>(groups), headers);
        assertTrue(headers.contains("*1X2"));
    }
}
