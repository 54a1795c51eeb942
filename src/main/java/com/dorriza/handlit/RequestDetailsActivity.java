/*
 * Collects the schedule, address and message for a service request in one chosen category and
 * subcategory, then posts it as JSON to the job endpoint. Category and subcategory indices arrive
 * as intent extras. Together with the spinner position, they index into lists held by
 * MyDataHolder, whose address-string list and address list must line up by position. Choosing
 * address entry 0 opens a map picker, whose result edits the shared address list and is pushed to
 * the address endpoint; the address screen's result rebuilds the spinner. Sending checks the date
 * and time, then the stored login token, then the address, in that order, and a successful reply
 * sets finish so that the OK dialog closes the screen.
 */
package com.dorriza.handlit;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.dorriza.handlit.utility.Address;
import com.dorriza.handlit.utility.Category;
import com.dorriza.handlit.utility.MyDataHolder;
import com.dorriza.handlit.utility.SubCategory;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request form activity; its fields hold the widgets, the indices into MyDataHolder, and flags
 * shared by the listeners and the network callbacks.
 */
public class RequestDetailsActivity extends AppCompatActivity{
    TextView requestSubCatHeading;
    ImageView showAddresses;
    /**
     * Index into MyDataHolder's category list, also used as the key into the subcategory map.
     */
    int categoryIndex;
    /**
     * Index into the subcategory list of the chosen category.
     */
    int subcatIndex;
    Spinner addressSpinner;
    EditText directionsText;
    EditText messageText;
    TextView requestDate;
    TextView requestTime;
    Address selectedAddress;
    Button sendRequest;
    /**
     * Job id taken from a reply with code 55; sendNoContractorsEmail reads this field, so it must
     * be set before that call.
     */
    int jobId;
    /**
     * Bundle keys used by onSaveInstanceState.
     */
    String CATEGORYID = "category_id";
    String SUBCATID = "subcategory_id";
    Button setCurLocationBtn;
    /**
     * Request codes that onActivityResult switches on: the map picker and the address screen.
     */
    public static final int ACTIVITY_RESULT_MAPS = 1;
    public static final int ACTIVITY_RESULT_ADDRESSES =2;
    /**
     * Set only when the server accepts a job; showOkDialog reads it so that OK closes the activity
     * after a sent request but not after the address dialogs.
     */
    boolean finish = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // prevent keyboard from showing up
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Missing extras default to 0, which picks the first category and its first subcategory;
        // both indices must be valid for the MyDataHolder lists used below.
        categoryIndex = intent.getIntExtra("categoryIndex", 0);
        subcatIndex = intent.getIntExtra("subcatIndex", 0);
        requestSubCatHeading = (TextView)findViewById(R.id.request_subcat_details);
        // Heading is the uppercased category name, " - ", then the subcategory name, both looked
        // up by index.
        requestSubCatHeading.setText(MyDataHolder.getInstance().getCategoryList().get(categoryIndex).getName().toUpperCase() + " - " + MyDataHolder.getInstance().getSubCategoryHashMap().get(categoryIndex).get(subcatIndex).getName());

        // Load banner image
        final NetworkImageView bannerImg = (NetworkImageView)findViewById(R.id.details_banner_img);
        // URL is the domain_url string resource followed by a fixed banner path; the default
        // drawable is shown until the image loader delivers the image.
        String imageUrl = getString(R.string.domain_url) + "images/banners/" + "banner_" + "2";
        bannerImg.setDefaultImageResId(R.drawable.top_banner_logo);
        bannerImg.setImageUrl(imageUrl, AppController.getInstance().getImageLoader());

