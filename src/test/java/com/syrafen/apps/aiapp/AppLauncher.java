package com.syrafen.apps.aiapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server and the app, and writes what the screen shows to
 * target/start.png; then taps Continue on the consent screen as a person would and writes target/start-games.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppHost {
    @Test
    public void start() throws Exception {
        // The first picture is taken on the consent screen, before Continue.
        startApp();
        screenshot("start.png");
        activity.findViewById(R.id.bt_continue).performClick();
        // Waits for the games fragment's view so the second picture shows the list.
        waitForFragment("F_GAMES");
        screenshot("start-games.png");
    }
}
