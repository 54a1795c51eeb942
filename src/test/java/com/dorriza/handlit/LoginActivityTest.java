package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LoginActivityTest extends ServerTestCase {

    @Test
    public void logInSavesTheUserAndCloses() {
        logIn();
        assertEquals("Thandi", prefs().getString("name", ""));
        assertEquals("thandi@example.com", prefs().getString("email", ""));
        assertEquals("secret1", prefs().getString("pass", ""));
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
