/*
 * Logs in courier 1, opens the profile or password screen from the bottom bar, and drives its
 * forms against the local server. It then checks courier 1's server record and the user stored on
 * the device. Each save taps btnSave and waits for a toast. The validation tests correct one field
 * per save to show the order in which fields are checked. Other tests point ApiClient.BASE_URL at
 * paths that answer with a null body or a refusal, and require that the dialog closes and the
 * screen stays.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.brisarix.hpcourierboy.AppTestBase;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile, its picture and the password, opened from the bottom bar against the stand-in server.
 */
public class ProfileTest extends AppTestBase {
    /**
     * Picture bytes that the upload test writes to the picked file and later compares with the
     * server's copy.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
            + "AAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Logging in before launch starts the activity on the orders. Opening either tab must then
     * hide the bottom bar.
     */
    private void open(int tab) throws Exception {
        logIn("ravi@courier.test", "ravi123");
        launch();
        activity.findViewById(tab).performClick();
        idle();
        assertFalse(bottomBarShown());
    }

    private void openProfile() throws Exception {
        open(R.id.tvProfile);
        assertTrue(top() instanceof EditProfileScreen);
        // The address arrives in a network answer, so waiting for it shows the profile has loaded.
        waitUntil("profile filled", () -> "12, MG Road, Ahmedabad".equals(text(R.id.edtAddress)));
    }

    private String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void save(String toast) throws Exception {
        click(R.id.btnSave);
        waitForToast(toast);
    }

