/*
 * Walks orders through the screens that follow the status menu. For a pick-up the scanner opens
 * first and its result becomes the barcode, followed by the receiver screen, billing and
 * signature; a drop-off goes from the receiver screen straight to signing. openReceiverScreen
 * brings a test to the receiver screen and signAndSubmit finishes on the signature screen. The
 * assertions then read the stored order, where status 3 is Picked Up and 5 is Delivered by
 * ApiClient.getCourierStatus.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.brisarix.hpcourierboy.AppTestBase;
import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.R;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.skydoves.powermenu.PowerMenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking up and delivering an order: scanner, receiver details, billing and signature.
 */
public class DeliveryTest extends AppTestBase {
    @Test
    public void pickUpWithChangedAmountGoesThroughBillingAndSignature() throws Exception {
        openReceiverScreen(false, "Amit Shah", "Picked Up");
        assertTrue(top() instanceof ReceiverNameNumberScreen);
        // The bottom bar stays hidden while the receiver screen is on top.
        assertFalse(bottomBarShown());
        fill("Ravi Kumar", "9876543210");
        click(R.id.ll_select_courier_image);
        // The image button starts a content picker for a result; the test answers it below.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A small file written to the app's files dir is returned as the picker's data through its
        // file Uri.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "parcel.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        TextView imageName = view(R.id.tv_image_file);
        // The screen copies the picked content into the cache dir and shows the copy's name, which
        // the check resolves there.
        assertTrue(new File(activity.getCacheDir(), imageName.getText().toString()).isFile());
        ((Spinner) view(R.id.spin_paid_unpaid)).setSelection(1);
        ((EditText) view(R.id.etCourierAmount)).setText("200");
        ((EditText) view(R.id.etOrderDesc)).setText("Two jars");
        // With the second payment entry chosen and 200 typed, the billing screen shows the order's
        // name, the typed description and 236.0, which is 36 above the amount entered.
        click(R.id.btnContinue);
        waitUntil("billing screen", () -> top() instanceof BillingInformationScreen);
        assertFalse(bottomBarShown());
        assertEquals("Amit Shah", ((TextView) view(R.id.txtBillingName)).getText().toString());
        assertEquals("236.0", ((TextView) view(R.id.txtBillingAmount)).getText().toString());
        assertEquals("Two jars", ((TextView) view(R.id.txtOrderDesc)).getText().toString());
        click(R.id.btnContinue);
        signAndSubmit();
        // The stored order carries the scanned barcode and the billed 236.0 rather than the typed
        // 200. Its signature and courier image entries name files the server saved.
        JsonObject order = server.order("101");
        assertEquals("3", order.get("status").getAsString());
        assertEquals("Ravi Kumar", order.get("receiver_name").getAsString());
        assertEquals("9876543210", order.get("receiver_number").getAsString());
        assertEquals("PARCEL-101", order.get("barcode").getAsString());
        assertEquals("236.0", order.get("courier_amount").getAsString());
        assertEquals("Paid", order.get("paid").getAsString());
        assertTrue(server.file(order.get("signature").getAsString()).exists());
        assertTrue(server.file(order.get("courier_image").getAsString()).exists());
        assertEquals("Picked Up", rowStatus("Amit Shah"));
    }

    /**
     * On a drop-off the image picker and description are hidden and the amount is locked. Only the
     * receiver and the payment entry are filled before signing, and status 5 is stored.
     */
    @Test
    public void dropOffIsDeliveredWithLockedAmountAndSignature() throws Exception {
        openReceiverScreen(true, "Arjun Bhatt", "Delivered");
        assertEquals(View.GONE, view(R.id.ll_select_courier_image).getVisibility());
        assertEquals(View.GONE, view(R.id.etOrderDesc).getVisibility());
        assertFalse(view(R.id.etCourierAmount).isEnabled());
        Spinner payment = view(R.id.spin_paid_unpaid);
        assertEquals(2, payment.getCount());
        assertEquals("Paid", payment.getItemAtPosition(1));
        fill("Ravi Kumar", "9876543210");
        payment.setSelection(1);
        click(R.id.btnContinue);
        signAndSubmit();
        assertEquals("5", server.order("201").get("status").getAsString());
        assertEquals("Delivered", rowStatus("Arjun Bhatt"));
    }

