/*
 * Static helpers the screens call around network work: a connectivity check before a request, and
 * one shared progress dialog shown and hidden around it. An answer check requires both the status
 * flag and a zero error code. The location helpers read only the GPS provider's last fix and fall
 * back to 0 when none is available.
 */
package com.brisarix.hpcourierboy;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Helpers the screens share: keyboard, connectivity, the one progress dialog, answer checks,
 * distances and the last GPS fix.
 */
public class UIUtils {
    /**
     * Static, so at most one dialog is tracked across all screens; AppTestBase hides it after each
     * test.
     */
    private static ProgressDialog progressDialog;

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network, so
     * callers treat all three as offline.
     */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showSimpleProgress(Context context) {
        // Hides any earlier dialog first so no untracked dialog is left showing. The new one is
        // indeterminate and the user cannot cancel it.
        hideProgressDialog();
        if (context != null) {
            progressDialog = ProgressDialog.show(context, null, "Please wait...", true, false);
        }
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            // Any exception from dismiss is swallowed and the field is cleared regardless, so a
            // second call does nothing.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    /**
     * Both conditions must hold: status true with errorCode 1 gives false, and errorCode 0 with
     * status false also gives false.
     */
    public static boolean isSuccess(Context context, int errorCode, boolean status) {
        return status && errorCode == 0;
    }

    public static void showNoInternetConnectionMessage(Context context) {
        if (context != null) {
            Toast.makeText(context, "No Internet Connection, Please try again later !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Distance in metres between two points.
     */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // distanceBetween writes the distance into the array's first slot, so a one-element array
        // is enough.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    public static double getLastAppUserLatitude(Context context) {
        Location location = getLastGpsFix(context);
        // Falls back to 0 when the permission is missing or no fix exists.
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLastAppUserLongitude(Context context) {
        Location location = getLastGpsFix(context);
        return location == null ? 0 : location.getLongitude();
    }

    private static Location getLastGpsFix(Context context) {
        // Without fine location permission this returns null before asking LocationManager, which
        // needs that permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider's cached fix is read and no new fix is requested, so the result
        // stays null until GPS has produced one.
        return locationManager == null ? null : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