        messageText = (EditText)findViewById(R.id.message_edit);
        requestDate = (TextView)findViewById(R.id.response_date);
        requestTime = (TextView)findViewById(R.id.response_time);
        // These placeholder texts also mark that nothing has been picked yet: the send handler
        // compares against "Date" and "Time" exactly, so changing them here means changing that
        // check too.
        requestDate.setText("Date");
        requestTime.setText("Time");
        // Not focusable, so a tap goes straight to the click listener and opens a picker instead
        // of placing a cursor.
        requestDate.setFocusable(false);
        requestTime.setFocusable(false);
        requestDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                InputMethodManager imm = (InputMethodManager) RequestDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides any keyboard left open by the text fields before the dialog appears.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The picker opens on today's date from the device calendar.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePicker = new DatePickerDialog(RequestDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int mYear, int mMonth, int mDay) {
                        // Builds "dd MMM yyyy": the day is zero-padded, and mMonth is zero-based
                        // and indexes the default locale's short month names. For example, mDay 7
                        // and mMonth 2 give "07 Mar " plus the year in an English locale. The send
                        // handler reparses this text, and the job payload sends it as is.
                        String dayString = String.valueOf(mDay);
                        if(mDay < 10) {
                            dayString = "0" + String.valueOf(mDay);
                        }
                        String dateString = dayString + " " + (new DateFormatSymbols().getShortMonths()[mMonth]) + " " + String.valueOf(mYear);
                        requestDate.setText(dateString);
                    }
                }, year, month, day);
                datePicker.show();
            }
        });
        requestTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                InputMethodManager imm = (InputMethodManager) RequestDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                TimePickerDialog timePicker = new TimePickerDialog(RequestDetailsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int mHour, int mMinute) {
                        // Hours and minutes are zero-padded to two digits, so hour 9 and minute 5
                        // give "09:05", matching the HH:mm part that the send handler parses.
                        String h = String.valueOf(mHour);
                        String m = String.valueOf(mMinute);
                        if(mHour < 10) {
                            h = "0" + String.valueOf(mHour);
                        }
                        if(mMinute < 10) {
                            m = "0" + String.valueOf(mMinute);
                        }
                        String timeString = h + ":" + m;
                        requestTime.setText(timeString);
                    }
                }, 1, 3, true);
                timePicker.show();
            }
        });


        // The spinner is set up only when MyDataHolder has address strings; otherwise
        // addressSpinner stays null until the address screen returns, and sending is refused with
        // an address toast.
        if(MyDataHolder.getInstance().getAddressStringList() != null && MyDataHolder.getInstance().getAddressStringList().size() > 0) {

            // Setup the addresses spinner
            ArrayList<String> spinnerArray =  new ArrayList();

            // The strings are copied into a new list, so the adapter does not follow later changes
            // to the holder's list; onActivityResult rebuilds the spinner instead.
            spinnerArray.addAll(MyDataHolder.getInstance().getAddressStringList());
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);//selected item will look like a spinner set from XML
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            addressSpinner = (Spinner)findViewById(R.id.address_spinner);
            addressSpinner.setAdapter(spinnerArrayAdapter);
            // Position 0 acts as the map-picker entry; starting on entry 1 when it exists keeps
            // the screen from opening the map on its own. With a single entry, the spinner sits on
            // 0.
            if(MyDataHolder.getInstance().getAddressStringList().size() > 1) {
                addressSpinner.setSelection(1);
            }
            addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing position 0 starts the map picker; any other position only changes
                    // the selection read at send time.
                    if(i == 0) {
                        showMapsMyLocation();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // The map picker also opens when the selection is cleared.
                    showMapsMyLocation();
                }
            });
        }
        directionsText = (EditText)findViewById(R.id.request_directions);
        messageText = (EditText)findViewById(R.id.message_edit);
        sendRequest = (Button)findViewById(R.id.send_btn);
        sendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both pickers must have been used; a label still reading "Date" or "Time" means
                // no value was chosen.
                if(!requestDate.getText().toString().equals("Date") && !requestTime.getText().toString().equals("Time")) {

                    // Format the scheduled date and time
                    String scheduledDateTime = requestTime.getText().toString() + "-" + requestDate.getText().toString().replace(" ","/");
                    // Joins time and date and replaces spaces with slashes, so "09:05" and "07
                    // Mar" plus the year become "09:05-07/Mar/<year>", which this pattern parses
                    // in the same default locale that produced the month name.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm-dd/MMM/yyyy");
                    Date theDate = null;
                    try {
                        // The parsed moment is compared with now in the device's time zone; a past
                        // moment stops with a toast, while a parse failure returns with no message
                        // at all.
                        theDate = sdf.parse(scheduledDateTime);
                        Date curDate = new Date();
                        if(theDate.before(curDate)) {
                            Toast.makeText(RequestDetailsActivity.this, "Please choose a future date and time", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e){
                        // parse exception
                        return;
                    }
                    // Login is checked only after the date passes; without a stored token the
                    // login screen opens, and the user must press send again afterwards.
                    if(!isLoggedIn()) {
                        showLogin();
                        return;
                    }
                    // Null means the spinner was never set up; a negative position means nothing
                    // is selected.
                    if(addressSpinner == null || addressSpinner.getSelectedItemPosition() < 0) {
                        Toast.makeText(RequestDetailsActivity.this, "Please choose an address", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sendNewJobRequest();

                } else {
                    Toast.makeText(RequestDetailsActivity.this, "Please enter a valid date and time", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The address screen is opened for a result so that its return rebuilds the spinner.
        showAddresses = (ImageView)findViewById(R.id.show_location_btn);
        showAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addIntent = new Intent(RequestDetailsActivity.this, AddressActivity.class);
                startActivityForResult(addIntent, ACTIVITY_RESULT_ADDRESSES);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Stores the category id and subcategory id of the currently selected category in case the activity is destroyed and needs to be recreated
        outState.putInt(CATEGORYID, categoryIndex);
        outState.putInt(SUBCATID, subcatIndex);
        super.onSaveInstanceState(outState); //call the super instance to complete the saved instance state action for the rest
    }

    private void showMapsMyLocation() {
        // Add address using google maps
        Intent mapsIntent = new Intent(this, MapsLocationActivity.class);
        // The result arrives in onActivityResult under ACTIVITY_RESULT_MAPS.
        startActivityForResult(mapsIntent, ACTIVITY_RESULT_MAPS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case ACTIVITY_RESULT_MAPS:
                // A cancelled map picker leaves the address list unchanged.
                if(resultCode == RESULT_OK) { // Result from google maps

                    // Returned address from google maps
                    int position = data.getIntExtra("position", -2);
                    // Does not exist, add the new address
                    if(position == -1) {
                        // Position -1 means a new address; it is appended and so becomes the last
                        // list entry, which updateAddress relies on to find it.
                        Address newAddress = new Address();
                        newAddress.setName(data.getStringExtra("addressname"));
                        newAddress.setLat(data.getDoubleExtra("lat", 0.0));
                        newAddress.setLng(data.getDoubleExtra("lng", 0.0));
                        MyDataHolder.getInstance().getAddressList().add(newAddress);
                    } else {
                        // Update existing address at correct position
                        MyDataHolder.getInstance().getAddressList().get(position).setName(data.getStringExtra("addressname"));
                        // For any other position, the returned value is used directly as an index
                        // into the shared list, and that entry's name, latitude and longitude are
                        // overwritten; missing lat or lng extras become 0.0.
                        MyDataHolder.getInstance().getAddressList().get(position).setLat(data.getDoubleExtra("lat", 0.0));
                        MyDataHolder.getInstance().getAddressList().get(position).setLng(data.getDoubleExtra("lng", 0.0));
                    }
                    // update address on server
                    updateAddress(position);
                }
                break;
            case ACTIVITY_RESULT_ADDRESSES:
                // From addresses activity - load the new address spinner
                ArrayList<String> spinnerArray =  new ArrayList();
                // Rebuilt from the holder whatever the result code, because the address screen may
                // have changed the shared list.
                spinnerArray.addAll(MyDataHolder.getInstance().getAddressStringList());
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);//selected item will look like a spinner set from XML
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Assigning the field here also covers the case where onCreate skipped the spinner
                // because the list was empty, so sending becomes possible afterwards.
                addressSpinner = (Spinner) findViewById(R.id.address_spinner);
                // The new adapter resets the selection to position 0, which would open the map
                // picker, so it starts on position 1 again as in onCreate.
                addressSpinner.setAdapter(spinnerArrayAdapter);
                if(spinnerArray.size() > 1) {
                    addressSpinner.setSelection(1);
                }
                break;
        }
    }

    private void sendNewJobRequest() {
        // The button is hidden and disabled until a response or error arrives, so a second tap
        // cannot post a duplicate job; both callbacks restore it.
        sendRequest.setVisibility(View.INVISIBLE);
        sendRequest.setEnabled(false);
        String url = getApplicationContext().getResources().getString(R.string.domain_url) + "api/job_api.php";
        final ProgressDialog pDialog = new ProgressDialog(RequestDetailsActivity.this);
        pDialog.setMessage("Sending...");
        pDialog.show();
        // The address fields below come from the address-list entry at the spinner's position,
        // relying on the holder's two lists lining up.
        JSONObject jobObject = new JSONObject();

        try {
            jobObject.put("action","insertjob");
            jobObject.put("token",getToken());
            jobObject.put("jobCategoryID",MyDataHolder.getInstance().getCategoryList().get(categoryIndex).getId());
            jobObject.put("jobSubcategoryID",MyDataHolder.getInstance().getSubCategoryHashMap().get(categoryIndex).get(subcatIndex).getId());
            // Sent as the displayed text joined with "@", for example "07 Mar <year>@09:05", not
            // as the parsed Date.
            jobObject.put("jobScheduleTime",requestDate.getText().toString() + "@" + requestTime.getText().toString());
            jobObject.put("jobAddressAdditionalInfo",directionsText.getText().toString());
            jobObject.put("jobAddressPostalCode","123");
            jobObject.put("jobAddressCountry","123");
            jobObject.put("jobAddressLat",MyDataHolder.getInstance().getAddressList().get(addressSpinner.getSelectedItemPosition()).getLat());
            jobObject.put("jobAddressLng",MyDataHolder.getInstance().getAddressList().get(addressSpinner.getSelectedItemPosition()).getLng());
            jobObject.put("jobAddressID",MyDataHolder.getInstance().getAddressList().get(addressSpinner.getSelectedItemPosition()).getId());
            jobObject.put("jobAddressGoogleStreetAddress",MyDataHolder.getInstance().getAddressList().get(addressSpinner.getSelectedItemPosition()).getName());
            jobObject.put("jobDetailMessage",messageText.getText().toString());
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still posted with the fields
            // added before the failure.
            e.printStackTrace();
        }
        // Volley delivers both callbacks on the main thread, so they can update views directly.
        final JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.POST, url,
                jobObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("TAG", jsonObject.toString());
                pDialog.hide();
                sendRequest.setVisibility(View.VISIBLE);
                sendRequest.setEnabled(true);
                try {
                    // Codes 55 and 0 both mean the job was sent; any other code shows the server's
                    // errormsg in a dialog that leaves the screen open. If either field is
                    // missing, the catch below ends the callback with no dialog.
                    int error = jsonObject.getInt("error");
                    String errormsg = jsonObject.getString("errormsg");
                    if(error == 55) {
                        // jobId is stored before sendNoContractorsEmail runs, because that method
                        // reads the field rather than taking a parameter.
                        jobId = jsonObject.getInt("jobID");
                        finish = true;
                        showOkDialog("Request Sent", errormsg);
                        sendNoContractorsEmail();

                    } else if(error == 0) {
                        finish = true;
                        showOkDialog("Request Sent", errormsg);
                    } else {
                        showDialog("Error - Request Not Sent", errormsg);
                    }
                } catch (JSONException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers a network failure or timeout; finish stays false, so the screen remains
                // for another try.
                pDialog.hide();
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                showDialog("Error - Request Not Sent", "Please check your internet connection and try again.");
                sendRequest.setVisibility(View.VISIBLE);
                sendRequest.setEnabled(true);
            }
        });
        postReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //30 seconds timeout. do not retry
        // Replies are not cached; with zero retries, the backoff multiplier above has no effect.
        postReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq, "json_obj_req");
    }


    /**
     * Posts the job id to the email endpoint with action "sendnoc" without waiting on the result;
     * both outcomes are only logged and the screen does not change.
     */
    private void sendNoContractorsEmail() {
        String url = getApplicationContext().getResources().getString(R.string.domain_url) + "api/emails_api.php";

        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("action","sendnoc");
            // jobId must already hold the id from the code-55 reply.
            jsonData.put("jobID",jobId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.POST, url,
                jsonData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("TAG", jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", String.valueOf(error.getMessage()));
            }
        });
        postReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //10 seconds timeout. do not retry
        postReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq, "json_obj_req");
    }


    /**
     * The payload is built from the entry at position, or from the added last entry when position
     * is -1, and the directions field is sent as the additional info.
     */
    private void updateAddress(int position) {
        // Register POST JSON Request
        JSONObject jsonData = new JSONObject();
        // For example, after onActivityResult appends to a two-entry list, the size is 3 and index
        // 2 picks the new entry; this holds only because the append happens just before this call.
        int index = position == -1 ? MyDataHolder.getInstance().getAddressList().size() - 1 : position;
        try {
            // -1 registers a new address; any other position updates the existing one.
            jsonData.put("action",position == -1 ? "registernewaddress" : "updateaddress");
            jsonData.put("token",getToken());
            jsonData.put("addressID",MyDataHolder.getInstance().getAddressList().get(index).getId());
            jsonData.put("addressLat",MyDataHolder.getInstance().getAddressList().get(index).getLat());
            jsonData.put("addressLng",MyDataHolder.getInstance().getAddressList().get(index).getLng());
            jsonData.put("addressGoogleStreetAddress",MyDataHolder.getInstance().getAddressList().get(index).getName());
            jsonData.put("addressAdditionalInfo",directionsText.getText().toString());
            jsonData.put("addressPostalCode","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addressNetworkRequests(jsonData, "api/address_api.php", "updateaddress_req");
    }

    /**
     * Shared POST helper: it shows a progress dialog, sends jsonData to domain_url plus urlPath,
     * and uses tag both in the log lines and as the request-queue tag.
     */
    private void addressNetworkRequests(JSONObject jsonData, String urlPath, final String tag) {
        // Send POST JSON Request
        String url = getApplicationContext().getResources().getString(R.string.domain_url) + urlPath;
        final ProgressDialog pDialog = new ProgressDialog(RequestDetailsActivity.this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        final JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.POST, url,
                jsonData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("TAG", tag + jsonObject.toString());
                pDialog.hide();
                // Starts empty, so a reply without "errormsg" still shows the dialog, with an
                // empty message.
                String errormsg = "";
                try {
                    errormsg = jsonObject.get("errormsg").toString();
                    // A missing "data" array throws into the catch, which shows the same dialog,
                    // so the user sees errormsg either way.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                    }
                    showOkDialog("Address", errormsg);

                } catch (JSONException e) {
                    // No response - ignore
                    showOkDialog("Address", errormsg);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a dialog is shown here; the shared address list keeps the change made in
                // onActivityResult.
                showOkDialog("Network Error", "Please check your internet connection and try again.");
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                Log.d("TAG", "Error: " + error.getLocalizedMessage());
                pDialog.hide();
            }
        });
        postReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //10 seconds timeout. do not retry
        postReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postReq, tag);
    }

    /**
     * OK-only dialog built with the support AlertDialog; its button ends the activity when finish
     * is set, which happens only after a job reply with code 0 or 55.
     */
    private void showOkDialog(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(finish) { // pressed Send Request
                            finish();
                        }
                    }
                });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Informational dialog built with the framework AlertDialog; its OK and dismiss handlers do
     * nothing, so the screen stays open.
     */
    private void showDialog(String title, String message) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        android.app.AlertDialog dialog = alertDialog.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Logged in means a non-empty token; an absent preference returns "" and so counts as logged
     * out.
     */
    private boolean isLoggedIn() {
        return !getToken().isEmpty();
    }

    /**
     * Reads the token under "authToken" from the private "handlit_prefs" file; the login check and
     * the job and address payloads all use it.
     */
    private String getToken() {
        SharedPreferences prefs = getSharedPreferences("handlit_prefs", MODE_PRIVATE);
        return prefs.getString("authToken","");
    }

    private void showLogin() {
        // Started without requesting a result, so nothing resumes the send after login.
        startActivity(new Intent(RequestDetailsActivity.this, LoginActivity.class));
    }
}
