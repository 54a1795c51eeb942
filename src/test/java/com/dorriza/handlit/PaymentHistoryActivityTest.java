/*
 * Checks PaymentHistoryActivity's three outcomes. Logged in, the one seeded payment fills a row
 * with its category and subcategory, an amount prefixed "R " and an id prefixed "#". Without
 * login, the server's refusal shows as an error dialog. With the server stopped, a network error
 * dialog appears.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentHistoryActivityTest extends ServerTestCase {

    @Test
    public void paymentsFillTheRows() {
        logIn();
        PaymentHistoryActivity payments = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
        final ListView list = (ListView) payments.findViewById(R.id.paymentsLV);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Builds row 0 straight from the adapter, with no recycled view, so its text fields can be
        // read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Plumbing - Leaking taps", ((TextView) row.findViewById(R.id.category_name)).getText().toString());
        assertEquals("R 450.00", ((TextView) row.findViewById(R.id.paymentAmount)).getText().toString());
        assertEquals("#501", ((TextView) row.findViewById(R.id.paymentID)).getText().toString());
    }

    @Test
    public void replyWithoutDataShowsError() {
        // There is no logIn here, so no token is saved, and the server answers without data.
        Robolectric.buildActivity(PaymentHistoryActivity.class).setup();
        await(() -> dialogText().equals("Error: Please log in again"));
    }

    @Test
    public void unreachableServerShowsNetworkError() {
        // Stopping the server before the activity starts makes its connection fail.
        server.stop();
        Robolectric.buildActivity(PaymentHistoryActivity.class).setup();
        await(() -> dialogText().startsWith("Network Error: "));
    }
}