    /**
     * Calls the login endpoint directly and synchronously and returns its status flag, used to
     * check which password the server now accepts.
     */
    private boolean logsIn(String password) throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("email", "ravi@courier.test");
        data.put("password", password);
        return ApiClient.getClient().login(data).execute().body().getStatus();
    }

    @Test
    public void editsAndSavesTheProfile() throws Exception {
        openProfile();
        assertEquals("Ravi Kumar", text(R.id.edtName));
        assertEquals("9876543210", text(R.id.edtMobileNumber));
        type(R.id.edtName, "Ravi K");
        type(R.id.edtMobileNumber, "9000011111");
        type(R.id.edtAddress, "5 SG Highway, Ahmedabad");
        // Saving returns to the orders with the bar shown, and all three new values must reach the
        // server.
        save("Profile updated successfully");
        waitUntil("back on the orders", () -> top() instanceof PickUpDropOffListScreen && bottomBarShown());
        assertEquals("Ravi K", server.courier("1").get("name").getAsString());
        assertEquals("9000011111", server.courier("1").get("mobile").getAsString());
        assertEquals("5 SG Highway, Ahmedabad", server.courier("1").get("address").getAsString());
    }

    @Test
    public void uploadsThePickedPicture() throws Exception {
        openProfile();
        String token = LoginResponseModel.getAuthToken(activity);
        // Tapping the picture starts a content picker for images. The test answers it with a file
        // URI to the written bytes.
        click(R.id.iv_profile);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        File picked = new File(activity.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), PNG);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForToast("Profile picture updated successfully");
        String image = server.courier("1").get("image").getAsString();
        // The stored image URL points into /uploads/, and the file named by its last path segment
        // must match the bytes exactly.
        assertTrue(image, image.startsWith("http://localhost:" + server.port() + "/uploads/"));
        assertArrayEquals(PNG, Files.readAllBytes(server.file(image.substring(image.lastIndexOf('/') + 1)).toPath()));
        assertEquals(image, LoginResponseModel.getUser(activity).getImage());
        // Updating the stored user's image must keep the session's auth token.
        assertEquals(token, LoginResponseModel.getAuthToken(activity));
        assertFalse(token.isEmpty());
    }

    @Test
    public void changesThePassword() throws Exception {
        open(R.id.tvPassword);
        assertTrue(top() instanceof ChangePasswordScreen);
        type(R.id.edtOldPassword, "wrong");
        type(R.id.edtNewPassword, "ravi456");
        type(R.id.edtConfirmNewPassword, "ravi456");
        // The server refuses the wrong old password, and the screen stays for another try.
        save("Old password does not match");
        assertTrue(top() instanceof ChangePasswordScreen);
        type(R.id.edtOldPassword, "ravi123");
        save("Password changed successfully");
        waitUntil("back on the orders", () -> top() instanceof PickUpDropOffListScreen && bottomBarShown());
        // After the change only the new password logs in.
        assertTrue(logsIn("ravi456"));
        assertFalse(logsIn("ravi123"));
    }

    @Test
    public void profileSaveChecksNameMobileThenAddress() throws Exception {
        openProfile();
        // The checks run name, mobile, address: each save corrects the earlier field and breaks
        // the next. A name of one space and a nine-digit mobile are both refused.
        type(R.id.edtName, " ");
        save("Please Enter Valid Name");
        type(R.id.edtName, "Ravi K");
        type(R.id.edtMobileNumber, "987654321");
        save("Please Enter Valid Mobile Number");
        type(R.id.edtMobileNumber, "9876543210");
        type(R.id.edtAddress, " ");
        save("Please Enter Valid Address");
        // None of the refused saves reached the server.
        assertEquals("Ravi Kumar", server.courier("1").get("name").getAsString());
    }

    @Test
    public void passwordSaveChecksOldNewConfirmThenMatch() throws Exception {
        open(R.id.tvPassword);
        // Each empty field is reported in turn (old, new, confirm), then a mismatch between new
        // and confirm.
        save("Please enter your old password");
        type(R.id.edtOldPassword, "ravi123");
        save("Please enter your new password");
        type(R.id.edtNewPassword, "ravi456");
        save("Please enter your confirm new password");
        type(R.id.edtConfirmNewPassword, "ravi457");
        save("New Password And Confirm Password Not Matched");
        assertEquals("ravi123", server.courier("1").get("password").getAsString());
    }

    private void waitForTheDialogToClose() throws Exception {
        // Polls until the most recently shown dialog has been dismissed.
        waitUntil("dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileShowsAPercentAddressAndClosesTheDialogOnRefusals() throws Exception {
        // The percent sign must show in the form exactly as stored.
        server.courier("1").addProperty("address", "Shop 5, 100% Lane");
        open(R.id.tvProfile);
        waitUntil("profile filled", () -> "Shop 5, 100% Lane".equals(text(R.id.edtAddress)));
        // Under /none/ both the save and the picture upload are refused, and the dialog must close
        // after each.
        ApiClient.BASE_URL = "http://localhost:" + server.port() + "/none/";
        click(R.id.btnSave);
        waitForTheDialogToClose();
        File picked = new File(activity.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), PNG);
        ((EditProfileScreen) top()).uploadCourierBoyImage(picked);
        waitForTheDialogToClose();
        assertTrue(top() instanceof EditProfileScreen);
    }

    @Test
    public void passwordSurvivesAnEmptyAnswerAndLeavingBeforeARefusal() throws Exception {
        open(R.id.tvPassword);
        type(R.id.edtOldPassword, "ravi123");
        type(R.id.edtNewPassword, "ravi456");
        type(R.id.edtConfirmNewPassword, "ravi456");
        // A success with no body: the stand-in serves a stored file that holds JSON null.
        Files.write(server.file("change_password").toPath(), "null".getBytes());
        // The password path resolved against /uploads/ names that stored file.
        ApiClient.BASE_URL = "http://localhost:" + server.port() + "/uploads/";
        save("Something went wrong, Please try again later !");
        assertTrue(top() instanceof ChangePasswordScreen);

        ApiClient.BASE_URL = "http://localhost:" + server.port() + "/none/";
        view(R.id.btnSave).performClick();
        // Back is pressed before the refusal arrives. The dialog must still close, and the server
        // password stays unchanged.
        activity.onBackPressed();
        waitForTheDialogToClose();
        assertEquals("ravi123", server.courier("1").get("password").getAsString());
    }
}
