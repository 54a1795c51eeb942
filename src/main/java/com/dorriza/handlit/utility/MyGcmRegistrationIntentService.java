/*
 * Registers this device for push messages on a background worker thread. It fetches the
 * instance-ID token, queues a Volley POST that sends the token with the user's stored auth token
 * to the server's push API, subscribes the token to each topic in TOPICS, and saves it in the
 * default shared preferences. The SENT_TOKEN_TO_SERVER flag in "handlit_prefs" is set true before
 * the request goes out and is reset to false on a Volley error or an IOException. A reply whose
 * "error" value is "0" stores the current time in seconds as "gcm_last_set".
 */
package com.dorriza.handlit.utility;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorriza.handlit.AppController;
import com.dorriza.handlit.R;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmRegistrationIntentService extends IntentService {

    private static final String TAG = "TAG";
    /**
     * Each name is subscribed as "/topics/" plus the name.
     */
    private static final String[] TOPICS = {"global"};
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String GCM_TOKEN = "gcmToken";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";


    public MyGcmRegistrationIntentService() {
        // The string passed to super names the worker thread that runs onHandleIntent.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Starts empty so the final check skips saving when getToken throws before assigning a
        // value.
        String token = "";

        // In the (unlikely) event that multiple refresh operations occur simultaneously,
        // ensure that they are processed sequentially.
        synchronized (TAG) {
            InstanceID instanceID = InstanceID.getInstance(this);

            try {
                // getToken blocks; an IOException jumps straight to the catch and skips both the
                // send and the subscribe.
                token = instanceID.getToken(GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.d(TAG, "InstanceID Token received in RegIntentService");
                // The send only queues the request, so subscribing runs without waiting for the
                // reply; if subscribing throws, the catch clears the flag even though the request
                // is already queued, and the token is still saved below.
                sendTokenToServer(token);
                subscribeTopics(token);

            } catch (IOException e) {
                e.printStackTrace();
                getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE).edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
            }
        }
        // Store the token in shared preferences for easy access throughout the app; a failed fetch
        // keeps the stored one
        if (!token.isEmpty()) {
            // Saved in the default shared preferences, not in "handlit_prefs" where the sent flag
            // and the auth token live.
            sharedPreferences.edit().putString(GCM_TOKEN, token).apply();
        }


    }

    /**
     * Returns the user's "authToken" from "handlit_prefs", or an empty string if there is none;
     * this is a different value from the GCM token.
     */
    private String getToken() {

        SharedPreferences sharedPref = getSharedPreferences("handlit_prefs",Context.MODE_PRIVATE);
        return sharedPref.getString("authToken","");

    }

    private void sendTokenToServer(final String gcmToken) {

        // SENT_TOKEN_TO_SERVER is set true right after this, before the request is even queued;
        // only the error listener sets it back to false.
        SharedPreferences sharedPref = getSharedPreferences("handlit_prefs",Context.MODE_PRIVATE);

        // SEND THE TOKEN TO SERVER

        sharedPref.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
        // The path is appended with no separator, so the domain_url resource has to end with a
        // slash.
        String url = this.getApplicationContext().getResources().getString(R.string.domain_url) + "api/push_notifications_api.php";



        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "insertgcmtoken");
            obj.put("token", getToken());
            obj.put("gcmToken", gcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Counts as success only when the "error" value converts to the string
                            // "0"; a missing key throws a JSONException that is swallowed, and the
                            // response is still logged.
                            if (response.get("error").toString().equals("0")) {
                                //get current utc time in sec
                                long seconds = System.currentTimeMillis() / 1000;
                                SharedPreferences sharedPref = getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE);
                                sharedPref.edit().putLong("gcm_last_set", seconds).apply();

                            }

                        } catch (JSONException e) {
                        }
                        Log.d(TAG, response.toString());
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE).edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        Log.d(TAG, "Error: " + error.toString());
                        Log.d(TAG, "Error: " + error.getLocalizedMessage());
                    }
                });

        // A 10,000 ms timeout with zero retries gives exactly one attempt, so the backoff
        // multiplier has no effect.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, every registration reaches the server instead of being answered from
        // the Volley cache.
        jsObjRequest.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest, "json_obj_gcm_token");


    }



    private void subscribeTopics(String token) throws IOException {
        // A subscribe failure throws out of this loop into onHandleIntent's catch, so any later
        // topics are not subscribed.
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }





}
