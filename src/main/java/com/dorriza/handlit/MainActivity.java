/*
 * Loads the category list once, when created. On every resume while a token is stored, it also
 * reloads the user's addresses and starts the push registration service. Both loads go through
 * mainNetworkRequest, which posts to a given API path and picks the parser by request tag. The
 * parsed categories, subcategories and addresses are stored in MyDataHolder for later screens. The
 * options menu is rebuilt from the stored token: profile, addresses, payment history and logout
 * when logged in, login and sign-up otherwise.
 */
package com.dorriza.handlit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorriza.handlit.utility.Address;
import com.dorriza.handlit.utility.Category;
import com.dorriza.handlit.utility.MyDataHolder;
import com.dorriza.handlit.utility.MyGcmRegistrationIntentService;
import com.dorriza.handlit.utility.SubCategory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: lists the categories from the server. When logged in it also loads the user's
 * addresses and starts the push registration.
 */
public class MainActivity extends AppCompatActivity {

    ListView categoryLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        categoryLV = (ListView) findViewById(R.id.categoryLV);
        categoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                showSubCategories(position);
            }
        });
        // Categories are fetched only here, not in onResume, so coming back to this screen keeps
        // the list already shown.
        getCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu so that a login finished in LoginActivity changes the visible items.
        invalidateOptionsMenu();
        if (isLoggedIn()) {
            // Runs on every resume, so MyDataHolder's address list is replaced each time this
            // screen comes back to the front.
            getAddresses();
            startService(new Intent(this, MyGcmRegistrationIntentService.class));
        }
    }

    private void showSubCategories(int position) {
        Intent intent = new Intent(this, SubCatActivity.class);
        // position indexes MyDataHolder's category list. setCategories fills that list in the same
        // order as the adapter, so the row tapped and the id sent match.
        intent.putExtra("id", MyDataHolder.getInstance().getCategoryList().get(position).getId());
        // The index is sent as well as the id, since the subcategory map is keyed by list index,
        // not by category id.
        intent.putExtra("categoryIndex", position);
        startActivity(intent);
    }

    private void getCategories() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "getcategories");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mainNetworkRequest(obj, "api/category_api.php", "categories_req");
    }

    private void getAddresses() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "getaddresses");
            // Only reached after isLoggedIn found a token, so the token sent here is non-empty.
            obj.put("token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mainNetworkRequest(obj, "api/address_api.php", "addresses_req");
    }

    /**
     * Sends obj to the domain plus apiURL and routes the data array by tag: categories_req goes to
     * setCategories, every other tag to setAddresses. Any JSONException shows an Error dialog with
     * errMsg. That covers a missing errormsg or data key and a failure in either parser; errMsg is
     * empty if errormsg was missing.
     */
    private void mainNetworkRequest(JSONObject obj, String apiURL, final String tag_json_obj) {

        final String SERVER_URL = getApplicationContext().getResources().getString(R.string.domain_url) + apiURL;
        final ProgressDialog pDialog = new ProgressDialog(MainActivity.this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                SERVER_URL, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", tag_json_obj + response.toString());
                        pDialog.hide();
                        String errMsg = "";
                        try {
                            errMsg = response.get("errormsg").toString();
                            JSONArray batchObj = response.getJSONArray("data");
                            if (tag_json_obj.equals("categories_req")) {
                                setCategories(batchObj);
                            } else {
                                setAddresses(batchObj);
                            }
                        } catch (JSONException e) {
                            LoginActivity.showOkDialog(MainActivity.this, "Error", errMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginActivity.showOkDialog(MainActivity.this, "Network Error", "Please check your internet connection and try again.");
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                pDialog.hide();
            }
        });
        // Same policy as the login call: 10-second timeout, no retries, no caching.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Example: [{category_id 4, subs 10 and 11}, {category_id 9, sub 12}] gives categories [4, 9].
     * The flat subcategory list is [10, 11, 12], with parentId 4, 4, 9, and the map is {0: [10,
     * 11], 1: [12]}. A parse failure throws before anything is stored, so MyDataHolder keeps its
     * previous lists.
     */
    private void setCategories(JSONArray batchObj) throws JSONException {
        ArrayList<Category> categories = new ArrayList<Category>();
        ArrayList<SubCategory> subCategories = new ArrayList<SubCategory>();
        HashMap<Integer, ArrayList<SubCategory>> subCategoryHashMap = new HashMap<Integer, ArrayList<SubCategory>>();
        for (int i = 0; i < batchObj.length(); i++) {
            JSONObject categoryObj = batchObj.getJSONObject(i);
            int categoryId = categoryObj.getInt("category_id");
            categories.add(new Category(categoryId, categoryObj.get("category_name").toString()));
            ArrayList<SubCategory> categorySubs = new ArrayList<SubCategory>();
            JSONArray subArray = categoryObj.getJSONArray("subcategories");
            for (int j = 0; j < subArray.length(); j++) {
                categorySubs.add(new SubCategory(subArray.getJSONObject(j).getInt("subcategory_id"),
                        subArray.getJSONObject(j).get("subcategory_name").toString(), categoryId));
            }
            // The flat list and the map hold the same SubCategory objects.
            subCategories.addAll(categorySubs);
            // Keyed by the category's index in the list, as RequestDetailsActivity reads it
            subCategoryHashMap.put(i, categorySubs);
        }
        MyDataHolder.getInstance().setCategoryList(categories);
        MyDataHolder.getInstance().setSubCategoryList(subCategories);
        MyDataHolder.getInstance().setSubCategoryHashMap(subCategoryHashMap);
        // getView reads names from MyDataHolder's list rather than from the adapter's items, so
        // the two must hold the same categories in the same order.
        categoryLV.setAdapter(new MyCategoryListAdapter(categories));
    }

    private void setAddresses(JSONArray batchObj) throws JSONException {
        // Filled in place: AddressActivity's list shows this same list
        ArrayList<Address> addressList = MyDataHolder.getInstance().getAddressList();
        // Cleared before parsing, so a failure partway leaves only the entries parsed so far.
        addressList.clear();
        for (int i = 0; i < batchObj.length(); i++) {
            Address address = new Address();
            address.setId(batchObj.getJSONObject(i).getInt("address_id"));
            address.setLat(batchObj.getJSONObject(i).getDouble("address_lat"));
            address.setLng(batchObj.getJSONObject(i).getDouble("address_lng"));
            // The server's street address text becomes the address name.
            address.setName(batchObj.getJSONObject(i).get("address_google_street_address").toString());
            addressList.add(address);
        }
    }

    private boolean isLoggedIn() {
        // A missing key and an empty token both read as "", so either counts as logged out.
        return !getToken().isEmpty();
    }

    private String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("authToken", "");
    }

    /**
     * Blanks the four keys instead of removing them; isLoggedIn treats a blank token the same as
     * no token.
     */
    private void logout() {
        SharedPreferences pref = getSharedPreferences("handlit_prefs", MODE_PRIVATE);
        pref.edit().putString("name", "").apply();
        pref.edit().putString("email", "").apply();
        pref.edit().putString("pass", "").apply();
        pref.edit().putString("authToken", "").apply();
        // The menu is rebuilt at once so the logged-out items appear.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        boolean loggedIn = isLoggedIn();
        // Visibility is recomputed from the token each time the menu is created, which
        // invalidateOptionsMenu triggers.
        menu.findItem(R.id.action_my_profile).setVisible(loggedIn);
        menu.findItem(R.id.action_addresses).setVisible(loggedIn);
        menu.findItem(R.id.action_payment_history).setVisible(loggedIn);
        menu.findItem(R.id.action_logout).setVisible(loggedIn);
        menu.findItem(R.id.action_login).setVisible(!loggedIn);
        menu.findItem(R.id.action_signup).setVisible(!loggedIn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_my_profile) {
            startActivity(new Intent(this, MyProfileActivity.class));
        } else if (id == R.id.action_addresses) {
            startActivity(new Intent(this, AddressActivity.class));
        } else if (id == R.id.action_payment_history) {
            startActivity(new Intent(this, PaymentHistoryActivity.class));
        } else if (id == R.id.action_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.action_signup) {
            startActivity(new Intent(this, SignupActivity.class));
        } else if (id == R.id.action_logout) {
            logout();
        } else {
            // Unhandled ids go to the superclass; every handled one returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A raw ArrayAdapter over the category list; only each category's name is drawn.
     */
    private class MyCategoryListAdapter extends ArrayAdapter {

        public MyCategoryListAdapter(ArrayList<Category> list) {
            super(MainActivity.this, R.layout.item_category, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row view when one is offered and inflates a new row only when none is.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_category, parent, false);
            }
            TextView category = (TextView) convertView.findViewById(R.id.category_name);
            category.setText(MyDataHolder.getInstance().getCategoryList().get(position).getName());
            return convertView;
        }
    }
}
