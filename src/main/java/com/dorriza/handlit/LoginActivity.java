/*
 * Collects an email and password and posts them as a login action. On success it stores the
 * session in shared preferences and returns to MainActivity. The network call is static and
 * shared: SignupActivity posts its own fields through it, and MainActivity borrows showOkDialog.
 * Each call shows a progress dialog and sends one POST with no retries. The dialog is hidden in
 * whichever callback runs, before the result is reported.
 */
package com.dorriza.handlit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with email and password. On success the user's name, email, password and token are
 * saved in handlit_prefs and the app returns to MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    EditText email;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        email = (EditText) findViewById(R.id.login_email);
        password = (EditText) findViewById(R.id.login_password);
        Button login = (Button) findViewById(R.id.login_btn);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * The body always carries action, userEmail and userPassword; the response handler later reads
     * userEmail and userPassword back from this same object to store them.
     */
    private void login() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "login");
            obj.put("userEmail", email.getText().toString());
            obj.put("userPassword", password.getText().toString());
        } catch (JSONException e) {
            // A failed put is only printed; the request is still sent with whatever keys were
            // added.
            e.printStackTrace();
        }
        userNetworkRequest(this, obj, "Log in", "login_req");
    }

    /**
     * Posts a log in or a sign up to the login API. On success the user's name, the posted email
     * and password, and the token are saved in handlit_prefs and the app returns to MainActivity,
     * which loads the user's addresses; else the server's errormsg is shown under the title.
     */
    static void userNetworkRequest(final AppCompatActivity activity, final JSONObject obj, final String title, final String tag_json_obj) {

        // The API path is appended directly to the domain string resource, with no separator
        // added.
        final String SERVER_URL = activity.getApplicationContext().getResources().getString(R.string.domain_url) + "api/login_api.php";
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Loading...");
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                SERVER_URL, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString yields an empty string when errormsg is absent, so this log
                        // line does not throw.
                        Log.d("TAG", tag_json_obj + response.optString("errormsg"));
                        pDialog.hide();
                        // Stays empty until errormsg is read, so a reply without errormsg still
                        // shows a dialog, just with no message.
                        String errMsg = "";
                        try {
                            errMsg = response.get("errormsg").toString();
                            // error is compared through toString, so a numeric 0 and the string
                            // "0" both count as success; any other value shows errormsg.
                            if (response.get("error").toString().equals("0")) {
                                SharedPreferences pref = activity.getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE);
                                // Each key is written by its own apply. A JSONException on data or
                                // token leaves the keys already written in place and shows the
                                // dialog instead of navigating.
                                pref.edit().putString("name", response.getJSONObject("data").get("user_name").toString()).apply();
                                pref.edit().putString("email", obj.get("userEmail").toString()).apply();
                                pref.edit().putString("pass", obj.get("userPassword").toString()).apply();
                                pref.edit().putString("authToken", response.get("token").toString()).apply();
                                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity back
                                // to the top and closes the screens above it. That instance is
                                // reused rather than a new one created.
                                activity.startActivity(new Intent(activity, MainActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                // Finishing the caller as well keeps the login or sign-up screen
                                // off the back stack.
                                activity.finish();
                            } else {
                                showOkDialog(activity, title, errMsg);
                            }
                        } catch (JSONException e) {
                            showOkDialog(activity, title, errMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley failure, a timeout included, gets the same connection message; the
                // details go only to the log.
                showOkDialog(activity, "Network Error", "Please check your internet connection and try again.");
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                pDialog.hide();
            }
        });
        // 10-second timeout with zero retries, so a login or sign-up POST is sent at most once,
        // and the response is never served from cache.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    static void showOkDialog(AppCompatActivity activity, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        // The empty listener is enough: the positive button closes the dialog on its own.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as Back; every other item is also reported as handled by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }
}
