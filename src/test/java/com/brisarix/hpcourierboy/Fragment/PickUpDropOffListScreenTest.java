/*
 * Opens the Orders tab for a logged-in courier and checks how its RecyclerView loads. The first
 * test sees a first page of ten rows, a second page fetched after scrolling to the last row, and
 * the no-orders view when a relaunch finds no network. The second test opens the list through
 * newInstance with order 202. It checks which position gets selected and how many rows show.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brisarix.hpcourierboy.AppTestBase;
import com.brisarix.hpcourierboy.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loading the Orders tab: paging to the end of a list, the no-orders view when nothing loads, and
 * opening the list at a given order.
 */
public class PickUpDropOffListScreenTest extends AppTestBase {
    @Test
    public void pagesPickUpsToTheEndThenStopsAndShowsNoOrdersOffline() throws Exception {
        logIn("ravi@courier.test", "ravi123");
        launch();
        waitUntil("first page", () -> ((RecyclerView) view(R.id.rvPickupDropOff)).getAdapter() != null);
        RecyclerView rows = view(R.id.rvPickupDropOff);
        assertEquals(10, rows.getAdapter().getItemCount());
        // Row 9 is the last of the first page, and reaching it fetches the next. After 12 rows no
        // further page is expected, so canLoadMorePickUp must be false.
        rows.scrollToPosition(9);
        waitUntil("second page", () -> rows.getAdapter().getItemCount() == 12);
        // A first visible row above 0 shows the list kept its scroll position after the new page
        // arrived.
        assertTrue(((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertFalse(((PickUpDropOffListScreen) top()).canLoadMorePickUp);

        // The relaunch finds no network, so it shows the no-connection toast and then the
        // no-orders view.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        waitForToast("No Internet Connection, Please try again later !");
        assertEquals(View.VISIBLE, view(R.id.llNoOrdersFound).getVisibility());
    }

    @Test
    public void opensTheTabHoldingTheGivenOrder() throws Exception {
        logIn("ravi@courier.test", "ravi123");
        launch();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, PickUpDropOffListScreen.newInstance("202")).commit();
        waitUntil("drop-off list", () -> ((RecyclerView) view(R.id.rvPickupDropOff)).getAdapter() != null);
        // Given order 202, the screen selects position 1 and its list shows 3 rows.
        assertEquals(1, ((PickUpDropOffListScreen) top()).selectedPOS);
        assertEquals(3, ((RecyclerView) view(R.id.rvPickupDropOff)).getAdapter().getItemCount());
    }
}
