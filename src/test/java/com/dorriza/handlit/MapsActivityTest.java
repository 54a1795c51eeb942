/*
 * Exercises the two map pickers without the API server. MapsActivity, opened to edit a saved
 * address, must return that address's position and name with the coordinates as currently typed.
 * MapsLocationActivity has fine-location permission and a last known GPS fix, and must return
 * position 0 with that fix's coordinates.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the Robolectric runner on its own, so no API server is started for this test.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void pickersReturnThePositionWithTheNameAndCoordinates() {
        Intent edit = new Intent().putExtra("position", 2).putExtra("addressname", "12 Rivonia Road")
                .putExtra("lat", -26.1).putExtra("lng", 28.05);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, edit).setup().get();
        ((EditText) maps.findViewById(R.id.map_lat)).setText("-26.2");
        maps.findViewById(R.id.map_save_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        Intent result = shadowOf(maps).getResultIntent();
        assertEquals(2, result.getIntExtra("position", -9));
        assertEquals("12 Rivonia Road", result.getStringExtra("addressname"));
        assertEquals(-26.2, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(28.05, result.getDoubleExtra("lng", 0), 1e-9);

        // The permission and the last known GPS fix are set on the application's shadows before
        // the activity is built, so they are in place when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.9249);
        here.setLongitude(18.4241);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MapsLocationActivity myLocation = Robolectric.buildActivity(MapsLocationActivity.class).setup().get();
        myLocation.findViewById(R.id.map_save_btn).performClick();
        result = shadowOf(myLocation).getResultIntent();
        // The -9 default shows that the picker set position 0 itself rather than leaving the extra
        // out.
        assertEquals(0, result.getIntExtra("position", -9));
        assertEquals(-33.9249, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(18.4241, result.getDoubleExtra("lng", 0), 1e-9);
    }
}
