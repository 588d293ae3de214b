/*
 * Drives the account flows end to end against the StubServer through the side menu. open() taps
 * the menu's login entry and waits for the screen tagged "menu_F_LOGIN", send() fills and submits
 * it, and logIn/logOut wait for the menu label to switch between "LOGIN" and "My Account". Each
 * test first passes the consent screen with startToGames(), and each sign-up name carries
 * System.nanoTime() so it does not clash with accounts made by earlier runs.
 */
package com.syrafen.apps.aiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.syrafen.apps.sdk.backup.SharedPrefsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account: sign up, log in, my account, reset password and log out through the side menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHost {

    /**
     * The same tap and tag give the login form when signed out and the account screen, with its
     * logout and reset buttons, when signed in.
     */
    private View open() {
        activity.findViewById(R.id.login_placeholder).performClick();
        return waitForFragment("menu_F_LOGIN").getView();
    }

    /**
     * The menu label is the tests' signed-in flag: "LOGIN" when signed out, "My Account" when
     * signed in.
     */
    private String menuText() {
        return ((TextView) activity.findViewById(R.id.login_txt_user)).getText().toString();
    }

    /** Fills the login screen (sign-up mode when pass2 is given) and taps its button. */
    static void send(View v, String user, String pass, String pass2) {
        // The footer is tapped before any field is set, so sign-up mode and its second password
        // field are in place first.
        if (pass2 != null) v.findViewById(R.id.footer).performClick();
        ((TextView) v.findViewById(R.id.user)).setText(user);
        ((TextView) v.findViewById(R.id.pass)).setText(pass);
        if (pass2 != null) ((TextView) v.findViewById(R.id.pass2)).setText(pass2);
        v.findViewById(R.id.login).performClick();
    }

    /**
     * A wrong password never turns the label, so a failed call here ends in waitFor's timeout
     * rather than an assertion.
     */
    private void logIn(String user, String pass, String pass2) {
        send(open(), user, pass, pass2);
        waitFor(() -> menuText().equals("My Account"));
    }

    private void logOut() {
        open().findViewById(R.id.logout).performClick();
        waitFor(() -> menuText().equals("LOGIN"));
    }

    @Test
    public void signUpLogOutLogInShowsTheAccount() {
        startToGames();
        String name = "anna" + System.nanoTime();
        assertEquals("LOGIN", menuText());
        logIn(name, "secret1", "secret1");
        logOut();
        logIn(name, "secret1", null);
        View acc = open();
        assertEquals("You are logged in as " + name, ((TextView) acc.findViewById(R.id.txt_user)).getText().toString());
        // A new account has no subscription, so the account screen reports it as inactive.
        assertEquals("Status - Inactive\nPro Tips - No subscription found", ((TextView) acc.findViewById(R.id.txt_2)).getText().toString());
    }

    @Test
    public void badFieldsAreRefusedBeforeAnyRequest() {
        startToGames();
        String name = "bob" + System.nanoTime();
        // Mismatched passwords are refused with a toast.
        send(open(), name, "secret1", "secret2");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // "bob" has three characters, so the length rule refuses it.
        send(open(), "bob", "secret1", null);
        assertEquals("Username and Password must both be over 4 characters in length", ShadowToast.getTextOfLatestToast());
        // The loading view still GONE shows neither refusal started a request.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // the refused sign-up sent nothing: the name is still free
        send(open(), name, "secret1", "secret1");
        // The same name signing up now proves the refused sign-up never reached the server.
        waitFor(() -> menuText().equals("My Account"));
    }

    @Test
    public void wrongAndOldPasswordsFailWithTheServerMessage() {
        startToGames();
        String name = "carl" + System.nanoTime();
        logIn(name, "first1", "first1");
        // The token saved before the reset is kept to compare with the one saved after it.
        String token = SharedPrefsHandler.getRemoteUserToken(activity);
        open().findViewById(R.id.reset).performClick();
        View reset = waitForFragment("VIP_APP_RESET").getView();
        ((TextView) reset.findViewById(R.id.pass)).setText("second2");
        ((TextView) reset.findViewById(R.id.pass2)).setText("second2");
        reset.findViewById(R.id.login).performClick();
        // The reset screen leaving the fragment manager marks the request as done.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("VIP_APP_RESET") == null);
        // the server gave a new token for the new password
        assertNotEquals(token, SharedPrefsHandler.getRemoteUserToken(activity));
        logOut();
        send(open(), name, "first1", null);
        // The old password now fails with the server's message and the menu stays signed out.
        waitFor(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("LOGIN", menuText());
        send(open(), name, "second2", null);
        waitFor(() -> menuText().equals("My Account"));
        // A successful login also removes the login screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("menu_F_LOGIN") == null);
    }
}
