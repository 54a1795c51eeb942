/*
 * Drives LoginActivity through the shared server harness. A correct password must finish the
 * screen and start MainActivity with clear-top and single-top flags. It must also store the user's
 * name, email, password and a token in preferences. A wrong password must keep the screen open,
 * show the server's message and store no token.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class LoginActivityTest extends ServerTestCase {

    @Test
    public void logInSavesTheUserAndReturnsToTheStart() {
        Intent start = shadowOf(logIn()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, start.getFlags());
        assertEquals("Thandi", prefs().getString("name", ""));
        assertEquals("thandi@example.com", prefs().getString("email", ""));
        assertEquals("secret1", prefs().getString("pass", ""));
        // Only the presence of a token is checked, not its value.
        assertFalse(prefs().getString("authToken", "").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNoToken() {
        LoginActivity login = logIn("wrong");
        await(() -> dialogText().contains("Wrong email or password"));
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("authToken", ""));
    }
}
