// Stand-in for Google Play services' UiSettings: the map's control switches.
package com.google.android.gms.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
