/*
 * Lists the store categories that belong to one store group and opens the item grid either for a
 * tapped category or for the group's wishlist. onCreate reads the group from the launching intent,
 * sorts DataModel's category list and keeps only the entries that match the group. refresh then
 * binds those entries to the list and, on the first visit to the group, shows an information
 * dialog. Tapping a category and choosing the Wishlist menu item both start StoreItemView with the
 * same three extras; only the category and the wishlist flag differ.
 */
package com.velvetor.rtxevent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.utils.BaseListActivity;
import com.velvetor.rtxevent.utils.URLManager;
import com.velvetor.rtxevent.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class StoreCategoryList extends BaseListActivity {

    private StoreCategoryAdapter listAdapter;
    private List<String> storeCategories;
    private List<String> allCategories;
    private URLManager urlManager;
    /**
     * Group name taken from the launching intent. It filters the categories, keys both the
     * one-time dialog flag and its config message, and is passed on to StoreItemView.
     */
    String groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlManager = new URLManager(this);
        groupName = getIntent().getStringExtra(Constants.INTENT_STORE_GROUP);
        setTheme(R.style.AppThemestart);
        setContentView(R.layout.storecategorylist);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.formatActionBar(this,"Store Categories");
        // The list is sorted before filtering, so the filtered list keeps DataModel's sorted
        // order.
        DataModel.getInstance().sortStoreCategories();
        allCategories = DataModel.getInstance().storeCategories;

        storeCategories = new ArrayList<>();

        // A category belongs to the group when its text contains "$" followed by the group name.
        // For group "RTX", "Shirts$RTX" is kept and "Shirts$Coop" is skipped.
        for(String category : allCategories) {
            if(category.contains("$" + groupName)) {
                storeCategories.add(category);
            }
        }

        refresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animationOut();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home) {
          finish();
          animationOut();
          return true;
        }
        if (item.getItemId() == R.id.wishlist) {
            Intent i = new Intent(getApplicationContext(), StoreItemView.class);
            // An empty category together with a true wishlist flag tells StoreItemView to show the
            // group's wishlisted items instead of one category.
            i.putExtra(Constants.INTENT_STORE_CATEGORY, "");
            i.putExtra(Constants.INTENT_STORE_GROUP, groupName);
            i.putExtra(Constants.INTENT_STORE_WISHLIST, true);
            startActivity(i);
            slideAnimation();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.storelist, menu);
        MenuItem item = menu.findItem(R.id.wishlist);
        item.setTitle("Wishlist");
        return true;
    }

    private void refresh() {
        ListView list = getListView();
        listAdapter = new StoreCategoryAdapter(this, storeCategories, false);
        list.setAdapter(listAdapter);
        list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // The full category string, including its "$group" suffix, is passed on.
                        // StoreItemView splits it for the title and uses the whole string as the
                        // DataModel lookup key.
                        String category = listAdapter.getItem(position);
                        Intent i = new Intent(getApplicationContext(), StoreItemView.class);
                        i.putExtra(Constants.INTENT_STORE_CATEGORY, category);
                        i.putExtra(Constants.INTENT_STORE_GROUP, groupName);
                        i.putExtra(Constants.INTENT_STORE_WISHLIST, false);
                        startActivity(i);
                        slideAnimation();
                    }
                });
        // The flag is stored under the group name and set before the dialog is built, so the
        // message appears only on the first visit to each group.
        if(!Utilities.getPreferenceBool(groupName, this)) {
            Utilities.setPreferenceBool(groupName, true, this);
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            // The dialog body is the config value keyed by the group name. The title is "RTX
            // Store" only for group "RTX" and "Coop Video" otherwise.
            String message = DataModel.getInstance().getConfigValue(groupName);
            String title = "Coop Video";
            if(groupName.equals("RTX")) {
                title = "RTX Store";
            }
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including coming back from StoreItemView, where
        // wishlist entries may have been toggled.
        urlManager.updateWishList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Reverse slide used when leaving; slideAnimation is the forward slide used when opening
     * StoreItemView.
     */
    private void animationOut() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private void slideAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
