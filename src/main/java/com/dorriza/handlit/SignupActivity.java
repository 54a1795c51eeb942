package com.dorriza.handlit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Registers a new client. On success the user is logged in as by LoginActivity.
 */
public class SignupActivity extends AppCompatActivity {
    EditText name;
    EditText surname;
    EditText email;
    EditText password;
    EditText cell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = (EditText) findViewById(R.id.signup_name);
        surname = (EditText) findViewById(R.id.signup_surname);
        email = (EditText) findViewById(R.id.signup_email);
        password = (EditText) findViewById(R.id.signup_password);
        cell = (EditText) findViewById(R.id.signup_cell);
        Button signup = (Button) findViewById(R.id.signup_btn);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
    }

    private void signup() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "registeruser");
            obj.put("userName", name.getText().toString());
            obj.put("userSurname", surname.getText().toString());
            obj.put("userEmail", email.getText().toString());
            obj.put("userPassword", password.getText().toString());
            obj.put("userCell", cell.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        signupNetworkRequest(obj, "api/login_api.php", "registeruser_req");
    }

    private void signupNetworkRequest(final JSONObject obj, String apiURL, final String tag_json_obj) {

        final String SERVER_URL = getApplicationContext().getResources().getString(R.string.domain_url) + apiURL;
        final ProgressDialog pDialog = new ProgressDialog(SignupActivity.this);
        pDialog.setMessage("Saving...");
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                SERVER_URL, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", tag_json_obj + response.optString("errormsg"));
                        pDialog.hide();
                        String errMsg = "";
                        try {
                            errMsg = response.get("errormsg").toString();
                            if (response.get("error").toString().equals("0")) {
                                LoginActivity.saveUser(getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE),
                                        response, obj);
                                finish();
                            } else {
                                showOkDialog("Sign up", errMsg);
                            }
                        } catch (JSONException e) {
                            showOkDialog("Sign up", errMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showOkDialog("Network Error", "Please check your internet connection and try again.");
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                pDialog.hide();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void showOkDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }
}
