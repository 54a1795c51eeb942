/*
 * Covers ProfileActivity for a contractor passed in as a JSON-serialised Profile. The message tab
 * loads the conversation with that contractor and sends new messages, and an unread badge shows a
 * count. The profile tab shows the contractor's details and dials their number. Tapping a
 * favourite opens another profile when logged in, or asks to log in when not. Tests confirm what
 * was posted by reading the server's stored state.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorriza.handlit.utility.Profile;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileActivityTest extends ServerTestCase {

    /** Opens the profile as the host does. */
    ProfileActivity openProfile(String id) {
        // Only the id changes between tests; the seed answers 101 with two messages, 102 with one
        // and 103 with two unread.
        Profile profile = new Profile();
        profile.setId(id);
        profile.setName("Aqua Fix Plumbing");
        profile.setLongDes("Taps, pipes and geysers.");
        profile.setEmail("aqua@example.com");
        profile.setPhone("0115550101");
        // The screen receives the contractor as a "profile" extra holding Gson JSON, the same form
        // it uses when it opens the next profile from a favourite.
        Intent intent = new Intent().putExtra("profile", new Gson().toJson(profile));
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static int messageCount(ProfileActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.messageLV);
        // -1 marks a list or adapter that does not exist yet; no await target matches it, so
        // polling simply continues.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void messageTabListsTheConversationAndSendsANewMessage() {
        logIn();
        final ProfileActivity profile = openProfile("101");
        await(() -> messageCount(profile) == 2);

        ((EditText) profile.findViewById(R.id.newMsgTxt)).setText("Monday suits me");
        profile.findViewById(R.id.send_msg_btn).performClick();
        // Sending appends to the loaded conversation, taking it from two rows to three.
        await(() -> messageCount(profile) == 3);

        ListView list = (ListView) profile.findViewById(R.id.messageLV);
        assertEquals("Monday suits me", ((com.dorriza.handlit.utility.Message) list.getAdapter().getItem(2)).getMessageText());
        // The input box must be cleared after a send.
        assertEquals("", ((EditText) profile.findViewById(R.id.newMsgTxt)).getText().toString());
        JsonArray stored = server.state().getAsJsonArray("messages");
        assertEquals("Monday suits me", stored.get(stored.size() - 1).getAsJsonObject().get("message_text").getAsString());
    }

    @Test
    public void anEarlierProfileKeepsMessagingItsOwnContractor() {
        logIn();
        final ProfileActivity first = openProfile("101");
        await(() -> messageCount(first) == 2);
        // Opening a second profile must not redirect sends from the first screen; the last stored
        // message must still go to 101.
        final ProfileActivity second = openProfile("102");
        await(() -> messageCount(second) == 1);

        ((EditText) first.findViewById(R.id.newMsgTxt)).setText("Monday suits me");
        first.findViewById(R.id.send_msg_btn).performClick();
        await(() -> messageCount(first) == 3);
        JsonArray stored = server.state().getAsJsonArray("messages");
        assertEquals(101, stored.get(stored.size() - 1).getAsJsonObject().get("receiver_id").getAsInt());
    }

    @Test
    public void badgeShowsTheCountOfUnreadMessages() {
        logIn();
        final ProfileActivity profile = openProfile("103");
        // The badge view may not exist at first, so it is null-checked before its visibility is
        // read.
        await(() -> profile.findViewById(R.id.badge_textView) != null
                && profile.findViewById(R.id.badge_textView).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) profile.findViewById(R.id.badge_textView)).getText().toString());
        assertTrue(profile.findViewById(R.id.iconButtonMessages).isShown());
    }

    private static ListView favourites(ProfileActivity activity) {
        return (ListView) activity.findViewById(R.id.jobRequestLV);
    }

    @Test
    public void profileTabShowsTheContractorAndFavouritesOpenWhenLoggedIn() {
        logIn();
        final ProfileActivity profile = openProfile("101");
        assertEquals("Aqua Fix Plumbing", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Taps, pipes and geysers.", ((TextView) profile.findViewById(R.id.profile_about)).getText().toString());
        assertEquals("aqua@example.com", ((TextView) profile.findViewById(R.id.profile_email)).getText().toString());
        profile.findViewById(R.id.call_btn).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0115550101", call.getDataString());

        // The favourites list is awaited, whereas the header details above were already set when
        // setup returned.
        await(() -> favourites(profile).getAdapter().getCount() == 2);
        favourites(profile).performItemClick(null, 0, 0);
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // Tapping row 0 must open a new ProfileActivity whose extra decodes to contractor 102.
        assertEquals("102", new Gson().fromJson(next.getStringExtra("profile"), Profile.class).getId());

        shadowOf(profile).clickMenuItem(R.id.action_logout);
        assertEquals("", prefs().getString("authToken", "x"));
        // Logging out here also sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteTappedWhileLoggedOutAsksToLogIn() {
        final ProfileActivity profile = openProfile("101");
        await(() -> favourites(profile).getAdapter().getCount() == 2);
        // Without a token, the tap shows a dialog and starts LoginActivity instead of a profile.
        favourites(profile).performItemClick(null, 1, 1);
        assertEquals("Not Logged in: Please login to view this profile.", dialogText());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
