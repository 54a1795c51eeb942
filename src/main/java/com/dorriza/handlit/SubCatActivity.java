/*
 * Shows the subcategories that belong to one category and opens the request details screen for the
 * one the user taps. onCreate reads the category id from the launching intent and copies the
 * matching entries from the shared MyDataHolder subcategory list into mSubCatList. The inner
 * adapter reads row names from that same filtered list by position. A tap forwards that position,
 * together with the incoming "categoryIndex" extra, to RequestDetailsActivity.
 */
package com.dorriza.handlit;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorriza.handlit.utility.MyDataHolder;
import com.dorriza.handlit.utility.SubCategory;

import java.util.ArrayList;

public class SubCatActivity extends AppCompatActivity {

    /**
     * Filtered subcategories in holder order; the adapter indexes into this list, so it must be
     * the same list the adapter was built on.
     */
    ArrayList<SubCategory> mSubCatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_cat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no "id" extra this falls back to 0, so only subcategories whose parent id is 0
        // would be listed.
        int id = getIntent().getIntExtra("id", 0);

        // Keep only the subcategories belonging to the selected category
        mSubCatList = new ArrayList<SubCategory>();

        // The holder leaves this list null until setSubCategoryList has been called, so it must be
        // filled before this screen opens or the loop below throws.
        ArrayList<SubCategory> subCatList = MyDataHolder.getInstance().getSubCategoryList();

        for (SubCategory subCategory : subCatList) {
            // Example: with id 3, entries whose parent id is 3 are kept and every other entry is
            // skipped; the relative order is unchanged.
            if (subCategory.getParentId() == id) {
                mSubCatList.add(subCategory);
            }
        }
        ListView subCatLV = (ListView) findViewById(R.id.subcategoryLV);
        subCatLV.setAdapter(new MySubCatListAdapter(mSubCatList));
        subCatLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                showRequestDetails(position);
            }
        });
    }

    private void showRequestDetails(int position) {
        Intent intent = new Intent(this, RequestDetailsActivity.class);
        intent.putExtra("categoryIndex", getIntent().getIntExtra("categoryIndex", 0));
        // The position is an index into the filtered list, so the third visible row sends 2
        // wherever that subcategory sits in the holder's full list.
        intent.putExtra("subcatIndex", position);
        startActivity(intent);
    }




    /**
     * Adapter over mSubCatList that reuses recycled rows and fills only the image placeholder and
     * the name.
     */
    private class MySubCatListAdapter extends ArrayAdapter {

        public MySubCatListAdapter(ArrayList<SubCategory> list) {
            super(SubCatActivity.this, R.layout.item_sub_category, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A new row is inflated only when there is no recycled one; attachToRoot is false
            // because the ListView adds the row itself.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.item_sub_category, parent, false);
            }
            try {
                NetworkImageView imageView = (NetworkImageView) row.findViewById(R.id.sub_category_img);

                imageView.setDefaultImageResId(R.drawable.temp_img);
                AppController.getInstance().getImageLoader();

                TextView category = (TextView) row.findViewById(R.id.sub_category_name);
                // The name is taken from mSubCatList at the same position the ListView asked for.
                category.setText(mSubCatList.get(position).getName());
            } catch (Exception e) {

            }
            return row;
        }

    }

}
