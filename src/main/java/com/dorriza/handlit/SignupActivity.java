/*
 * Collects name, surname, email, password and cell number and posts them as a registeruser action
 * through LoginActivity's shared request. Success stores the session and returns to MainActivity
 * exactly as a login does.
 */
package com.dorriza.handlit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

    /**
     * The keys userEmail and userPassword must keep these names, because the shared response
     * handler reads them back from this object to save the credentials. The stored display name
     * comes from the server's reply, not from the name typed here.
     */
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
        // The title labels any error dialog, and the tag marks the request in the shared queue.
        LoginActivity.userNetworkRequest(this, obj, "Sign up", "registeruser_req");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as Back; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }
}
