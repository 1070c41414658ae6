/*
 * Runs the app once under Robolectric against a live server and asserts nothing. It points both
 * base URLs at the server, builds the activity and lets network answers settle by idling the main
 * looper in a timed loop. It then optionally submits the login form, draws the window into a
 * bitmap and walks the view tree for text. Native graphics mode is what makes the drawing produce
 * real pixels.
 */
package com.brisarix.hpcourierboy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brisarix.hpcourierboy.Rest.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric plays the device, launches MainActivity against the
 * server given by -Dserver (default http://localhost:8080/), signs in when -Demail and -Dpassword
 * are given, then saves the screen to target/app-start.png and prints its visible text.
 * Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String server = System.getProperty("server", "http://localhost:8080/");
        // Set before the activity is built, since each getClient call creates its client from the
        // current BASE_URL.
        ApiClient.BASE_URL = server + "api/";
        ApiClient.GOOGLE_BASE_URL = server + "maps/api/";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers come from OkHttp threads and are posted to the main looper, so the looper must
        // be idled after they land, not just once.
        settle();
        // Without an email the login form is left untouched; the password defaults to empty.
        if (System.getProperty("email") != null) {
            ((EditText) activity.findViewById(R.id.edtName)).setText(System.getProperty("email"));
            ((EditText) activity.findViewById(R.id.edtPassword)).setText(System.getProperty("password", ""));
            activity.findViewById(R.id.btnSignIn).performClick();
            settle();
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be set up
        // and settled.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise FileOutputStream throws and nothing
        // is saved.
        try (OutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/app-start.png; visible text:");
        printText(root);
    }

    private static void settle() throws InterruptedException {
        // 100 rounds of 20 ms give the app about two seconds, with the looper idled after each
        // pause.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printText(View view) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead, so blank inputs still show what they ask
            // for.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in layout order, so the output follows the view
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
