/*
 * Lists the addresses held in the MyDataHolder address list, opens a map screen to add or edit
 * one, and sends each change to the server as a JSON POST. The floating button calls showMap with
 * -1 for a new address, and a row tap calls it with that row's index. onActivityResult writes the
 * returned name, lat and lng into the list and then calls addAddress or updateAddress. Deleting
 * goes from the row's delete icon through showDialog to removeAddress. Each payload builder reads
 * the entry at editAddressPos, so that field must be set before it is called.
 */
package com.dorriza.handlit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorriza.handlit.utility.Address;
import com.dorriza.handlit.utility.MyDataHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity {
    /**
     * Index into the address list that addAddress, updateAddress, removeAddress and the delete
     * confirmation read; it is set in onActivityResult or by a row's delete icon just before one
     * of them runs.
     */
    int editAddressPos;
    ListView addressLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means no existing entry; onActivityResult likewise treats a returned position
                // of -1 as a new address to append.
                showMap(-1);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addressLV = (ListView) findViewById(R.id.my_address_lv);
        // The adapter is built over the holder's list; later edits go through getAddressList and
        // are followed by notifyDataSetChanged so the rows redraw.
        addressLV.setAdapter(new MyAddressListAdapter(MyDataHolder.getInstance().getAddressList()));
        addressLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMap(position);
            }
        });
    }

    /**
     * Entry 0 opens MapsLocationActivity and every other entry opens MapsActivity, with the index,
     * name and coordinates as extras; for example, position 2 sends list.get(2)'s values. A new
     * address (-1) opens MapsActivity with no extras. Request code 1 is the one onActivityResult
     * checks.
     */
    private void showMap(int position) {
        Intent intent;
        if(position != -1) {
            if(position == 0) {
                intent = new Intent(AddressActivity.this, MapsLocationActivity.class);
            } else {
                intent = new Intent(AddressActivity.this, MapsActivity.class);
            }
            intent.putExtra("position", position);
            intent.putExtra("addressname", MyDataHolder.getInstance().getAddressList().get(position).getName());
            intent.putExtra("lat", MyDataHolder.getInstance().getAddressList().get(position).getLat());
            intent.putExtra("lng", MyDataHolder.getInstance().getAddressList().get(position).getLng());

        } else {
            intent = new Intent(AddressActivity.this, MapsActivity.class);
        }
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,
                                 Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                // A returned position of -1 appends a new entry; any other value is used as the
                // index of the entry to edit in place.
                editAddressPos = data.getIntExtra("position",-2);
                if(editAddressPos == -1) {
                    Address addressObj = new Address();
                    addressObj.setName(data.getStringExtra("addressname"));
                    addressObj.setLat(data.getDoubleExtra("lat",0.0));
                    addressObj.setLng(data.getDoubleExtra("lng",0.0));
                    MyDataHolder.getInstance().getAddressList().add(addressObj);
                    // Point editAddressPos at the appended element so addAddress reads it; a list
                    // of 3 grows to 4 and the index becomes 3.
                    editAddressPos = MyDataHolder.getInstance().getAddressList().size() - 1;


                    // The new entry has no server id yet; ids are filled in from the response's
                    // data array in addressNetworkRequests.
                    addAddress();
                } else {
                    MyDataHolder.getInstance().getAddressList().get(editAddressPos).setName(data.getStringExtra("addressname"));
                    MyDataHolder.getInstance().getAddressList().get(editAddressPos).setLat(data.getDoubleExtra("lat",0.0));
                    MyDataHolder.getInstance().getAddressList().get(editAddressPos).setLng(data.getDoubleExtra("lng",0.0));

                    updateAddress();
                }

                ((BaseAdapter) addressLV.getAdapter()).notifyDataSetChanged();
            }
        }

    }

    private String getToken() {
        // The token is stored under "authToken" in "handlit_prefs"; the default "" is returned
        // when it is absent.
        SharedPreferences sharedPref = getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE);
        return sharedPref.getString("authToken", "");
    }

    /**
     * Builds the registernewaddress payload from the entry at editAddressPos, with additional info
     * and postal code sent empty. A JSONException is only printed, and the request is still sent
     * with whatever fields were put before it.
     */
    private void addAddress() {
        JSONObject registeraddress = new JSONObject();

        try {
            registeraddress.put("action", "registernewaddress");
            registeraddress.put("token", getToken());
            registeraddress.put("addressLat", MyDataHolder.getInstance().getAddressList().get(editAddressPos).getLat());
            registeraddress.put("addressLng", MyDataHolder.getInstance().getAddressList().get(editAddressPos).getLng());
            registeraddress.put("addressGoogleStreetAddress", MyDataHolder.getInstance().getAddressList().get(editAddressPos).getName());
            registeraddress.put("addressAdditionalInfo", "");
            registeraddress.put("addressPostalCode", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String tag_json_obj = "registernewaddress_req";
        addressNetworkRequests(registeraddress, "api/address_api.php", tag_json_obj);
    }

    private void updateAddress() {
        JSONObject updateaddress = new JSONObject();

        try {
            updateaddress.put("action", "updateaddress");
            updateaddress.put("token", getToken());
            // The id here is one the server assigned through an earlier response; an entry added
            // locally has one only once that response has arrived.
            updateaddress.put("addressID", MyDataHolder.getInstance().getAddressList().get(editAddressPos).getId());
            updateaddress.put("addressLat", MyDataHolder.getInstance().getAddressList().get(editAddressPos).getLat());
            updateaddress.put("addressLng", MyDataHolder.getInstance().getAddressList().get(editAddressPos).getLng());
            updateaddress.put("addressGoogleStreetAddress", MyDataHolder.getInstance().getAddressList().get(editAddressPos).getName());
            updateaddress.put("addressAdditionalInfo", "");
            updateaddress.put("addressPostalCode", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String tag_json_obj = "updateaddress_req";
        addressNetworkRequests(updateaddress, "api/address_api.php", tag_json_obj);
    }

    /**
     * Reads the id at editAddressPos, so it must run before the entry is removed from the list;
     * the Yes handler in showDialog keeps that order.
     */
    private void removeAddress() {
        JSONObject deleteaddress = new JSONObject();

        try {
            deleteaddress.put("action", "deleteaddress");
            deleteaddress.put("token", getToken());
            deleteaddress.put("addressID", MyDataHolder.getInstance().getAddressList().get(editAddressPos).getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String tag_json_obj = "deleteaddress_req";
        addressNetworkRequests(deleteaddress, "api/address_api.php", tag_json_obj);
    }

    /**
     * The URL is the domain_url string resource followed by apiurl. A progress dialog stays up
     * until the success or error callback hides it. On success, the response's errormsg is shown
     * in a dialog and the address ids are refreshed from its data array.
     */
    private void addressNetworkRequests(JSONObject data, String apiurl, final String tag_json_obj) {
        String url = getApplicationContext().getResources().getString(R.string.domain_url) + apiurl;

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        JsonObjectRequest jsonObjreq = new JsonObjectRequest(Request.Method.POST,
                url,
                data,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", tag_json_obj + response.toString());
                        pDialog.hide();

                        // errormsg stays empty if the response lacks it. Any JSON error is
                        // swallowed, so a missing data array leaves the ids unchanged and the
                        // dialog is still shown.
                        String errormsg = "";

                        try {
                            errormsg = response.get("errormsg").toString();
                            JSONArray jArray = response.getJSONArray("data");

                            // Ids are matched by index: the i-th object of data sets the id of
                            // list entry i, so a data array of 3 objects sets the ids of entries
                            // 0, 1 and 2. The server's order must match the local list's order.
                            for (int i = 0; i < jArray.length(); i++) {
                                MyDataHolder.getInstance().getAddressList().get(i).setId(jArray.getJSONObject(i).getInt("address_id"));
                            }
                        } catch (JSONException e) {
                        }
                        showOkDialog("Address", errormsg);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure shows the same connection message, logs the error three ways
                // and hides the progress dialog.
                showOkDialog("Network Error", "Please check your internet connection and try again.");
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                Log.d("TAG", "Error: " + error.getLocalizedMessage());
                pDialog.hide();
            }
        });
        // 10000 ms timeout and 0 retries, so a timed-out POST is not sent a second time; the
        // backoff multiplier is Volley's default.
        jsonObjreq
                .setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjreq.setShouldCache(false);
        // The tag is passed with the request so the queue can group it under this action's name.
        AppController.getInstance().addToRequestQueue(jsonObjreq, tag_json_obj);
    }

    /**
     * Shows a one-button dialog whose OK handler does nothing beyond the dialog closing.
     */
    private void showOkDialog(String titleMsg, String contentMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(titleMsg);
        builder.setMessage(contentMsg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Confirms a deletion of the entry at editAddressPos; only Yes changes anything.
     */
    public void showDialog(String titleMsg, String contentMsg) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(titleMsg);
        // Setting Dialog Message
        alertDialog.setMessage(contentMsg);
        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeAddress();

                        // The local entry is removed right after the delete request is queued,
                        // without waiting for the server's reply; removeAddress has already read
                        // the id.
                        MyDataHolder.getInstance().getAddressList().remove(editAddressPos);
                        ((BaseAdapter) addressLV.getAdapter()).notifyDataSetChanged();
                    }
                });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Showing Alert Message
        android.app.AlertDialog alert = alertDialog.create();
        alert.show();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves as Back; every menu item reports itself handled by
        // returning true.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }

    /**
     * Binds each address to a row showing its name, with the row and its image opening the map and
     * a delete icon on every entry except the first.
     */
    private class MyAddressListAdapter extends ArrayAdapter<Address> {
        public MyAddressListAdapter(ArrayList<Address> myAddress) {
            super(AddressActivity.this, R.layout.item_address, myAddress);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View itemView;
            if (convertView == null)
                itemView = getLayoutInflater().inflate(R.layout.item_address, parent, false);
            else
                itemView = convertView;
            try {
                ImageView addressimg = (ImageView) itemView.findViewById(R.id.address_img);
                addressimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per bind, and listeners are set again on each bind,
                        // so a recycled row always acts on the entry it currently shows.
                        showMap(position);
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap(position);
                    }
                });

                TextView addressname = (TextView) itemView.findViewById(R.id.address_name);
                addressname.setText(MyDataHolder.getInstance().getAddressList().get(position).getName());
                ImageView deleteAddress = (ImageView) itemView.findViewById(R.id.deleteAddress);
                // Entry 0 cannot be deleted; it is also the one showMap sends to
                // MapsLocationActivity.
                if(position == 0) {
                    deleteAddress.setEnabled(false);
                    deleteAddress.setVisibility(View.GONE);
                } else {
                    // A recycled row may come from entry 0, which hid its button
                    deleteAddress.setEnabled(true);
                    deleteAddress.setVisibility(View.VISIBLE);
                    deleteAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Record the target before showing the dialog, because the Yes handler
                            // removes the entry at editAddressPos.
                            editAddressPos = position;
                            showDialog("Delete Address", "Are you sure you want to delete this address?");
                        }
                    });
                }

            } catch (Exception e){}

            return itemView;
        }
    }
}
