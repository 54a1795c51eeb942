/*
 * Follows two taps through two list screens. The second category in MainActivity starts
 * SubCatActivity, and the second of its two subcategories starts RequestDetailsActivity, whose
 * header joins the category and subcategory names.
 */
package com.dorriza.handlit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SubCatActivityTest extends ServerTestCase {

    @Test
    public void tappedSubcategoryOpensTheRequestForIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView categories = (ListView) main.findViewById(R.id.categoryLV);
        await(() -> categories.getAdapter() != null);
        // performItemClick takes a view, a position and a row id, so position 1 is the second row.
        categories.performItemClick(null, 1, 1);

        // Robolectric only records a started activity and does not launch it, so each next screen
        // is built here from that intent.
        SubCatActivity subCat = Robolectric.buildActivity(SubCatActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView subcategories = (ListView) subCat.findViewById(R.id.subcategoryLV);
        assertEquals(2, subcategories.getAdapter().getCount());
        subcategories.performItemClick(null, 1, 1);

        Intent details = shadowOf(subCat).getNextStartedActivity();
        RequestDetailsActivity request = Robolectric.buildActivity(RequestDetailsActivity.class, details).setup().get();
        assertEquals("ELECTRICAL - Lights and plugs",
                ((TextView) request.findViewById(R.id.request_subcat_details)).getText().toString());
    }
}
