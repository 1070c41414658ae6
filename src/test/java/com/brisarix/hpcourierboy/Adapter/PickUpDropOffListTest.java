/*
 * Drives the Orders tab through real requests to the test server. Helpers wait for the list's
 * adapter, scroll a row into place to read its views, and open a row's status popup to read or
 * pick its titles. Server checks read the stored order after the app's call. Status numbers map to
 * titles through ApiClient.getCourierStatus, so "2" is Work In Progress and "6" is Cancelled.
 * Tests that change screens wait on the top fragment instead of idling once, because answers
 * arrive from network threads.
 */
package com.brisarix.hpcourierboy.Adapter;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.brisarix.hpcourierboy.AppTestBase;
import com.brisarix.hpcourierboy.Fragment.CancelOrderScreen;
import com.brisarix.hpcourierboy.Fragment.PickUpDropOffListScreen;
import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.R;
import com.skydoves.powermenu.PowerMenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Orders tab of a logged-in MainActivity: its rows, the status menu, work in progress and cancelling. */
public class PickUpDropOffListTest extends AppTestBase {
    /**
     * Polls until the list screen is on top with an adapter set, since rows only arrive after the
     * list request answers.
     */
    private RecyclerView list() throws Exception {
        waitUntil("rows shown", () -> top() instanceof PickUpDropOffListScreen
                && ((RecyclerView) view(R.id.rvPickupDropOff)).getAdapter() != null);
        return view(R.id.rvPickupDropOff);
    }

    private View row(int position) throws Exception {
        // Rows off screen have no holder; scrolling and then running the looper lays the row out
        // before it is looked up.
        list().scrollToPosition(position);
        idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) throws Exception {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Taps the row's status button; answers the menu it shows. */
    private ListView openMenu(int position) throws Exception {
        row(position).findViewById(R.id.btnChangeStatus).performClick();
        // The status popup's content is a ListView of PowerMenuItem entries, and Robolectric
        // records the last popup shown.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            titles.add(((PowerMenuItem) menu.getItemAtPosition(i)).title);
        }
        return titles;
    }

    private void choose(int position, String title) throws Exception {
        ListView menu = openMenu(position);
        // The title must be among the offered choices, because its index in the shown menu is what
        // gets clicked.
        menu.performItemClick(null, titles(menu).indexOf(title), 0);
        idle();
    }

    private AppCompatSpinner cancelReasons() throws Exception {
        // Waits for the cancel screen and its reasons, which load from the server after the screen
        // opens.
        waitUntil("reasons shown", () -> top() instanceof CancelOrderScreen
                && ((AppCompatSpinner) view(R.id.spin_cancel_reason)).getAdapter() != null);
        return view(R.id.spin_cancel_reason);
    }

