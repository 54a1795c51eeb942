/*
 * Checks MyGcmListenerService against two pushes. The count of received pushes in the
 * handlit_prefs preferences rises for each push, but a push with an empty title posts no
 * notification.
 */
package com.dorriza.handlit.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    /**
     * Builds the data bundle of a push, holding only a title key and a message key.
     */
    private static Bundle push(String title, String message) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        return data;
    }

    @Test
    public void pushMessageCountsAndNotifiesOnlyWithTitleAndMessage() {
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived("/topics/global", push("New offer", "A contractor answered"));
        assertEquals(1, service.getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE).getInt("notificationCount", 0));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("New offer", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());

        // The notifications are cleared first, so the size check below shows that the second push
        // posted none even though its count still rose to 2.
        manager.cancelAll();
        service.onMessageReceived("1234", push("", "No title"));
        assertEquals(2, service.getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE).getInt("notificationCount", 0));
        assertEquals(0, shadowOf(manager).size());
    }
}
