/*
 * Walks a token refresh through to the server. The instance-ID listener starts
 * MyGcmRegistrationIntentService, which is then run on that intent. The token it saves in the
 * default preferences must match the gcm_token stored on the first user in the server's list.
 */
package com.dorriza.handlit.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorriza.handlit.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyGcmRegistrationIntentServiceTest extends ServerTestCase {

    @Test
    public void tokenRefreshRegistersTheTokenWithTheServer() {
        logIn();
        MyInstanceIdListenerService listener = Robolectric.setupService(MyInstanceIdListenerService.class);
        listener.onTokenRefresh();
        Intent started = shadowOf(listener).getNextStartedService();
        assertEquals(MyGcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // create() only runs onCreate and delivers no intent, so the intent is handled by calling
        // onHandleIntent directly.
        MyGcmRegistrationIntentService registration = Robolectric.buildIntentService(MyGcmRegistrationIntentService.class, started).create().get();
        registration.onHandleIntent(started);
        await(() -> prefs().getLong("gcm_last_set", 0) > 0);
        String token = PreferenceManager.getDefaultSharedPreferences(registration).getString(MyGcmRegistrationIntentService.GCM_TOKEN, "");
        assertFalse(token.isEmpty());
        assertEquals(token, server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("gcm_token").getAsString());
    }
}
