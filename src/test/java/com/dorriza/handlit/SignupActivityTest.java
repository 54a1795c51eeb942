/*
 * Drives signup end to end with Robolectric. It fills and submits the form, then checks what was
 * saved in the preferences and in the server's user list. It then follows the intent that signup
 * started into MainActivity and sends a request from the single address the new account has. The
 * last check ties the job the server stored to that address's id.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dorriza.handlit.utility.Address;
import com.dorriza.handlit.utility.MyDataHolder;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignupActivityTest extends ServerTestCase {

    @Test
    public void signUpLogsTheUserInAndRequestsFromMyLocation() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.signup_name)).setText("Lerato");
        ((EditText) signup.findViewById(R.id.signup_surname)).setText("Dlamini");
        ((EditText) signup.findViewById(R.id.signup_email)).setText("lerato@example.com");
        ((EditText) signup.findViewById(R.id.signup_password)).setText("pass123");
        ((EditText) signup.findViewById(R.id.signup_cell)).setText("0720000000");
        signup.findViewById(R.id.signup_btn).performClick();
        // The activity finishing marks the signup reply as handled, so the preference checks below
        // run only after this point.
        await(signup::isFinishing);

        assertEquals("Lerato", prefs().getString("name", ""));
        assertEquals("lerato@example.com", prefs().getString("email", ""));
        assertEquals("pass123", prefs().getString("pass", ""));
        assertFalse(prefs().getString("authToken", "").isEmpty());
        JsonArray users = server.state().getAsJsonArray("users");
        // New users are appended, so the account just made is the last entry of the list.
        assertEquals("Dlamini", users.get(users.size() - 1).getAsJsonObject().get("user_surname").getAsString());

        Robolectric.buildActivity(MainActivity.class, shadowOf(signup).getNextStartedActivity()).setup();
        // Only one address is expected: the My location entry that the register call adds for a
        // new user, with position 0,0.
        await(() -> MyDataHolder.getInstance().getCategoryList().size() == 3
                && MyDataHolder.getInstance().getAddressList().size() == 1);
        Address myLocation = MyDataHolder.getInstance().getAddressList().get(0);
        assertEquals("My location", myLocation.getName());
        RequestDetailsActivity request = RequestDetailsActivityTest.openRequest(2, 1);
        RequestDetailsActivityTest.pickDateAndTime(request, 1);
        request.findViewById(R.id.send_btn).performClick();
        await(() -> dialogText().startsWith("Request Sent"));
        JsonArray jobs = server.state().getAsJsonArray("jobs");
        assertEquals(myLocation.getId(), jobs.get(0).getAsJsonObject().get("jobAddressID").getAsInt());
    }
}
