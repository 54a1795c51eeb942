/*
 * Fetches the signed-in client's payment history and shows it as a list. onCreate binds the list
 * view and posts a getclientpayments request carrying the stored token; the reply arrives
 * asynchronously. The reply's data array is parsed into PaymentHistory objects that replace the
 * contents of the shared MyDataHolder payment list. An adapter is then built over that same list,
 * and its getView reads each row back from MyDataHolder by position. Parsing failures show the
 * server's errormsg, and network failures show a fixed connection message.
 */
package com.dorriza.handlit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorriza.handlit.utility.MyDataHolder;
import com.dorriza.handlit.utility.PaymentHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryActivity extends AppCompatActivity {

    /**
     * Stays without an adapter, and so empty, until the payment reply has been parsed.
     */
    ListView paymentsLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        paymentsLV = (ListView) findViewById(R.id.paymentsLV);

        // Called after paymentsLV is bound because the reply handler sets the adapter on it.
        getPaymentHistory();

    }

    /**
     * Builds the same action-plus-token envelope the profile screens use, sent to the payment
     * endpoint.
     */
    private void getPaymentHistory() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "getclientpayments");
            obj.put("token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getPaymentHistoryNetworkRequest(obj, "api/payment_api.php", "paymentHistory_req");
    }

    /**
     * Posts the request with a 10000 ms timeout, no retries and no caching, and keeps a
     * "Loading..." progress dialog up until either listener hides it.
     */
    private void getPaymentHistoryNetworkRequest(JSONObject obj, String apiURL, final String tag_json_obj) {

        final String SERVER_URL = getApplicationContext().getResources().getString(R.string.domain_url) + apiURL;
        final ProgressDialog pDialog = new ProgressDialog(PaymentHistoryActivity.this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                SERVER_URL, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", tag_json_obj + response.toString());
                        pDialog.hide();
                        // Starts empty so that a reply lacking errormsg, which throws on the next
                        // lookup, reaches the catch with a blank message.
                        String errMsg = "";
                        try {

                            ArrayList<PaymentHistory> arrayOfPaymentHistories = new ArrayList<PaymentHistory>();
                            errMsg = response.get("errormsg").toString();
                            // getJSONArray requires data to be an array; an object or a missing
                            // key throws and goes to the error dialog.
                            JSONArray batchObj = response.getJSONArray("data");

                            if (tag_json_obj == "paymentHistory_req") {
                                // Clearing first means each reply replaces the previous list
                                // instead of appending to it. If one record is missing a key, the
                                // list keeps only the records parsed before it and no new adapter
                                // is set.
                                MyDataHolder.getInstance().getPaymentHistoryList().clear();
                                for (int i = 0; i < batchObj.length(); i++) {
                                    PaymentHistory paymentHistory = new PaymentHistory();
                                    // Each record's string fields are copied with
                                    // get(...).toString(), so a missing key throws JSONException
                                    // while a JSON null is kept as its text form.
                                    paymentHistory.setContractorName(batchObj.getJSONObject(i).get("contractorName").toString());
                                    paymentHistory.setPaymentAmount(batchObj.getJSONObject(i).get("paymentAmount").toString());
                                    paymentHistory.setPaymentTransactionID(batchObj.getJSONObject(i).get("paymentTransactionID").toString());
                                    paymentHistory.setPaymentPayRequestID(batchObj.getJSONObject(i).get("paymentPayRequestID").toString());
                                    paymentHistory.setPaymentDate(batchObj.getJSONObject(i).get("paymentDate").toString());
                                    paymentHistory.setJobCompletedDate(batchObj.getJSONObject(i).get("jobCompletedDate").toString());
                                    paymentHistory.setJob_address_google_street_address(batchObj.getJSONObject(i).get("job_address_google_street_address").toString());
                                    paymentHistory.setJobTime(batchObj.getJSONObject(i).get("jobTime").toString());
                                    paymentHistory.setCategoryName(batchObj.getJSONObject(i).get("CategoryName").toString());
                                    paymentHistory.setSubcategoryName(batchObj.getJSONObject(i).get("SubcategoryName").toString());
                                    paymentHistory.setContractorSurname(batchObj.getJSONObject(i).get("ContractorSurname").toString());
                                    // The ID fields are parsed from their text: a JSON 57 becomes
                                    // "57" and then 57. Text that is not an integer raises
                                    // NumberFormatException, which the JSONException handler below
                                    // does not cover.
                                    paymentHistory.setPaymentID(Integer.valueOf(batchObj.getJSONObject(i).get("paymentID").toString()));
                                    paymentHistory.setPaymentContractorID(Integer.valueOf(batchObj.getJSONObject(i).get("paymentContractorID").toString()));
                                    paymentHistory.setPaymentUserID(Integer.valueOf(batchObj.getJSONObject(i).get("paymentUserID").toString()));
                                    paymentHistory.setPaymentJobID(Integer.valueOf(batchObj.getJSONObject(i).get("paymentJobID").toString()));
                                    paymentHistory.setJobCategoryID(Integer.valueOf(batchObj.getJSONObject(i).get("jobCategoryID").toString()));
                                    paymentHistory.setJobSubcategoryID(Integer.valueOf(batchObj.getJSONObject(i).get("jobSubcategoryID").toString()));
                                    paymentHistory.setJobUserID(Integer.valueOf(batchObj.getJSONObject(i).get("jobUserID").toString()));

                                    MyDataHolder.getInstance().getPaymentHistoryList().add(paymentHistory);
                                }

                                // ArrayAdapter keeps the list it is given, so the row count and
                                // getView read the same shared list instance.
                                MyPaymentListAdapter adapter = new MyPaymentListAdapter(MyDataHolder.getInstance().getPaymentHistoryList());
                                paymentsLV.setAdapter(adapter);
                            }

                        } catch (JSONException e) {
                            // Shows the errMsg captured before the failing lookup, or a blank
                            // message if errormsg itself was missing.
                            showDialog("Error", errMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showDialog("Network Error", "Please check your internet connection and try again.");
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                Log.d("TAG", "Error: " + error.getLocalizedMessage());
                pDialog.hide();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("authToken", "");
    }


    /**
     * Adapter over the shared payment list; each row is bound field by field from MyDataHolder
     * using the row position.
     */
    private class MyPaymentListAdapter extends ArrayAdapter {


        public MyPaymentListAdapter(ArrayList<PaymentHistory> history) {
            super(PaymentHistoryActivity.this, R.layout.item_payment_history, history);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is offered. Every field below is overwritten, so a
            // reused row shows no leftover text from another payment.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_payment_history, parent, false);
            }

            // Any exception while binding is swallowed, and the row is returned with whatever
            // fields were set before it.
            try {

                //category_name
                TextView category_name = (TextView) convertView.findViewById(R.id.category_name);
                // Joins category and subcategory with " - ", giving "A - B" for category A and
                // subcategory B.
                category_name.setText(MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getCategoryName() + " - " + MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getSubcategoryName());

                //contractorName
                TextView contractorName = (TextView) convertView.findViewById(R.id.contractorName);
                contractorName.setText(MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getContractorName() + " " + MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getContractorSurname());

                //paymentID
                TextView paymentID = (TextView) convertView.findViewById(R.id.paymentID);
                // Prefixes the numeric ID with "#", so paymentID 57 displays as "#57".
                paymentID.setText("#" + MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getPaymentID());

                //paymentAmount
                TextView paymentAmount = (TextView) convertView.findViewById(R.id.paymentAmount);
                // The amount is shown as the text the server sent, after the "R " prefix, so "350"
                // displays as "R 350".
                paymentAmount.setText("R " + MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getPaymentAmount());

                //paymentTransactionID
                TextView paymentTransactionID = (TextView) convertView.findViewById(R.id.paymentTransactionID);
                // The transaction ID is also stored as text and gets the same "#" prefix as the
                // payment ID.
                paymentTransactionID.setText("#" + MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getPaymentTransactionID());

                //paymentDate
                TextView paymentDate = (TextView) convertView.findViewById(R.id.paymentDate);
                paymentDate.setText(MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getPaymentDate());

                //jobCompletedDate
                TextView jobCompletedDate = (TextView) convertView.findViewById(R.id.jobCompletedDate);
                jobCompletedDate.setText(MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getJobCompletedDate());

                //jobAddress
                TextView jobAddress = (TextView) convertView.findViewById(R.id.jobAddress);
                jobAddress.setText(MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getJob_address_google_street_address());

                //jobTime
                TextView jobTime = (TextView) convertView.findViewById(R.id.jobTime);
                jobTime.setText(MyDataHolder.getInstance().getPaymentHistoryList().get(pos).getJobTime());


            } catch (Exception ex) {
            }
            return convertView;
        }
    }

    /**
     * Modal message with an OK button that only dismisses it; used for both parse and network
     * errors.
     */
    private void showDialog(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(PaymentHistoryActivity.this);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });
        AlertDialog dialog = alert.create();
        dialog.show();
    }
}
