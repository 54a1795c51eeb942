/*
 * Checks MainActivity against the seeded server. Logged out, it lists three categories and opens
 * SubCatActivity for a tapped one. Logged in, it also loads the user's addresses and starts the
 * push-registration service, and its logout menu item blanks the stored token and name.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorriza.handlit.utility.MyDataHolder;
import com.dorriza.handlit.utility.MyGcmRegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTestCase {

    @Test
    public void startListsCategoriesAndOpensTheTappedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.categoryLV);
        // The adapter is set once the categories have loaded, so waiting for it keeps the row
        // count from being read too early.
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Electrical", MyDataHolder.getInstance().getCategoryList().get(1).getName());

        // Tapping row 1 must pass that category's server id, 2, and its list index, 1, to the next
        // screen.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));
        assertEquals(1, next.getIntExtra("categoryIndex", 0));
    }

    @Test
    public void loggedInStartLoadsAddressesRegistersForPushAndLogsOut() {
        MainActivity main = startLoggedIn();
        assertEquals(2, MyDataHolder.getInstance().getAddressList().get(1).getId());
        assertEquals("12 Rivonia Road, Sandton", MyDataHolder.getInstance().getAddressList().get(1).getName());
        assertEquals(MyGcmRegistrationIntentService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_logout);
        // The default "x" makes the assertion pass only if the key holds an empty string, not if
        // it was removed.
        assertEquals("", prefs().getString("authToken", "x"));
        assertEquals("", prefs().getString("name", "x"));
    }
}
