/*
 * Each test gets a fresh server on a free port, loaded from the seed file. Both Retrofit base URLs
 * point at it before any screen builds a client. Answers come back on network threads and are
 * posted to the main looper, so tests poll with waitUntil, idling the looper between checks. All
 * view helpers read from the fragment currently in the container.
 */
package com.brisarix.hpcourierboy;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.Rest.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import courierserver.CourierServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in server on a free port, a login, the launched MainActivity and
 * a wait that runs the main looper until the app shows what is expected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CourierServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server choose a free port. Loading the seed for every test means one
        // test's changes do not carry into the next.
        server = CourierServer.start(0, "stubs/server/seed.json");
        ApiClient.BASE_URL = "http://localhost:" + server.port() + "/api/";
        ApiClient.GOOGLE_BASE_URL = "http://localhost:" + server.port() + "/maps/api/";
    }

    @After
    public void stopServer() {
        // The progress dialog is held in a static field, so it is dismissed here before the next
        // test starts.
        UIUtils.hideProgressDialog();
        server.stop();
    }

    /** Logs in through the app's own client and stores the user, as LoginScreen does. */
    protected void logIn(String email, String password) throws Exception {
        // Runs the login synchronously on the test thread. A refused login throws here, because
        // the body or its first user is missing, rather than leaving the app logged out.
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        LoginResponseModel.setUser(RuntimeEnvironment.getApplication(),
                ApiClient.getClient().login(data).execute().body().getUser().get(0));
    }

    protected MainActivity launch() {
        // setup drives the activity through create, start and resume before the queued work is
        // run.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        // Runs only tasks already queued; answers still on network threads are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        idle();
        // Checks every 20 ms for up to ten seconds. On timeout, the final assert names what was
        // awaited.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    protected void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast followed by another one does not
        // count.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen on top of the container. */
    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked cast to whatever view type the caller expects; the top fragment must have a
        // view.
        return (T) top().getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected boolean bottomBarShown() {
        return activity.findViewById(R.id.ll_bottom_bar).getVisibility() == View.VISIBLE;
    }
}
