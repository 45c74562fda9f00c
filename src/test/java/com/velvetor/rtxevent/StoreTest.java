/*
 * Drives the store screens under Robolectric. It opens the RTX store group's category list and
 * taps the first category to open the item grid. It taps the first item, which must put that item
 * on the wishlist, then checks that the wishlist menu entry opens a grid holding exactly that one
 * item. Between those steps it counts LocalBroadcastManager's registered receivers, to check that
 * destroying the grid activity leaves the count as it was before the grid opened.
 */
package com.velvetor.rtxevent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvetor.rtxevent.model.DataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** J14: the store's intro, categories, item grid and wishlist. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Without a fresh model, a wishlist entry left by an earlier test would change the one-item
     * count checked at the end.
     */
    @Before
    public void freshModel() {
        ((RTXevent) RuntimeEnvironment.getApplication()).getNewModel(); // the static model outlives each test's app
    }

    @Test
    public void itemTapTogglesTheWishlistAndTheClosedGridLetsGoOfItsReceiver() {
        Intent rtx = new Intent(RuntimeEnvironment.getApplication(), StoreCategoryList.class).putExtra(Constants.INTENT_STORE_GROUP, "RTX");
        StoreCategoryList categories = Robolectric.buildActivity(StoreCategoryList.class, rtx).setup().get();
        assertEquals("RTX Store", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        categories.getListView().performItemClick(null, 0, 0);
        // mReceivers is a private map inside LocalBroadcastManager, read by reflection. Its size
        // here, before the grid opens, is the baseline compared after the grid is destroyed.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(categories), "mReceivers");
        int registered = receivers.size();

        ActivityController<StoreItemView> items = Robolectric.buildActivity(StoreItemView.class,
                shadowOf(categories).getNextStartedActivity()).setup();
        GridView grid = items.get().findViewById(R.id.gridview1);
        grid.performItemClick(null, 0, 0);
        // The tapped item is the first entry stored under the first category's key, matching grid
        // position 0.
        String id = DataModel.getInstance().storeCollection.get(categories.getListView().getAdapter().getItem(0)).get(0).ID;
        assertTrue(DataModel.getInstance().isStoreItemOnWishlist(id, categories));
        // Taking the grid activity through pause, stop and destroy must bring the receiver map
        // back to its earlier size.
        items.pause().stop().destroy();
        assertEquals(registered, receivers.size());

        shadowOf(categories).clickMenuItem(R.id.wishlist);
        StoreItemView wishlist = Robolectric.buildActivity(StoreItemView.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        // One entry, the item toggled on above, since the model was fresh when the test began.
        assertEquals(1, ((GridView) wishlist.findViewById(R.id.gridview1)).getAdapter().getCount());
    }
}
