/*
 * Drives the side drawer. Its entries open their pages with the right title and content, and the
 * contact entry starts a mail chooser. The syndicated apps and news screen clears its new marks
 * once items have been on screen long enough, and it opens news details and store links. tapMenu
 * opens the drawer without animation, taps an entry, then alternates looper time and full-window
 * draws so the closing slide can finish. top takes the last fragment in the manager's list.
 */
package com.syrafen.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.syrafen.apps.sdk.sy.ui.SyndicateMainMenuFragment;
import com.syrafen.apps.sdk.sy.ui.SyndicateNewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends AppHost {

    private void tapMenu(int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer instantly, so the entry can be clicked without waiting
        // for an animation.
        drawer.openDrawer(GravityCompat.START, false);
        activity.findViewById(id).performClick();
        // the drawer slides shut as it is drawn
        View root = activity.getWindow().getDecorView();
        // A window-sized bitmap to draw into; twenty 50 ms steps give one second of looper time,
        // each followed by a draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private Fragment top() {
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        // The last entry of getFragments is taken as the newest fragment; an empty list would
        // throw here.
        return list.get(list.size() - 1);
    }

    @Test
    public void menuPagesOpenWithTheirTitle() {
        startToGames();
        tapMenu(R.id.menu_app_options);
        waitForFragment("menu_F_SETTINGS");
        tapMenu(R.id.menu_terms);
        View page = waitForFragment("MENU_TX").getView();
        // Opening Terms replaced the Settings page rather than stacking on top of it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("menu_F_SETTINGS"));
        assertEquals("Terms & Conditions", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("https://www.sports-tips.example/clients/app/apps/ai3/tc.html", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());

        tapMenu(R.id.menu_contact);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the mail intent in EXTRA_INTENT, and its first recipient is the
        // support address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MENU_TX"));
    }

    @Test
    public void syndicateNewsDetailAndSeenMarks() {
        startToGames();
        tapMenu(R.id.app_icon);
        View menu = top().getView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_new_apps).getVisibility());
        // the apps tab opens first: apps seen for five seconds lose their marks, the news keep theirs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.img_new_apps).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_new_news).getVisibility());
        menu.findViewById(R.id.tx_news).performClick();
        idle();
        GridView news = menu.findViewById(R.id.gridview_news);
        // Selecting row 2 brings news rows on screen, and six more seconds clear the news mark as
        // well.
        news.setSelection(2);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.img_new_news).getVisibility());

        news.performItemClick(null, 0, 0);
        idle();
        View detail = ((SyndicateNewsFragment) top()).getView();
        assertEquals("The bet generator now builds tickets of up to 15 games.", ((TextView) detail.findViewById(R.id.txt)).getText().toString());

        // Reopening the menu after two backs still shows the news mark hidden, so the seen state
        // outlasts the screen.
        activity.onBackPressed();
        activity.onBackPressed();
        tapMenu(R.id.app_icon);
        assertTrue(top() instanceof SyndicateMainMenuFragment);
        menu = top().getView();
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.img_new_news).getVisibility());
        GridView apps = menu.findViewById(R.id.gridview);
        // Tapping the first app starts its store page by market URI.
        apps.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.sonicsports.livescore", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
