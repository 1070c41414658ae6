// Stand-in for Google Play services' BitmapDescriptor: the image a marker would show.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
