/*
 * Robolectric tests of the My Tickets screen. Tickets are seeded straight on the server over HTTP
 * through save and call, then the list is opened with openMyTickets and checked for order, the age
 * cutoff, deletion with and without the confirm dialog, the failure message and guest tickets kept
 * after login. The field list is shared state: openMyTickets sets it, and the tests use it as the
 * row parent and for item clicks.
 */
package com.syrafen.apps.aiapp.ui;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrafen.apps.aiapp.AppHost;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteTicket;
import com.syrafen.apps.aiapp.storage.events.BetGenTicketDetailsFragment;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest extends AppHost {
    /**
     * The ListView of the last opened My Tickets fragment, replaced by every openMyTickets call.
     */
    ListView list;

    @Test
    public void listsTicketsAndDeletesOne() throws Exception {
        startToGames();
        String user = SharedPrefsHandler.getSavedUserId(activity);
        // older is dated yesterday and newer today, and the list is expected newest first.
        String older = save(user, -1), newer = save(user, 0);
        ListAdapter rows = openMyTickets();
        assertEquals(2, rows.getCount());
        assertEquals(newer, ticket(rows, 0).hash);
        TextView title = rows.getView(0, null, list).findViewById(R.id.title);
        assertEquals("Ticket #2 " + LocalDate.now(), title.getText().toString());

        rows.getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        // Confirming removes the row from the adapter at once, while the server count is polled
        // until it drops to one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertEquals(1, rows.getCount());
        waitFor(() -> serverTickets(user) == 1);
        // Reopening reloads from the server, so only the older ticket should remain.
        rows = openMyTickets();
        assertEquals(1, rows.getCount());
        assertEquals(older, ticket(rows, 0).hash);

        list.performItemClick(null, 0, 0);
        BetGenTicketDetailsFragment details = waitForFragment("F_TICKET_GAMES_DETAILS");
        ListView games = details.getView().findViewById(R.id.list);
        // Two games, because save adds two games per day and this ticket has one day.
        assertEquals(2, games.getAdapter().getCount());
        games.performItemClick(null, 1, 0);
        waitForFragment("F_GAME_DETAILS");
    }

    @Test
    public void dontAskAgainSkipsTheQuestion() throws Exception {
        startToGames();
        String user = SharedPrefsHandler.getSavedUserId(activity);
        save(user, 0);
        save(user, 0);
        ListAdapter rows = openMyTickets();
        rows.getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // "Don't ask again" is ticked before confirming, so the second delete must show no new
        // dialog: the latest dialog is still the first one.
        first.findViewById(R.id.check_again).performClick();
        first.findViewById(R.id.btn_submit).performClick();
        rows.getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        idle();
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals(0, rows.getCount());
        waitFor(() -> serverTickets(user) == 0);
    }

    @Test
    public void ticketOlderThan31DaysIsNotListed() throws Exception {
        startToGames();
        String user = SharedPrefsHandler.getSavedUserId(activity);
        String recent = save(user, -30);
        save(user, -32);
        // dated by its earliest game, not by its last game before the first
        save(user, 0, -32, -30);
        ListAdapter rows = openMyTickets();
        // Only the ticket from 30 days back is listed; both tickets with a game 32 days back are
        // left out.
        assertEquals(1, rows.getCount());
        assertEquals(recent, ticket(rows, 0).hash);
    }

    @Test
    public void failedDownloadIsTold() {
        startToGames();
        // stub.fail names the getTickets call before My Tickets is tapped.
        System.setProperty("stub.fail", "fn=getTickets");
        activity.findViewById(R.id.my_tickets).performClick();
        waitForFailureShown();
    }

    @Test
    public void loggedInUserSeesGuestTickets() throws Exception {
        startToGames();
        String guestTicket = save(SharedPrefsHandler.getSavedUserId(activity), 0);
        activity.findViewById(R.id.login_placeholder).performClick();
        waitForFragment("menu_F_LOGIN");
        activity.findViewById(R.id.footer).performClick();
        // A nanoTime suffix gives each run a fresh user name for registration, with matching
        // password fields.
        String name = "tix" + System.nanoTime();
        ((TextView) activity.findViewById(R.id.user)).setText(name);
        ((TextView) activity.findViewById(R.id.pass)).setText("secret1");
        ((TextView) activity.findViewById(R.id.pass2)).setText("secret1");
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> SharedPrefsHandler.isLoggedIn(activity));
        // Saved under the user id read after login, so the list must merge this user's tickets
        // with the guest ticket, own ticket first.
        String ownTicket = save(SharedPrefsHandler.getSavedUserId(activity), 0);

        ListAdapter rows = openMyTickets();
        assertEquals(2, rows.getCount());
        assertEquals(ownTicket, ticket(rows, 0).hash);
        assertEquals(guestTicket, ticket(rows, 1).hash);
    }

    private ListAdapter openMyTickets() {
        // The previous ListView is kept so the wait passes only when a new fragment view with tag
        // menu_F_MY_BETS, its list and an adapter all exist.
        ListView old = list;
        activity.findViewById(R.id.my_tickets).performClick();
        waitFor(() -> {
            MyTicketsFragment f = (MyTicketsFragment) activity.getSupportFragmentManager().findFragmentByTag("menu_F_MY_BETS");
            list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.list);
            return list != null && list != old && list.getAdapter() != null;
        });
        return list.getAdapter();
    }

    private static RemoteTicket ticket(ListAdapter rows, int i) {
        // The adapter's items are expected to be RemoteTicket; any other item type throws
        // ClassCastException.
        return (RemoteTicket) rows.getItem(i);
    }

    /** A ticket saved on the server for user, of two games of the first league on each today + day; gives its hash. */
    private static String save(String user, int... days) throws Exception {
        String hash = UUID.randomUUID().toString();
        JSONArray games = new JSONArray();
        for (int day : days) {
            // Match ids are the day's epoch day times 100 plus 0 or 1; for epoch day 19000 and day
            // -1 they are "1899900" and "1899901". With no days the games array is empty.
            long round = (LocalDate.now().toEpochDay() + day) * 100;
            for (int j = 0; j < 2; j++)
                games.put(new JSONObject().put("match_id", "" + (round + j)).put("odd", "1.50").put("prediction", "ODD_1"));
        }
        call("saveTicket&user_id=" + user, new JSONObject().put("hash", hash).put("games", games).toString());
        return hash;
    }

    /**
     * Checked failures become RuntimeException so the lambdas passed to waitFor can call this.
     */
    private static int serverTickets(String user) {
        try {
            return call("getTickets&user_id=" + user, null).getJSONArray("tickets").length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject call(String fn, String body) throws Exception {
        // fn already carries the extra query parameters, such as &user_id=, after the function
        // name.
        HttpURLConnection c = (HttpURLConnection) new URL("https://app-api.example/api/appApi.php?fn=" + fn).openConnection();
        if (body != null) {
            // With a body, setDoOutput and writing the stream make HttpURLConnection send a POST;
            // with a null body it stays a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The whole reply is read as UTF-8 and parsed as one JSON object; an error status makes
        // getInputStream throw IOException.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
