/*
 * Drives AddressActivity under Robolectric against the server from ServerTestCase. Adds, edits and
 * deletes are checked both in the screen's list and in the server's stored addresses. Each test
 * logs in first, then plays the picker's part by answering the started activity with a result
 * intent. It then waits on the dialog text that reports the server's answer.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorriza.handlit.utility.MyDataHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddressActivityTest extends ServerTestCase {

    @Test
    public void addedAddressIsRegisteredListedAndEditedUnderItsNewId() {
        startLoggedIn();
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
        addresses.findViewById(R.id.fab).performClick();
        Intent picker = shadowOf(addresses).getNextStartedActivityForResult().intent;
        assertEquals(MapsActivity.class.getName(), picker.getComponent().getClassName());

        // position -1 marks a new address, as MapsActivity returns it when no entry was being
        // edited.
        Intent result = new Intent().putExtra("position", -1).putExtra("addressname", "3 Oak Lane")
                .putExtra("lat", -25.75).putExtra("lng", 28.19);
        shadowOf(addresses).receiveResult(picker, Activity.RESULT_OK, result);
        await(() -> dialogText().startsWith("Address: Address added"));

        ListView list = (ListView) addresses.findViewById(R.id.my_address_lv);
        // The new entry makes three rows, and the server stores it at index 2 with the typed name
        // and coordinates.
        assertEquals(3, list.getAdapter().getCount());
        JsonObject stored = server.state().getAsJsonArray("addresses").get(2).getAsJsonObject();
        assertEquals("3 Oak Lane", stored.get("address_google_street_address").getAsString());
        assertEquals(-25.75, stored.get("address_lat").getAsDouble(), 1e-9);

        // Clicking the new row must open the picker again; the result copies the picker's extras
        // and changes only the name.
        list.getAdapter().getView(2, null, list).performClick();
        picker = shadowOf(addresses).getNextStartedActivityForResult().intent;
        shadowOf(addresses).receiveResult(picker, Activity.RESULT_OK, new Intent(picker).putExtra("addressname", "5 Oak Lane"));
        await(() -> dialogText().equals("Address: Address updated"));
        stored = server.state().getAsJsonArray("addresses").get(2).getAsJsonObject();
        assertEquals("5 Oak Lane", stored.get("address_google_street_address").getAsString());
    }

    @Test
    public void onlyLaterEntriesDeleteAndTheDeleteSendsThatEntrysId() {
        startLoggedIn();
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ListView list = (ListView) addresses.findViewById(R.id.my_address_lv);
        View first = list.getAdapter().getView(0, null, list);
        // The first row shows no delete button.
        assertEquals(View.GONE, first.findViewById(R.id.deleteAddress).getVisibility());

        // Passing the first row in as the recycled view checks that getView turns the delete
        // button back on for a later row.
        View recycled = list.getAdapter().getView(1, first, list).findViewById(R.id.deleteAddress);
        assertEquals(View.VISIBLE, recycled.getVisibility());
        recycled.performClick();
        assertEquals("Delete Address: Are you sure you want to delete this address?", dialogText());
        pressOk();
        // The entry leaves the local list at once, before the server confirms; afterwards the
        // server keeps only the address with id 1.
        assertEquals(1, MyDataHolder.getInstance().getAddressList().size());
        await(() -> dialogText().equals("Address: Address deleted"));
        JsonArray stored = server.state().getAsJsonArray("addresses");
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getAsJsonObject().get("address_id").getAsInt());
    }

    @Test
    public void editOfTheFirstEntryGoesThroughMyLocationAndIsUpdated() {
        startLoggedIn();
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ListView list = (ListView) addresses.findViewById(R.id.my_address_lv);
        list.getAdapter().getView(0, null, list).performClick();
        Intent picker = shadowOf(addresses).getNextStartedActivityForResult().intent;
        // Row 0 opens the location picker, prefilled with the name My location.
        assertEquals(MapsLocationActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("My location", picker.getStringExtra("addressname"));

        // new Intent(picker) copies the picker's extras, position included, so only the name
        // changes.
        shadowOf(addresses).receiveResult(picker, Activity.RESULT_OK, new Intent(picker).putExtra("addressname", "Home"));
        await(() -> dialogText().equals("Address: Address updated"));
        assertEquals("Home", server.state().getAsJsonArray("addresses").get(0).getAsJsonObject()
                .get("address_google_street_address").getAsString());
    }
}
