/*
 * Drives RequestDetailsActivity, the form that posts a job for a chosen category and subcategory,
 * against the server. Each test opens the form from list indexes, picks a date and time through
 * the real picker dialogs and presses send. It then checks what the user sees (toast, dialog,
 * button state, started activity) and what the server stored. The cases are a successful post, the
 * local date checks, logged-out and no-address refusals, the no-offer path that also posts a mail,
 * a rejected token, and the address spinner's hand-offs to the map and address screens.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorriza.handlit.utility.Address;
import com.dorriza.handlit.utility.MyDataHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RequestDetailsActivityTest extends ServerTestCase {

    static {
        // The spinner reports a selection once, at its next layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The form is opened from list positions, not server ids; for example, category 0 with
     * subcategory 1 posts subcategory id 12.
     */
    static RequestDetailsActivity openRequest(int categoryIndex, int subcatIndex) {
        Intent intent = new Intent().putExtra("categoryIndex", categoryIndex).putExtra("subcatIndex", subcatIndex);
        return Robolectric.buildActivity(RequestDetailsActivity.class, intent).setup().get();
    }

    /** Picks a date, a given number of years from now, and the time 09:05 in the screen's pickers. */
    static void pickDateAndTime(RequestDetailsActivity request, int yearsFromNow) {
        request.findViewById(R.id.response_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, so 5 is June: the date set is 7 June, yearsFromNow years
        // away from the current year.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + yearsFromNow, 5, 7);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's callback run before the next view is clicked.
        ShadowLooper.idleMainLooper();
        request.findViewById(R.id.response_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private JsonArray stored(String list) {
        return server.state().getAsJsonArray(list);
    }

    @Test
    public void requestIsPostedAndOkCloses() {
        // Logging in through MainActivity fills the shared categories and addresses before the
        // form opens.
        startLoggedIn();
        RequestDetailsActivity request = openRequest(0, 1);
        pickDateAndTime(request, 1);
        ((EditText) request.findViewById(R.id.message_edit)).setText("The geyser leaks");
        request.findViewById(R.id.send_btn).performClick();
        await(() -> dialogText().startsWith("Request Sent: Your request was sent"));

        JsonObject job = stored("jobs").get(0).getAsJsonObject();
        assertEquals(12, job.get("jobSubcategoryID").getAsInt());
        // Address id 2 is that of the second loaded address.
        assertEquals(2, job.get("jobAddressID").getAsInt());
        // The schedule is written as day, short month, year, "@", then hour:minute; with
        // yearsFromNow 1 that gives 07 Jun of next year @09:05.
        assertEquals("07 Jun " + (Calendar.getInstance().get(Calendar.YEAR) + 1) + "@09:05", job.get("jobScheduleTime").getAsString());
        assertEquals("The geyser leaks", job.get("jobDetailMessage").getAsString());
        pressOk();
        // Pressing OK on the success dialog must close the form.
        assertTrue(request.isFinishing());
    }

    @Test
    public void unsetOrPastDateAndTimeAreRefusedBeforePosting() {
        startLoggedIn();
        RequestDetailsActivity request = openRequest(0, 0);
        // With no date picked, send is refused with a toast and nothing reaches the server.
        request.findViewById(R.id.send_btn).performClick();
        assertEquals("Please enter a valid date and time", ShadowToast.getTextOfLatestToast());

        // A date one year back hits the second check, which requires a future moment.
        pickDateAndTime(request, -1);
        request.findViewById(R.id.send_btn).performClick();
        assertEquals("Please choose a future date and time", ShadowToast.getTextOfLatestToast());
        // Idling runs any posted work, so a request that had slipped through would appear as a
        // stored job.
        ShadowLooper.idleMainLooper();
        assertEquals(0, stored("jobs").size());
    }

    @Test
    public void loggedOutSendOpensTheLoginAndPostsNothing() {
        // Only MainActivity is built, to load the categories, so no token is saved; send must open
        // LoginActivity instead of posting.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> MyDataHolder.getInstance().getCategoryList().size() == 3);
        RequestDetailsActivity request = openRequest(0, 1);
        pickDateAndTime(request, 1);
        request.findViewById(R.id.send_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        assertEquals(0, stored("jobs").size());
        startLoggedIn();
    }

    @Test
    public void noContractorReplyPostsTheMailForThatJob() {
        startLoggedIn();
        RequestDetailsActivity request = openRequest(1, 1);
        pickDateAndTime(request, 1);
        request.findViewById(R.id.send_btn).performClick();
        // Category 1 with subcategory 1 gets no contractor offers, and the form then posts a mail
        // tied to the new job by its job_id.
        await(() -> dialogText().startsWith("Request Sent: No contractor offers"));
        await(() -> stored("mails").size() == 1);
        assertEquals(stored("jobs").get(0).getAsJsonObject().get("job_id"),
                stored("mails").get(0).getAsJsonObject().get("job_id"));
    }

    @Test
    public void refusedRequestShowsTheErrorAndBringsTheButtonBack() {
        startLoggedIn();
        // The token is overwritten after login, so the server refuses the request with its log-in
        // message.
        prefs().edit().putString("authToken", "expired").apply();
        RequestDetailsActivity request = openRequest(0, 0);
        pickDateAndTime(request, 1);
        View send = request.findViewById(R.id.send_btn);
        send.performClick();
        // The send button hides while the request is under way and must come back visible and
        // enabled after the error.
        assertEquals(View.INVISIBLE, send.getVisibility());
        await(() -> dialogText().equals("Error - Request Not Sent: Please log in again"));
        assertEquals(View.VISIBLE, send.getVisibility());
        assertTrue(send.isEnabled());
    }

    @Test
    public void myLocationUpdatesAddressZeroAndAddressesRebuildTheSpinner() {
        startLoggedIn();
        RequestDetailsActivity request = openRequest(0, 0);
        Spinner spinner = (Spinner) request.findViewById(R.id.address_spinner);
        // Selecting entry 0, which the real spinner reports at the next layout pass, must start
        // MapsLocationActivity for a result.
        spinner.setSelection(0);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult maps = shadowOf(request).getNextStartedActivityForResult();
        assertEquals(MapsLocationActivity.class.getName(), maps.intent.getComponent().getClassName());
        // Position 0 in the result makes the form update the first stored address with the
        // returned street and coordinates.
        shadowOf(request).receiveResult(maps.intent, Activity.RESULT_OK, new Intent().putExtra("position", 0)
                .putExtra("addressname", "5 Long Street").putExtra("lat", -33.92).putExtra("lng", 18.42));
        await(() -> dialogText().equals("Address: Address updated"));
        JsonObject address = stored("addresses").get(0).getAsJsonObject();
        assertEquals("5 Long Street", address.get("address_google_street_address").getAsString());
        assertEquals(-33.92, address.get("address_lat").getAsDouble(), 1e-9);

        request.findViewById(R.id.show_location_btn).performClick();
        ShadowActivity.IntentForResult addresses = shadowOf(request).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), addresses.intent.getComponent().getClassName());
        // Adds a third address to the shared list, so that returning from AddressActivity rebuilds
        // the spinner with three entries.
        MyDataHolder.getInstance().getAddressList().add(new Address());
        shadowOf(request).receiveResult(addresses.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(3, spinner.getAdapter().getCount());
        // After the rebuild, the selection must be 1, and the rebuild must not start another map
        // request.
        assertEquals(1, spinner.getSelectedItemPosition());
        ShadowActivity.IntentForResult next = shadowOf(request).peekNextStartedActivityForResult();
        assertTrue(next == null || next.requestCode != RequestDetailsActivity.ACTIVITY_RESULT_MAPS);
    }

    @Test
    public void sendWithNoSavedAddressAsksForOneAndPostsNothing() throws Exception {
        Intent start = shadowOf(logIn()).getNextStartedActivity();
        // Deletes both seeded addresses directly through the address API with the token just
        // stored, so the user has none.
        for (int id = 1; id <= 2; id++) {
            HttpURLConnection delete = (HttpURLConnection) new URL("http://localhost:8089/api/address_api.php").openConnection();
            delete.setDoOutput(true);
            delete.getOutputStream().write(("{\"action\":\"deleteaddress\",\"addressID\":" + id
                    + ",\"token\":\"" + prefs().getString("authToken", "") + "\"}").getBytes("UTF-8"));
            assertEquals(200, delete.getResponseCode());
        }
        // MainActivity starts only after the deletes, so it loads an empty address list.
        Robolectric.buildActivity(MainActivity.class, start).setup();
        await(() -> MyDataHolder.getInstance().getCategoryList().size() == 3);
        RequestDetailsActivity request = openRequest(0, 1);
        pickDateAndTime(request, 1);
        request.findViewById(R.id.send_btn).performClick();
        // With no address to choose, send shows a toast and no job is posted.
        assertEquals("Please choose an address", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertEquals(0, stored("jobs").size());
    }
}
