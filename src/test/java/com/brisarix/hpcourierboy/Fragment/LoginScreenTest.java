/*
 * Drives the login form of a launched MainActivity and checks three places for each attempt: the
 * screen on top, the user and token stored on the device, and courier 1's record on the local
 * server. signIn fills both fields and taps the button. Later attempts in the same test meet a
 * different answer because the test changes the network, ApiClient.BASE_URL or the file the server
 * serves between them.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.brisarix.hpcourierboy.AppTestBase;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in from the login screen of a launched MainActivity. */
public class LoginScreenTest extends AppTestBase {
    /**
     * Both fields are set before the click, so each call overwrites what the previous attempt
     * left; passing "" leaves a field empty.
     */
    private void signIn(String email, String password) {
        ((EditText) view(R.id.edtName)).setText(email);
        ((EditText) view(R.id.edtPassword)).setText(password);
        click(R.id.btnSignIn);
    }

    @Test
    public void signsInToOrdersAndSendsTheDeviceToken() throws Exception {
        launch();
        signIn("ravi@courier.test", "ravi123");
        // The login answer arrives asynchronously, so the test polls until the orders screen is on
        // top rather than asserting at once.
        waitUntil("orders shown", () -> top() instanceof PickUpDropOffListScreen);
        assertTrue(bottomBarShown());
        assertEquals("1", LoginResponseModel.getUser(activity).getId());
        // The token kept on the device must be the same one the server issued to courier 1.
        assertEquals(server.courier("1").get("auth_token").getAsString(), LoginResponseModel.getAuthToken(activity));
        // The device token reaches the server in a later request than the login, so it is awaited
        // on its own.
        waitUntil("token stored", () -> server.courier("1").has("device_token"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.courier("1").get("device_token").getAsString());
    }

    @Test
    public void refusesEmptyFieldsWrongPasswordAndNoNetwork() throws Exception {
        launch();
        // With both fields empty only the email message appears, so the email is checked before
        // the password.
        signIn("", "");
        assertEquals("Enter email", ShadowToast.getTextOfLatestToast());
        signIn("ravi@courier.test", "");
        assertEquals("Enter password", ShadowToast.getTextOfLatestToast());
        signIn("ravi@courier.test", "wrong");
        // A wrong password is refused by the server, so its toast is awaited. Afterwards no user
        // is stored and the login screen stays.
        waitForToast("Invalid email or password");
        assertNull(LoginResponseModel.getUser(activity));
        assertTrue(top() instanceof LoginScreen);

        // Without an active network the screen refuses before sending anything. The toast is
        // therefore read at once, and courier 1's server token is still "".
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn("ravi@courier.test", "ravi123");
        assertEquals("No Internet Connection, Please try again later !", ShadowToast.getTextOfLatestToast());
        assertEquals("", server.courier("1").get("auth_token").getAsString());
        assertNull(LoginResponseModel.getUser(activity));
    }

    @Test
    public void survivesAnEmptyAnswerAndLeavingBeforeARefusal() throws Exception {
        launch();
        // A success with no body: the stand-in serves a stored file "login" that holds JSON null.
        Files.write(server.file("login").toPath(), "null".getBytes());
        // The login path resolved against this base names that stored file, so the call succeeds
        // with a null body.
        ApiClient.BASE_URL = "http://localhost:" + server.port() + "/uploads/";
        signIn("ravi@courier.test", "ravi123");
        waitForToast("Something went wrong, Please try again later !");
        assertTrue(top() instanceof LoginScreen);

        ApiClient.BASE_URL = "http://localhost:" + server.port() + "/none/";
        // performClick sends the request without waiting. commitNow then removes the screen before
        // the 404 arrives, and the only requirement is that the dialog still gets dismissed.
        view(R.id.btnSignIn).performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(top()).commitNow();
        waitUntil("404 handled", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
