/*
 * Shows one profile, passed in as Gson JSON under the "profile" extra, on three swipeable tabs:
 * details, the profile's favourites and a message thread. onCreate parses that profile first,
 * because the favourites and messages requests both send its id as they start. Each request is a
 * Volley POST to api.php under the domain_url resource. Its response replaces the activity's list
 * and re-sets the pager adapter, so the tab fragments rebuild and read the new list through their
 * host activity. Login state is only the authToken stored in the "handlit_prefs" preferences, and
 * it decides which menu items show and whether another profile can be opened.
 */
package com.dorriza.handlit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.dorriza.handlit.utility.Message;
import com.dorriza.handlit.utility.Profile;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.widget.IconButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the shown profile and its favourites and message lists; the nested fragments
 * read these fields directly rather than getting copies.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Request code handed to the Play services error dialog so its result can be told apart in
     * activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Favourites of the shown profile; a successful response replaces it with a new list object
     * rather than filling the old one.
     */
    private ArrayList<Profile> mFavouriteList;
    /**
     * Message thread with the shown profile; loaded on create, appended to after a send and
     * emptied on logout.
     */
    private ArrayList<Message> mMessageList;
    private static ArrayList<Profile> mResultList;
    /**
     * Read from the "showMessages" extra; when true, each list reload moves the pager to the
     * message tab (index 2).
     */
    private boolean showMessage;

    private Profile profile;
    private Menu mainMenu;

    /**
     * Set by the message tab when it builds its view, so a successful send can clear the text the
     * user typed.
     */
    public EditText newMsgTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Registers the FontAwesome icon module before the menu's IconButton is inflated in
        // onCreateOptionsMenu.
        Iconify.with(new FontAwesomeModule());
        getSupportActionBar().show();
        mMessageList = new ArrayList<>();
        mFavouriteList = new ArrayList<>();
        mResultList = new ArrayList<>();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 4 covers all three pages, so no tab's fragment view is dropped while the user
        // swipes between tabs.
        mViewPager.setOffscreenPageLimit(4);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        Gson gson = new Gson();
        // Must run before getFavourites and getMessages below, since both read profile.getId()
        // while building their requests.
        profile = gson.fromJson(getIntent().getStringExtra("profile"), Profile.class);
        getFavourites();
        getMessages();

        invalidateOptionsMenu();
        // Read after both requests are queued; their responses arrive later on the main thread, so
        // the flag is set by the time either handler checks it.
        showMessage = getIntent().getBooleanExtra("showMessages", false);
        forDemoData();


    }

    /**
     * Maps pager positions to tab fragments: 0 is profile details, 1 favourites, 2 messages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at three tabs; getItem and getPageTitle only handle positions 0 to 2, and
            // other positions get a null title.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Profile";
                case 1:
                    return "Favourites";
                case 2:
                    return "Message";
            }
            return null;
        }
    }

    /**
     * One fragment class for all three tabs; the section number stored in its arguments picks
     * which view onCreateView builds.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Stores the section number in the arguments bundle rather than a field, so the choice
         * survives the fragment being recreated by the FragmentManager.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /** The screen of this fragment, which holds its own profile and lists. */
        private ProfileActivity host() {
            // Only valid while the fragment is attached to a ProfileActivity; before attach
            // getActivity returns null and every call below that uses host() would fail.
            return (ProfileActivity) getActivity();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            // Sections 0 and 1 return their own layouts; any other number, in practice 2, falls
            // through to the message view built from fragment_main.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
                case 0:
                    return createProfileView(inflater, container, savedInstanceState);
                case 1:
                    return createFavouritesView(inflater, container, savedInstanceState);

            }

            ListView messageListView = (ListView) rootView.findViewById(R.id.messageLV);
            // The adapter is given the activity's list as it is right now; after a reload the
            // pager rebuilds this view, so a new adapter picks up the replaced list.
            messageListView.setAdapter(new MyMessageListAdapter(host().mMessageList));
            // Stored on the activity because the send response is handled there and clears this
            // field after a successful send.
            host().newMsgTxt = (EditText) rootView.findViewById(R.id.newMsgTxt);
            rootView.findViewById(R.id.send_msg_btn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Sends whatever text is in the box, including an empty string; validation, if
                    // any, happens on the server.
                    host().sendMessage(host().newMsgTxt.getText().toString());
                }
            });

            return rootView;
        }

        /**
         * Fills the profile tab from the host's parsed profile; the image loads through the
         * app-wide Volley ImageLoader, with temp_img shown until it arrives.
         */
        private View createProfileView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            final Profile profile = host().profile;
            String url = profile.getImgUrl();
            NetworkImageView mNetworkImageView = (NetworkImageView) rootView.findViewById(R.id.banner_img);
            mNetworkImageView.setDefaultImageResId(R.drawable.temp_img);
            mNetworkImageView.setImageUrl(url, AppController.getInstance().getImageLoader());
            TextView profileName = (TextView) rootView.findViewById(R.id.profile_name);
            profileName.setText(profile.getName());
            TextView profileDes = (TextView) rootView.findViewById(R.id.profile_about);
            profileDes.setText(profile.getLongDes());
            TextView profileEmail = (TextView) rootView.findViewById(R.id.profile_email);
            profileEmail.setText(profile.getEmail());
            TextView profilePhone = (TextView) rootView.findViewById(R.id.profile_phone);
            profilePhone.setText(profile.getPhone());
            Button callButton=(Button)rootView.findViewById(R.id.call_btn);
            callButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // ACTION_CALL places the call directly instead of opening the dialer; for
                    // example a phone of 5551234 gives the URI tel:5551234.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + profile.getPhone()));
                    startActivity(intent);
                }
            });
            return rootView;
        }

        /**
         * Lists the favourites and opens the tapped one as a new ProfileActivity through
         * host().showProfile.
         */
        private View createFavouritesView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_job_request, container, false);
            final ArrayList<Profile> mFavouriteList = host().mFavouriteList;
            ListView jobRequestListView = (ListView) rootView.findViewById(R.id.jobRequestLV);
            // The adapter and the click listener share the same local list reference, so row index
            // i always maps to the profile that row shows.
            jobRequestListView.setAdapter(new MyFavouritesListAdapter(mFavouriteList));
            jobRequestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    host().showProfile(mFavouriteList.get(i));
                }
            });
            return rootView;
        }

        /**
         * Row adapter for favourites; each row only shows the profile thumbnail from
         * group_job_request.
         */
        private class MyFavouritesListAdapter extends ArrayAdapter {
            public MyFavouritesListAdapter(ArrayList<Profile> favourites) {
                super(getActivity(), R.layout.group_job_request, favourites);
            }

            /**
             * Reuses convertView when the list recycles a row and inflates a new row only when
             * none is given.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // make sure we have a view to work with
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.group_job_request, parent, false);
                }


                // Reads from the host's current list by position; any exception, such as an index
                // past a replaced list, leaves the row without a new image.
                try {
                    String url = host().mFavouriteList.get(position).getImgUrl();
                    NetworkImageView mNetworkImageView = (NetworkImageView) convertView.findViewById(R.id.job_request_img);
                    mNetworkImageView.setImageUrl(url, AppController.getInstance().getImageLoader());
                } catch (Exception e) {

                }

                return convertView;
            }
        }

        /**
         * Row adapter for the message thread; each item_message row has separate text views for
         * sent and received messages.
         */
        private class MyMessageListAdapter extends ArrayAdapter {
            public MyMessageListAdapter(ArrayList<Message> messages) {
                super(getActivity(), R.layout.item_message, messages);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // make sure we have a view to work with
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_message, parent, false);
                }


                // As in the favourites adapter, the host's list is read by position and any
                // exception leaves the row as it is.
                try {
                    ArrayList<Message> mMessageList = host().mMessageList;
                    TextView sentMsgTxt = (TextView) convertView.findViewById(R.id.sent_msg_txt);
                    TextView receivedMsgTxt = (TextView) convertView.findViewById(R.id.received_msg_txt);
                    // Only one of the two text views gets text, and the other is set to GONE, so a
                    // row shows as either a sent or a received bubble.
                    if (mMessageList.get(position).isSent()) {
                        sentMsgTxt.setText(mMessageList.get(position).getMessageText());
                        receivedMsgTxt.setVisibility(View.GONE);
                    } else {
                        receivedMsgTxt.setText(mMessageList.get(position).getMessageText());
                        sentMsgTxt.setVisibility(View.GONE);
                    }

                } catch (Exception e) {

                }

                return convertView;
            }
        }
    }

    /**
     * Menu widgets found in onCreateOptionsMenu; the new-message response writes to the badge text
     * view and icon button.
     */
    IconButton iconButtonMessages;
    TextView itemMessagesBadgeTextView;
    MenuItem itemMessages;
    RelativeLayout badgeLayout;
    Toolbar toolbar;

    /**
     * Loads the thread for the shown profile; while it runs a progress dialog blocks the screen,
     * and it is hidden on both success and failure.
     */
    private void getMessageListNetworkRequest(JSONObject json, String url, String tag_json_obj) {
        // The given url is relative; "api.php" becomes domain_url followed by api.php, so
        // domain_url is expected to end with a slash.
        url = getApplicationContext().getResources().getString(R.string.domain_url) + url;
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, url,
                json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", tag_json_obj + response.toString());
                // The dialog is hidden before parsing, so a malformed response leaves no spinner
                // showing but also no error message, since the JSONException is ignored.
                pDialog.hide();
                try {
                    ArrayList<Message> messages = new ArrayList<>();
                    String errorMsg = response.get("errormsg").toString();
                    JSONArray messagesArray = response.getJSONArray("messages");
                    for (int i = 0; i < messagesArray.length(); i++) {
                        Message message = new Message();
                        message.setMessageText(messagesArray.getJSONObject(i).get("message_text").toString());
                        message.setTimeSent(messagesArray.getJSONObject(i).get("time_sent").toString());
                        // A message whose sender_id equals the shown profile's id came from that
                        // profile, so it is marked received; every other message is marked as sent
                        // by the user.
                        if (profile.getId().equals(messagesArray.getJSONObject(i).get("sender_id").toString())) {
                            message.setSent(false);
                        } else {
                            message.setSent(true);
                        }
                        messages.add(message);
                    }
                    // The old list is emptied and then the field points at the new list; the pager
                    // reset that follows makes the message tab rebuild from the new one.
                    mMessageList.clear();
                    mMessageList = messages;
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                    // Jumps to the message tab only when the activity was opened with showMessages
                    // set to true.
                    if (showMessage)
                        mViewPager.setCurrentItem(2);


                } catch (JSONException e) {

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
        // 10 second timeout with 0 retries, so a slow POST fails once with the network error
        // dialog instead of being sent again.
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses are not cached, so each request reads the server's current data.
        jsonObjectReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjectReq, tag_json_obj);
    }

    /**
     * Loads the shown profile's favourites from the "data" array and rebuilds the pager with them,
     * in the same way as the message loader.
     */
    private void getProfileListNetworkRequest(JSONObject json, String url, String tag_json_obj) {
        url = getApplicationContext().getResources().getString(R.string.domain_url) + url;
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, url,
                json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", tag_json_obj + response.toString());
                pDialog.hide();
                try {
                    ArrayList<Profile> profiles = new ArrayList<>();
                    String errorMsg = response.get("errormsg").toString();
                    // Every item must carry all seven fields read below; a missing one throws, and
                    // the whole response is dropped with the list left unchanged.
                    JSONArray profilesArray = response.getJSONArray("data");
                    for (int i = 0; i < profilesArray.length(); i++) {

                        Profile profile = new Profile();
                        profile.setId(profilesArray.getJSONObject(i).get("company_id").toString());
                        profile.setName(profilesArray.getJSONObject(i).get("name").toString());
                        profile.setEmail(profilesArray.getJSONObject(i).get("email").toString());
                        profile.setPhone(profilesArray.getJSONObject(i).get("phone").toString());
                        profile.setShortDes(profilesArray.getJSONObject(i).get("short_description").toString());
                        profile.setLongDes(profilesArray.getJSONObject(i).get("long_description").toString());
                        profile.setLastSeen(profilesArray.getJSONObject(i).get("last_login").toString());
                        // The thumbnail URL is derived from the id; for id 42 it is domain_url
                        // followed by images/profiles/42_thumb.
                        profile.setImgUrl(getApplicationContext().getResources().getString(R.string.domain_url) + "images/profiles/" + profile.getId()+"_thumb");
                        profiles.add(profile);
                    }
                    // Same replace-then-reset order as the message list; the favourites tab only
                    // shows the new data after the adapter is set again.
                    mFavouriteList.clear();
                    mFavouriteList = profiles;
                    mViewPager.setAdapter(mSectionsPagerAdapter);
                    if (showMessage)
                        mViewPager.setCurrentItem(2);

                } catch (JSONException e) {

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
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjectReq, tag_json_obj);
    }

    /**
     * Posts a new message and, only when the server answers with error "0", adds it to the local
     * thread without reloading the thread.
     */
    private void sendMessageNetworkRequest(final JSONObject json, String url, String tag_json_obj) {
        url = getApplicationContext().getResources().getString(R.string.domain_url) + url;
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, url,
                json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", tag_json_obj + response.toString());
                pDialog.hide();
                String errorMsg = "";
                try {
                    errorMsg = response.get("errormsg").toString();
                    // The error field is compared as a string, so a numeric 0 and the text "0"
                    // both count as success.
                    if (response.get("error").toString().equals("0")) {
                        Message message = new Message();
                        message.setSent(true);
                        message.setTimeSent("Just Now");
                        // The displayed text comes from the request JSON, not the response, so it
                        // shows exactly what was sent.
                        message.setMessageText(json.get("messageTxt").toString());
                        mMessageList.add(message);
                        mViewPager.setAdapter(mSectionsPagerAdapter);
                        mViewPager.setCurrentItem(2);
                        // The box is cleared only on success, so after a failure the user can
                        // resend the same text.
                        newMsgTxt.setText("");
                    } else {
                        showDialog("Error", "Could not send message");
                    }
                } catch (JSONException e) {
                    // errorMsg stays empty if the errormsg field itself was missing, in which case
                    // the dialog has a title but no message.
                    showDialog("Error", errorMsg);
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
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjectReq, tag_json_obj);

    }

    /**
     * Asks for the thread with the shown profile, sending the stored token; when logged out the
     * token is an empty string.
     */
    private void getMessages() {
        JSONObject send = new JSONObject();
        try {
            send.put("action", "getMessages");
            send.put("authToken", getToken());
            send.put("profileid", profile.getId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        getMessageListNetworkRequest(send, "api.php", "messages_req");
    }

    /**
     * Called from the message tab; the recipient is the shown profile, sent under the key "id"
     * rather than "profileid".
     */
    public void sendMessage(String messageTxt) {
        JSONObject send = new JSONObject();
        try {
            send.put("action", "sendMessage");
            send.put("authToken", getToken());
            send.put("id", profile.getId());
            send.put("messageTxt", messageTxt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageNetworkRequest(send, "api.php", "sendMessage_req");
    }

    /**
     * Requests the shown profile's favourites; unlike the message requests, no auth token is sent.
     */
    private void getFavourites() {
        JSONObject send = new JSONObject();
        try {
            send.put("action", "getProfileFavourites");
            send.put("profileid", profile.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getProfileListNetworkRequest(send, "api.php", "favourites_req");
    }

    /**
     * Opens the given profile in a new ProfileActivity, serialized with Gson under the same
     * "profile" extra that onCreate reads; when logged out it shows a notice and opens login
     * instead.
     */
    private void showProfile(Profile profile) {
        if (!isLoggedIn()) {
            showDialog("Not Logged in", "Please login to view this profile.");
            showLogin();
        } else {
            Intent intent = new Intent(this, ProfileActivity.class);
            Gson gson = new Gson();
            String profileStr = gson.toJson(profile);
            intent.putExtra("profile", profileStr);
            startActivity(intent);
        }
    }

    /**
     * Starts the login screen on top of this one; when the user returns, onResume rebuilds the
     * menu for the new login state.
     */
    private void showLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void showSignup() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }


    /**
     * Rebuilding the menu here also reruns onCreateOptionsMenu, which requests the new-message
     * count again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.invalidateOptionsMenu();
    }


    /**
     * Simple alert with an OK button that only closes it; used for network, send and login
     * notices.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Returns true only when Play services are available; a fixable problem shows Google's
     * resolution dialog, and an unsupported device finishes this activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.d("TAG", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Logged in means a non-empty stored token; logout writes an empty string, so it counts as
     * logged out.
     */
    private boolean isLoggedIn() {
        return !getToken().isEmpty();
    }

    /**
     * Missing preference and logged-out state both give an empty string, never null.
     */
    private String getToken() {
        SharedPreferences pref = getSharedPreferences("handlit_prefs", MODE_PRIVATE);
        return pref.getString("authToken", "");
    }

    /**
     * Builds the menu and finds the badge widgets, so it must run before a new-message response
     * can update the badge.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.mainMenu = menu;
        getMenuInflater().inflate(R.menu.main, this.mainMenu);
        SharedPreferences pref = getSharedPreferences("handlit_prefs", MODE_PRIVATE);
        MenuItem signupItem = menu.findItem(R.id.action_signup);
        MenuItem loginItem = menu.findItem(R.id.action_login);
        MenuItem logoutItem = menu.findItem(R.id.action_logout);
        itemMessages = menu.findItem(R.id.action_messages);
        // The messages item uses a custom action view, so clicks go to the IconButton listener
        // below rather than to onOptionsItemSelected.
        badgeLayout = (RelativeLayout) itemMessages.getActionView();
        itemMessagesBadgeTextView = (TextView) badgeLayout.findViewById(R.id.badge_textView);
        iconButtonMessages = (IconButton) badgeLayout.findViewById(R.id.iconButtonMessages);
        iconButtonMessages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showMessages();
            }
        });
        // Fired on every menu build; the count request runs even when logged out, with an empty
        // token.
        getNewMessageList();
        // Exactly one state is shown: signup and login while logged out, logout while logged in.
        if (isLoggedIn()) {
            signupItem.setVisible(false);
            loginItem.setVisible(false);
            logoutItem.setVisible(true);
        } else {
            signupItem.setVisible(true);
            loginItem.setVisible(true);
            logoutItem.setVisible(false);
        }
        return true;
    }

    /**
     * Empties the thread on screen, then clears the stored name, email, password and token so
     * isLoggedIn turns false before login opens.
     */
    private void logout() {
        mMessageList.clear();
        mViewPager.setAdapter(mSectionsPagerAdapter);
        SharedPreferences pref = getSharedPreferences("handlit_prefs", MODE_PRIVATE);
        pref.edit().putString("name", "").apply();
        pref.edit().putString("email", "").apply();
        pref.edit().putString("pass", "").apply();
        pref.edit().putString("authToken", "").apply();
        showLogin();
    }

    /**
     * Asks the server for unread messages of the logged-in user, only to update the menu badge
     * count.
     */
    private void getNewMessageList() {
        JSONObject send = new JSONObject();
        try {
            send.put("action", "getNewMessageList");
            send.put("authToken", getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        getNewMessageListNetworkRequest(send, "api.php", "messagelist_req");
    }

    /**
     * Runs without a progress dialog or error dialog, so a failed count check is only logged.
     */
    private void getNewMessageListNetworkRequest(JSONObject json, String url, String tag_json_obj) {
        url = getApplicationContext().getResources().getString(R.string.domain_url) + url;

        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, url,
                json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", tag_json_obj + response.toString());
                try {
                    String errorMsg = response.get("errormsg").toString();
                    JSONArray messagesArray = response.getJSONArray("messages");
                    // For example 3 items set the badge text to "3" and make it visible; an empty
                    // array leaves the badge as the layout set it.
                    if (messagesArray.length() > 0) {
                        itemMessagesBadgeTextView.setText(String.valueOf(messagesArray.length()));
                        itemMessagesBadgeTextView.setVisibility(View.VISIBLE);
                        iconButtonMessages.setTextColor(getResources().getColor(R.color.white));

                    }
                } catch (JSONException e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                Log.d("TAG", "Error: " + error.getLocalizedMessage());
            }
        });
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjectReq, tag_json_obj);
    }

    /**
     * Only acts when logged out; while logged in, tapping the messages icon does nothing here.
     */
    private void showMessages() {
        if (!isLoggedIn()) {
            showDialog("Not Logged in", "Please login to view this profile.");
            showLogin();
        }
    }

    /**
     * Handles the menu items other than messages; settings is consumed without any action, and
     * unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_signup) {
            showSignup();
            return true;
        }
        if (id == R.id.action_login) {
            showLogin();
            return true;
        }
        if (id == R.id.action_logout) {
            logout();
            return true;
        }
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void forDemoData() {
        for (int i = 0; i < 15; i++) {

        }
    }
}
