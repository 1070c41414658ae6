// Stand-in for Google Play services' LocationRequest: positions come from Android's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static LocationRequest create() {
        return new LocationRequest();
    }
}