    /**
     * Row 0 is checked field by field. Its distance reads "Not Available", and row 1's empty
     * description hides its panel. Moving row 0 to Work In Progress stores status 2. Cancelling
     * row 1 with the first real reason stores status 6 and reason id 1, because spinner position 0
     * is the prompt. The list then returns with the cancelled order gone and the next order in row
     * 1.
     */
    @Test
    public void listsOrdersMovesOneToWorkInProgressAndCancelsAnother() throws Exception {
        logIn("ravi@courier.test", "ravi123");
        launch();
        assertEquals("Amit Shah", text(0, R.id.txtName));
        assertEquals("Assigned", text(0, R.id.txtCurrentStatus));
        assertEquals("( 1 kg )", text(0, R.id.txtCourierWeight));
        assertEquals("01 Mar 2024, 09:00 AM", text(0, R.id.txtCourierCreatedDate));
        assertEquals("₹ 100", text(0, R.id.txtCourierAmount));
        assertEquals("Unpaid", text(0, R.id.txtPaymentStatus));
        assertEquals("Not Available", text(0, R.id.txtCourierApproxDistance));
        assertEquals("Fragile: two glass jars, keep upright", text(0, R.id.txtOrderDescription));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ll_order_desc).getVisibility());
        assertEquals("₹ 350", text(1, R.id.txtCourierAmount));
        assertEquals(View.GONE, row(1).findViewById(R.id.ll_order_desc).getVisibility());
        assertEquals("Paid", text(2, R.id.txtPaymentStatus));

        choose(0, "Work In Progress");
        waitForToast("Order status updated successfully");
        assertEquals("2", server.order("101").get("status").getAsString());
        assertEquals("Work In Progress", text(0, R.id.txtCurrentStatus));

        choose(1, "Cancelled");
        AppCompatSpinner reasons = cancelReasons();
        assertEquals("Priya Desai", ((TextView) view(R.id.tvCustomerName)).getText().toString());
        assertEquals("Please Select Reason", reasons.getAdapter().getItem(0));
        assertEquals("Customer not available", reasons.getAdapter().getItem(1));
        reasons.setSelection(1);
        click(R.id.btnSave);
        waitUntil("list back", () -> top() instanceof PickUpDropOffListScreen);
        assertEquals("6", server.order("102").get("status").getAsString());
        assertEquals("1", server.order("102").get("by_default_id").getAsString());
        assertTrue(bottomBarShown());
        assertEquals("Karan Mehta", text(1, R.id.txtName));
    }

    /**
     * The menu lists only later statuses: the assigned row 0 offers three choices, row 2 offers
     * two, and row 6 has its action bar hidden. The navigate button starts a maps view with the
     * row's coordinates. On the drop-off tab the only choice is Delivered.
     */
    @Test
    public void menuOffersTheNextStatusesAndNavigateOpensTheRowsPlace() throws Exception {
        logIn("ravi@courier.test", "ravi123");
        launch();
        assertEquals(Arrays.asList("Work In Progress", "Picked Up", "Cancelled"), titles(openMenu(0)));
        assertEquals(Arrays.asList("Picked Up", "Cancelled"), titles(openMenu(2)));
        assertEquals(View.GONE, row(6).findViewById(R.id.ll_action).getVisibility());
        row(0).findViewById(R.id.btnNavigateToMap).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:23.02, 72.56", shadowOf(activity).getNextStartedActivity().getDataString());

        click(R.id.ll_drop_off);
        assertEquals("Arjun Bhatt", text(0, R.id.txtName));
        assertEquals(Arrays.asList("Delivered"), titles(openMenu(0)));
        row(0).findViewById(R.id.btnNavigateToMap).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:23.016, 72.546", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Saving with the prompt still selected is refused by a toast, and so is reason 4 with an
     * empty text box; order 101 stays at status 1. Choosing reason 4 reveals the text box. The
     * typed text, quotes included, must then reach the server unchanged, along with reason id 4
     * and status 6.
     */
    @Test
    public void cancelScreenAsksForAReasonAndTheTextOfTheLastOne() throws Exception {
        logIn("ravi@courier.test", "ravi123");
        launch();
        choose(0, "Cancelled");
        AppCompatSpinner reasons = cancelReasons();
        click(R.id.btnSave);
        assertEquals("Please Select Reason.", ShadowToast.getTextOfLatestToast());
        reasons.setSelection(4);
        waitUntil("text box shown", () -> view(R.id.ll_specify_reason).getVisibility() == View.VISIBLE);
        click(R.id.btnSave);
        assertEquals("Please Specify Reason.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.order("101").get("status").getAsString());

        ((EditText) view(R.id.edtCancelReason)).setText("Gate \"locked\"");
        click(R.id.btnSave);
        waitUntil("cancelled", () -> "6".equals(server.order("101").get("status").getAsString()));
        assertEquals("4", server.order("101").get("by_default_id").getAsString());
        assertEquals("Gate \"locked\"", server.order("101").get("other_description").getAsString());
    }

    /**
     * The menu belongs to the activity from before the rotation. Its click sends the status change
     * with an expired token, and the refusal arrives after that activity is gone, where it must
     * raise no toast.
     */
    @Test
    public void aRefusalAnsweredAfterRotationShowsNoToast() throws Exception {
        logIn("ravi@courier.test", "ravi123");
        launch();
        ListView menu = openMenu(0);
        LoginResponseModel.UserBean user = LoginResponseModel.getUser(activity);
        String token = user.getAuth_token();
        user.setAuth_token("expired");
        LoginResponseModel.setUser(activity, user);
        // The menu was captured before recreate, so clicking it below acts for the replaced
        // activity.
        activity.recreate();
        menu.performItemClick(null, 0, 0);
        user.setAuth_token(token);
        LoginResponseModel.setUser(activity, user);
        idle();
        // The field still points at the destroyed activity, so the resumed one is looked up;
        // list() and the toast check then read the new screen.
        activity = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        list();
        // No toast at all may have been shown, so the latest toast text must be null.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
