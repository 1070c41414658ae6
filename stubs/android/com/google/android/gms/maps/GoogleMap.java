// Stand-in for Google Play services' GoogleMap: keeps its markers and camera; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private OnInfoWindowClickListener infoWindowClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options.getPoints());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Applied at once with no animation, unlike the real map.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored here; the real map needs a location permission for this.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * The listener is dropped, so it is never called here.
     */
    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
    }

    // Host side: what the renderer would show, and a user's tap on a marker's info window.
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }
}
