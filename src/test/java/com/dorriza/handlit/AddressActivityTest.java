package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorriza.handlit.utility.MyDataHolder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddressActivityTest extends ServerTestCase {

    @Test
    public void addedAddressIsRegisteredAndListed() {
        logIn();
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
        addresses.findViewById(R.id.fab).performClick();
        Intent picker = shadowOf(addresses).getNextStartedActivityForResult().intent;
        assertEquals(MapsActivity.class.getName(), picker.getComponent().getClassName());

        Intent result = new Intent().putExtra("position", -1).putExtra("addressname", "3 Oak Lane")
                .putExtra("lat", -25.75).putExtra("lng", 28.19);
        shadowOf(addresses).receiveResult(picker, Activity.RESULT_OK, result);
        await(() -> dialogText().startsWith("Address: Address added"));

        assertEquals(1, ((ListView) addresses.findViewById(R.id.my_address_lv)).getAdapter().getCount());
        JsonObject stored = server.state().getAsJsonArray("addresses").get(2).getAsJsonObject();
        assertEquals("3 Oak Lane", stored.get("address_google_street_address").getAsString());
        assertEquals(-25.75, stored.get("address_lat").getAsDouble(), 1e-9);
    }
}
