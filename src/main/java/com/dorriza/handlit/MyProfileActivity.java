/*
 * Shows and edits the signed-in user's profile. On creation it posts a getprofileinfo request, and
 * the reply fills the text fields, sets profileId and loads the profile picture into the network
 * image view. The save button posts the edited fields back, and tapping the picture opens an image
 * picker whose result is decoded, shrunk, rotated upright, JPEG-encoded as Base64 and uploaded.
 * Each request is a JSON body holding an action name and the token from shared preferences, posted
 * to the domain_url resource plus an API path by one of two senders. Each sender shows a progress
 * dialog and queues the request through AppController under a tag; the tag also decides how
 * profile replies are handled.
 */
package com.dorriza.handlit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity {
    Button save;
    EditText firstName;
    EditText lastName;
    EditText email;
    EditText password;
    EditText cell;
    ListView profileInfoLV;
    int deletePos;
    NetworkImageView mNetworkImageView;
    /**
     * Stays "0" until a profile load reply sets it, and it is the last path segment of the profile
     * picture URL.
     */
    String profileId = "0";
    /**
     * Request code for the image picker; onActivityResult only decodes and uploads when the result
     * carries this same code.
     */
    int PICK_IMAGE_REQUEST = 111;
    Bitmap bitmap;
    /**
     * Request code checked by the second branch of onActivityResult.
     */
    private static final int READ_REQUEST_CODE = 42;
    double star;
    ProgressDialog progressDialog;
    Button chooseDoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        mNetworkImageView = (NetworkImageView) findViewById(R.id.profileImageView);
        firstName = (EditText) findViewById(R.id.myprofile_firstname);
        lastName = (EditText) findViewById(R.id.myprofile_surname);
        email = (EditText) findViewById(R.id.myprofile_email);
        password = (EditText) findViewById(R.id.myprofile_password);
        cell = (EditText) findViewById(R.id.myprofile_cell);

        // Sent only after every EditText is bound, because the asynchronous reply writes straight
        // into those fields.
        getPersonalProfileInfo();

        // Non-null here because setSupportActionBar was given the toolbar above; the up arrow is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        save = (Button) findViewById(R.id.save);

        mNetworkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("return-data", true);
                startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);
            }
        });


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPersonalProfileInfo();
            }
        });
    }

    /**
     * Asks the content provider for the single ORIENTATION column of the picked image and returns
     * its value in degrees. It returns -1 when the provider rejects the column with
     * IllegalArgumentException, returns no cursor, or gives anything other than exactly one row
     * with one column. The caller only rotates for 90, 180 and 270, so -1 or any other value
     * leaves the image as decoded.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(photoUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        } catch (IllegalArgumentException e) {
            // The provider has no orientation column
            return -1;
        }
        if (cursor == null) {
            return -1;
        }

        // A URI that matches two rows, or a provider that adds extra columns, also gives -1
        // instead of a guessed value.
        if (cursor.getCount() != 1 || cursor.getColumnCount() != 1) {
            cursor.close();
            return -1;
        }

        // Safe to read column 0 without checking moveToFirst, because the count check above
        // guarantees exactly one row.
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Requires a URI in the result; a cancelled pick or an empty result does nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {

                //getting image from gallery
                InputStream imageStream = getContentResolver().openInputStream(filePath);
                // Decodes at full resolution; if the stream is not a decodable image the result is
                // null, and the getWidth call below throws into the catch.
                bitmap = BitmapFactory.decodeStream(imageStream);

                if (imageStream != null) {
                    imageStream.close();
                }

                // Integer division keeps a third of each side, so a 3000x4000 photo becomes
                // 1000x1333, about a ninth of the pixels to encode and send. An image under 3
                // pixels on a side gives a zero dimension, which Bitmap rejects with an exception
                // that the catch below handles.
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);


                int orientation = getOrientation(MyProfileActivity.this, filePath);
                Matrix matrix = new Matrix();
                if (orientation == 90) {
                    matrix.postRotate(90);
                } else if (orientation == 180) {
                    matrix.postRotate(180);
                } else if (orientation == 270) {
                    matrix.postRotate(270);
                }
                // With no rotation the matrix is identity and the bitmap keeps its size. For 90 or
                // 270 the sides swap, so 1000x1333 becomes 1333x1000.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                //Setting image to ImageView
                mNetworkImageView.setImageBitmap(bitmap);

                //encoding image to string
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the least lossy JPEG setting, so the upload size comes mostly
                // from the earlier downscale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();


                // Base64.DEFAULT wraps the encoded text into lines. The string goes into the
                // imageString field of the upload request.
                uploadImg(Base64.encodeToString(imageBytes, Base64.DEFAULT));

            } catch (Exception ex) {
                ex.printStackTrace();
                showOkDialog("Upload", "The image could not be read.");
            }
        } else if (requestCode == READ_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            data.getData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends every field's current text unchanged, including an empty password field, with userType
     * fixed at 0. The reply goes through profileInfoNetworkRequests, which shows "Saving..." and
     * then the server's errormsg.
     */
    private void setPersonalProfileInfo() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "setuserprofileinfo");
            obj.put("token", getToken());
            obj.put("userName", firstName.getText().toString());
            obj.put("userSurname", lastName.getText().toString());
            obj.put("userEmail", email.getText().toString());
            obj.put("userPassword", password.getText().toString());
            obj.put("userCell", cell.getText().toString());
            obj.put("userType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        profileInfoNetworkRequests(obj, "api/my_profile_api.php", "setPersonalProfileInfo_req");
    }

    /**
     * Sends only the action and token; its reply is not the load tag, so the handler shows
     * errormsg in a Profile dialog rather than filling fields.
     */
    private void setProfileInfo() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "setcontractorprofileinfo");
            obj.put("token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        profileInfoNetworkRequests(obj, "api/my_profile_api.php", "setProfileInfo_req");
    }


    /**
     * Its tag is the one the response handler checks before filling the form from the reply's data
     * object.
     */
    private void getPersonalProfileInfo() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "getprofileinfo");
            obj.put("token", getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        profileInfoNetworkRequests(obj, "api/my_profile_api.php", "getPersonalProfileInfo_req");
    }

    /**
     * Same envelope as the personal load, but its tag makes the handler only show errormsg.
     */
    private void getProfileInfo() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "getcontractorprofileinfo");
            obj.put("token", getToken());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        profileInfoNetworkRequests(obj, "api/my_profile_api.php", "getProfileInfo_req");
    }

    //upload Image
    private void uploadImg(String img) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "uploadimg");
            obj.put("token", getToken());
            obj.put("imageString", img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply's errormsg is shown in an Upload dialog, with a fallback message when the
        // reply lacks errormsg.
        uploadImgNetworkRequests(obj, "api/image_api.php", "uploadimg_req");
    }

    //upload Doc
    private void uploadDoc(String img, String imgName) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "uploaddoc");
            obj.put("token", getToken());
            obj.put("docString", img);
            obj.put("fileName", imgName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shares the upload sender, so it gets the same long timeout and Upload dialogs, but posts
        // to the document endpoint with docString and fileName.
        uploadImgNetworkRequests(obj, "api/upload_doc_api.php", "uploaddoc_req");
    }

    /**
     * Posts an upload body and reports the outcome in a dialog. The progress dialog is hidden in
     * both the success and the error listener, so it closes whichever way the request ends.
     */
    private void uploadImgNetworkRequests(JSONObject obj, String apiURL, final String tag_json_obj) {

        final String SERVER_URL = getApplicationContext().getResources().getString(R.string.domain_url) + apiURL;
        final ProgressDialog pDialog = new ProgressDialog(MyProfileActivity.this);
        pDialog.setMessage("Uploading...");
        pDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                SERVER_URL, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", tag_json_obj + response.toString());
                        pDialog.hide();
                        try {

                            // get throws JSONException when errormsg is absent, which selects the
                            // fallback message below.
                            String errMsg = response.get("errormsg").toString();

                            showOkDialog("Upload", errMsg);

                        } catch (JSONException e) {
                            showOkDialog("Upload", "The upload could not be confirmed.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showOkDialog("Network Error", "Please check your internet connection and try again.");
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                Log.d("TAG", "Error: " + error.getLocalizedMessage());
                pDialog.hide();
            }
        });
        // 50000 ms timeout and 0 retries, so each upload is tried once for up to 50 s, against
        // 10000 ms for the profile requests.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Posts a profile request. The progress text is "Saving..." for the two set tags and
     * "Loading..." for the rest, and the reply is handled by tag.
     */
    private void profileInfoNetworkRequests(JSONObject obj, String apiURL, final String tag_json_obj) {

        final String SERVER_URL = getApplicationContext().getResources().getString(R.string.domain_url) + apiURL;
        final ProgressDialog pDialog = new ProgressDialog(MyProfileActivity.this);
        if (tag_json_obj.equals("setProfileInfo_req") || tag_json_obj.equals("setPersonalProfileInfo_req")) {
            pDialog.setMessage("Saving...");
        } else {
            pDialog.setMessage("Loading...");
        }
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                SERVER_URL, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString gives an empty string instead of throwing when errormsg is
                        // missing, so the log line never fails.
                        Log.d("TAG", tag_json_obj + response.optString("errormsg"));
                        pDialog.hide();
                        try {

                            // Both lookups throw when errormsg or an object-valued data is
                            // missing. The empty catch then ends handling silently after the
                            // progress dialog has closed, so a save reply without a data object
                            // shows no dialog.
                            String errMsg = response.get("errormsg").toString();
                            JSONObject batchObj = response.getJSONObject("data");

                            for (int i = 0; i < batchObj.length(); i++) {

                            }

                            if (tag_json_obj == "getPersonalProfileInfo_req") {
                                // Fields are set in order and get throws on a missing key. If
                                // user_cell were absent, the names and email would be filled but
                                // cell and profileId would keep their old values. The password
                                // uses optString and becomes empty when missing.
                                firstName.setText(batchObj.get("user_name").toString());
                                lastName.setText(batchObj.get("user_surname").toString());
                                email.setText(batchObj.get("user_email").toString());
                                password.setText(batchObj.optString("user_password"));
                                cell.setText(batchObj.get("user_cell").toString());
                                profileId = batchObj.get("user_id").toString();

                                // With profileId 17 the URL is domain_url followed by
                                // images/profiles/17.
                                String imgUrl = getApplicationContext().getResources().getString(R.string.domain_url) + "images/profiles/" + profileId;

                                mNetworkImageView = (NetworkImageView) findViewById(R.id.profileImageView);
                                // The default person drawable stands in until the shared
                                // ImageLoader delivers the picture.
                                mNetworkImageView.setDefaultImageResId(R.drawable.default_person);
                                ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
                                mNetworkImageView.setImageUrl(imgUrl, mImageLoader);

                            } else {
                                showOkDialog("Profile", errMsg);
                            }

                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showOkDialog("Network Error", "Please check your internet connection and try again.");
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                Log.d("TAG", "Error: " + error.toString());
                Log.d("TAG", "Error: " + error.getLocalizedMessage());
                pDialog.hide();
            }
        });
        // 10000 ms timeout, one attempt, and caching off, so each load reflects the server's
        // current data.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        jsonObjReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }


    /**
     * Modal message with a single OK button whose listener does nothing beyond the default
     * dismiss.
     */
    private void showOkDialog(String Title, String MSG) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);

        builder.setTitle(Title);
        builder.setMessage(MSG);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reads the auth token from private preferences; it returns an empty string if none has been
     * saved, and requests are sent with that value anyway.
     */
    private String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("authToken", "");
    }

    /**
     * Yes/No dialog whose buttons and dismiss listener take no action. It uses the framework
     * AlertDialog, not the support one used by showOkDialog.
     */
    public void showDialog(String title, String msg) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(MyProfileActivity.this);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        alert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        android.app.AlertDialog dialog = alert.create();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        // Returns true for every item, so no menu item reaches the superclass handler.
        return true;
    }

}
