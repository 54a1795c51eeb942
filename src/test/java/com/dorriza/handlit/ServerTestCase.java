/*
 * Base for the screen tests. Before each test, it starts the API server on port 8089 and resets
 * the shared address list; after each test, it stops the server. Its helpers log in through the
 * real LoginActivity and wait for asynchronous work by pumping the main looper. They also read the
 * latest dialog as "Title: Message", press its OK button and open the app's preferences.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.dorriza.handlit.utility.Address;
import com.dorriza.handlit.utility.MyDataHolder;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the stand-in API server for each test, from its seed, and empties the app's shared lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    /**
     * Replaced in every test, so state() holds only the seed plus what the current test did.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(8089);
        // The address list is reached through getInstance, so it is replaced to keep earlier
        // addresses out; startLoggedIn waits for exactly two.
        MyDataHolder.getInstance().setAddressList(new ArrayList<Address>());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give the ten seconds, and the condition is checked before
        // each round.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Idling both before and after the sleep runs callbacks that were already queued as
            // well as those posted during the sleep.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Title and message of the latest dialog shown, platform or support, while it shows. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An absent or dismissed dialog reads as an empty string.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        // Support-library dialogs use the appcompat title id; platform dialogs use the framework's
        // alertTitle, looked up by name.
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        if (title == null) {
            title = (TextView) dialog.findViewById(dialog.getContext().getResources()
                    .getIdentifier("alertTitle", "id", "android"));
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // A missing part leaves its side empty; for example, a dialog with only a message reads ":
        // " followed by the message.
        return (title == null ? "" : title.getText()) + ": " + (message == null ? "" : message.getText());
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("handlit_prefs", Context.MODE_PRIVATE);
    }

    /** Logs in as the seed's client through LoginActivity, with the given password. */
    protected static LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("thandi@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // Returns straight after the click without waiting, so a caller can check the failure
        // case.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    protected static LoginActivity logIn() {
        final LoginActivity login = logIn("secret1");
        await(login::isFinishing);
        return login;
    }

    /** Logs in and returns to the start, which loads the categories and the user's addresses. */
    protected static MainActivity startLoggedIn() {
        // Starts MainActivity with the intent LoginActivity actually sent, so it gets the same
        // flags and extras.
        Intent start = shadowOf(logIn()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        await(() -> MyDataHolder.getInstance().getCategoryList().size() == 3
                && MyDataHolder.getInstance().getAddressList().size() == 2);
        return main;
    }

    /** Presses the positive button of the latest dialog. */
    protected static void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be a support or a platform AlertDialog, and each has its own
        // getButton.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }
}