    /**
     * Each Continue shows the first failing check, in this order: empty name, a five-digit number,
     * no image, the payment prompt still selected, then an amount of 0. The screen stays in place
     * through all of them, and back returns to the list with its bottom bar.
     */
    @Test
    public void receiverDetailsAreCheckedInOrder() throws Exception {
        openReceiverScreen(false, "Amit Shah", "Picked Up");
        click(R.id.btnContinue);
        waitForToast("Please Enter Valid Name");
        fill("Ravi Kumar", "98765");
        click(R.id.btnContinue);
        waitForToast("Please Enter Valid Phone Number");
        fill("Ravi Kumar", "9876543210");
        click(R.id.btnContinue);
        waitForToast("Please Enter Courier Image");
        ((ReceiverNameNumberScreen) top()).updatePicture(new File("parcel.png"));
        click(R.id.btnContinue);
        waitForToast("Please Select Payment Type");
        ((Spinner) view(R.id.spin_paid_unpaid)).setSelection(1);
        ((EditText) view(R.id.etCourierAmount)).setText("0");
        click(R.id.btnContinue);
        waitForToast("Please Enter Valid Courier Amount");
        assertTrue(top() instanceof ReceiverNameNumberScreen);
        click(R.id.ll_back);
        waitUntil("list with its bottom bar", () -> top() instanceof PickUpDropOffListScreen && bottomBarShown());
    }

    /**
     * With no active network, the recreated activity falls back to the list, which shows its
     * no-orders panel.
     */
    @Test
    public void rotatingOfflineOnTheReceiverScreenFallsBackToTheList() throws Exception {
        openReceiverScreen(true, "Arjun Bhatt", "Delivered");
        // A null active network makes UIUtils.isConnected return false for every later check.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.recreate();
        idle();
        // After recreate the field still points at the old activity, so the resumed one is
        // fetched.
        activity = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertTrue(top() instanceof PickUpDropOffListScreen && bottomBarShown());
        assertEquals(View.VISIBLE, view(R.id.llNoOrdersFound).getVisibility());
    }

    private void openReceiverScreen(boolean dropOff, String name, String choice) throws Exception {
        logIn("ravi@courier.test", "ravi123");
        launch();
        if (dropOff) {
            click(R.id.ll_drop_off);
        }
        // Rows come from the list request, so the row is polled for by name rather than by
        // position.
        waitUntil("row " + name, () -> row(name) != null);
        row(name).findViewById(R.id.btnChangeStatus).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks every entry whose title matches, passing the index as both position and id.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((PowerMenuItem) menu.getItemAtPosition(i)).title.equals(choice)) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
        if (!dropOff) {
            // A pick-up opens the barcode scanner through IntentIntegrator. Answering with
            // SCAN_RESULT set to "PARCEL-101" is what later appears as the order's barcode.
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PARCEL-101"));
            idle();
        }
        assertTrue(top() instanceof ReceiverNameNumberScreen);
    }

    private void fill(String name, String number) {
        ((EditText) view(R.id.edtReceiverName)).setText(name);
        ((EditText) view(R.id.edtReceiverNumber)).setText(number);
    }

    private void signAndSubmit() throws Exception {
        waitUntil("signature screen", () -> top() instanceof DigitalSignatureScreen);
        click(R.id.btnSubmit);
        // Submitting an empty pad is refused with a toast.
        waitForToast("Please Sign");
        View pad = ((ViewGroup) view(R.id.fl_signature)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN, ACTION_MOVE and ACTION_UP are 0, 2 and 1. The stroke therefore runs from
        // (20, 30) through (100, 50) to (60, 40), which is enough for the pad to count as signed.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20 + 40 * action, 30 + 10 * action, 0));
        }
        click(R.id.btnSubmit);
        // Success means returning to the list with its bottom bar shown, not just reaching some
        // other screen.
        waitUntil("back on the list", () -> top() instanceof PickUpDropOffListScreen && bottomBarShown());
    }

    /**
     * Only attached children are searched, so the row must be laid out on screen. Otherwise null
     * comes back and callers keep polling.
     */
    private View row(String name) {
        RecyclerView list = view(R.id.rvPickupDropOff);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String rowStatus(String name) throws Exception {
        // Waits for the row first, since the list reloads after the status change.
        waitUntil("row " + name, () -> row(name) != null);
        return ((TextView) row(name).findViewById(R.id.txtCurrentStatus)).getText().toString();
    }
}
