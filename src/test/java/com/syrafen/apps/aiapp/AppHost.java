/*
 * Base class of the Robolectric tests. Before each test it makes sure StubServer runs and creates
 * Picasso's content provider by hand; after each test it clears the server fault properties and
 * takes the activity down. startApp builds a fresh MainActivity, startToGames also passes the
 * consent screen, and waitFor/waitForFragment step the paused main looper until a condition holds,
 * so subclasses never sleep blindly.
 */
package com.syrafen.apps.aiapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.PicassoProvider;
import com.syrafen.apps.aiapp.ui.MainGamesFragment;
import com.syrafen.apps.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start under Robolectric: the stand-in server, the manifest's providers, MainActivity.
 */
public abstract class AppHost {
    /**
     * Exact toast text shown when a download fails; waitForFailureShown matches it.
     */
    protected static final String UNAVAILABLE = "Service temporary unavailable. Please try again Later.";
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startHost() {
        StubServer.ensureStarted();
        ProviderInfo info = new ProviderInfo();
        info.authority = BuildConfig.APPLICATION_ID + ".com.squareup.picasso";
        // The authority is the application id followed by ".com.squareup.picasso", and the
        // provider is created before any activity starts.
        Robolectric.buildContentProvider(PicassoProvider.class).create(info);
    }

    /** Ends what a test set of the server's faults (system properties stub.slow and stub.fail). */
    @After
    public void clearServerFaults() {
        // Clearing both after each test keeps a fault set by one test from reaching the next
        // test's requests.
        System.clearProperty("stub.slow");
        System.clearProperty("stub.fail");
    }

    @After
    public void stopApp() {
        // pause, stop and destroy run in the lifecycle's order, so fragments reach onDestroy and
        // leave EventBus; the null makes a repeat call do nothing, which lets startApp call it to
        // restart.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    protected MainActivity startApp() {
        stopApp();
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** A first start: the consent screen, Continue, then the games list of today. */
    protected MainGamesFragment startToGames() {
        startApp();
        // Only a first start shows the consent screen, so tests that restart must not call this
        // twice.
        activity.findViewById(R.id.bt_continue).performClick();
        return waitForFragment("F_GAMES");
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForFragment(String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The view is waited for as well, so callers can use getView() or rootView at once.
        waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return (T) fm.findFragmentByTag(tag);
    }

    /** Waits until a failed download shows: the loading view gone and the user told. */
    protected void waitForFailureShown() {
        // Both must hold: the failure toast and the loading view hidden.
        waitFor(() -> UNAVAILABLE.equals(ShadowToast.getTextOfLatestToast()) && activity.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, as Volley delivers its answers there. */
    protected void waitFor(BooleanSupplier done) {
        // A 20-second deadline, checked every 20 ms; each round idles again so answers posted from
        // other threads meanwhile get run.
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    protected void screenshot(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the PNG goes under target/ and its path
        // is printed.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
