/*
 * Lets the user enter an address name, latitude and longitude, prefilled from the starting intent,
 * and returns them to the caller as a result. The position extra is carried through unchanged, -1
 * when absent, so the caller can tell a new entry from an edit. MapsLocationActivity extends this
 * screen and reuses showPosition and the position field.
 */
package com.dorriza.handlit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Stand-in for the map picker: Google Maps needs the device's Play services and a key, so the
 * address name, latitude and longitude are typed in. Save returns them with "position", the entry
 * being edited, or -1 for a new address.
 */
public class MapsActivity extends AppCompatActivity {
    EditText addressName;
    EditText latText;
    EditText lngText;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addressName = (EditText) findViewById(R.id.map_address_name);
        latText = (EditText) findViewById(R.id.map_lat);
        lngText = (EditText) findViewById(R.id.map_lng);
        Intent intent = getIntent();
        // Absent extras give position -1, coordinates 0.0 and an empty name field.
        position = intent.getIntExtra("position", -1);
        addressName.setText(intent.getStringExtra("addressname"));
        showPosition(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lng", 0.0));

        Button save = (Button) findViewById(R.id.map_save_btn);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });
    }

    /**
     * Package-visible so MapsLocationActivity can fill in the device location after creation.
     */
    void showPosition(double lat, double lng) {
        latText.setText(String.valueOf(lat));
        lngText.setText(String.valueOf(lng));
    }

    private void saveAddress() {
        Intent data = new Intent();
        try {
            // Both numbers are parsed before any other extra is added. Text such as "-25.75" gives
            // -25.75; empty or non-numeric text shows a toast and keeps the screen open with no
            // result.
            data.putExtra("lat", Double.parseDouble(latText.getText().toString()));
            data.putExtra("lng", Double.parseDouble(lngText.getText().toString()));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Please enter a valid latitude and longitude", Toast.LENGTH_SHORT).show();
            return;
        }
        data.putExtra("position", position);
        data.putExtra("addressname", addressName.getText().toString());
        // RESULT_OK is set only after both parses succeed; leaving with Back returns no data.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }
}
