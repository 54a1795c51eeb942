/*
 * Checks MyProfileActivity end to end against the server. After login, the form is filled from the
 * user record with the password field left blank. Saving a new cell number updates the stored user
 * and keeps the password. A picture returned from the image picker is uploaded, then fetched back
 * over HTTP to check the size the server holds. The two uploads differ only in whether the content
 * resolver answers a query for the image.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

public class MyProfileActivityTest extends ServerTestCase {

    /**
     * Reads an EditText's current text by view id, for await conditions and assertions alike.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIsFilledSavedAndItsPictureUploaded() throws Exception {
        logIn();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        await(() -> text(profile, R.id.myprofile_firstname).equals("Thandi"));
        assertEquals("0821234567", text(profile, R.id.myprofile_cell));
        // The password field stays empty even though the stored user has a password.
        assertEquals("", text(profile, R.id.myprofile_password));

        ((EditText) profile.findViewById(R.id.myprofile_cell)).setText("0839990000");
        profile.findViewById(R.id.save).performClick();
        // The save completes asynchronously, so the test polls the server's own state until the
        // first user carries the new cell number.
        await(() -> server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .get("user_cell").getAsString().equals("0839990000"));
        // Saving with an empty password field must not overwrite the stored password.
        assertEquals("secret1", server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .get("user_password").getAsString());

        Uri picture = Uri.parse("content://gallery.test/images/7");
        BufferedImage image = new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The resolver serves the PNG bytes for the picked URI, plus a one-row cursor whose every
        // int column reads 90.
        shadowOf(profile.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile.getContentResolver()).setCursor(picture, new BaseCursor() {
            @Override public int getCount() { return 1; }
            @Override public int getColumnCount() { return 1; }
            @Override public boolean moveToFirst() { return true; }
            @Override public int getInt(int column) { return 90; }
            @Override public void close() { }
        });
        profile.findViewById(R.id.profileImageView).performClick();
        // The click must start an activity for result; its intent is answered with the URI, as if
        // a picture had been chosen.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        await(() -> dialogText().equals("Upload: Image uploaded"));
        // With the cursor answering, the 90 x 60 picture is expected back as 20 x 30, with its
        // sides swapped.
        assertServedPicture(20, 30);
        // Dismisses the success dialog so the next await sees the second upload's dialog rather
        // than this one.
        pressOk();

        // A provider that answers no query: the picture is uploaded as it is
        Uri shared = Uri.parse("content://files.test/shared/8");
        png.reset();
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(profile.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(png.toByteArray()));
        profile.findViewById(R.id.profileImageView).performClick();
        pick = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(shared));
        await(() -> dialogText().equals("Upload: Image uploaded"));
        // With no cursor registered, the 60 x 30 picture keeps its 2:1 shape and comes back as 20
        // x 10.
        assertServedPicture(20, 10);
    }

    /**
     * Fetches user 1's stored profile picture from the local server and checks its decoded size;
     * the try block closes the response stream.
     */
    private static void assertServedPicture(int width, int height) throws Exception {
        HttpURLConnection served = (HttpURLConnection) new URL("http://localhost:8089/images/profiles/1").openConnection();
        assertEquals(200, served.getResponseCode());
        try (InputStream in = served.getInputStream()) {
            BufferedImage uploaded = ImageIO.read(in);
            assertEquals(width, uploaded.getWidth());
            assertEquals(height, uploaded.getHeight());
        }
    }
}
