/*
 * Shows courier pick-up and drop-off points on a Google map and draws driving routes to them from
 * the device's GPS position. It runs in one of two modes. Built with a destination, it places one
 * marker and routes there. Built without one, it asks the hosting MainActivity for the
 * pickup/drop-off list every 20 s, and updateMapScreen, the MapScreenInterface method, reads the
 * stored list and reconciles markers by tag. GPS fixes set currentLatitude and currentLongitude,
 * which drive the first route, later redraws and the one-time zoom. onStart connects the API
 * client and starts polling; onStop disconnects, drops GPS updates and stops the timer.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.GoogleDrawLineResponseModel;
import com.brisarix.hpcourierboy.Model.MapScreenInterface;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.brisarix.hpcourierboy.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that receives the map through OnMapReadyCallback, the GoogleApiClient connection
 * events, and the list-refresh callback of MapScreenInterface.
 */
public class MapScreen extends Fragment implements OnMapReadyCallback ,GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, MapScreenInterface{
    /**
     * Null until onMapReady runs. addNewMarker checks it, while the camera and polyline code call
     * it directly.
     */
    GoogleMap map;
    MapView mapView;
    /**
     * Points of the current route, rebuilt for each directions response: the origin first, then
     * the decoded step points, then the destination.
     */
    ArrayList<LatLng> markerPoints = new ArrayList<>();
    /**
     * Null until the first successful route, which creates it; later routes replace its points in
     * place. Whether it is null also decides if a progress dialog is shown and whether a GPS fix
     * triggers a redraw.
     */
    Polyline polyline = null;
    /**
     * Threshold compared with UIUtils.distance between the current fix and the last route's
     * origin, in whatever unit that method returns.
     */
    float MIN_DISTANCE_TO_REDRAW_POLYLINE=20;
    /**
     * Origin of the last drawn route, measured against for the redraw threshold.
     */
    private double lastPolylineLatitude,lastPolylineLongitude;

    // Google API Client
    private GoogleApiClient mGoogleApiClient;
    private static final int GOOGLE_API_CLIENT_ID = 0;

    // Used for working with Location objects
    private LocationRequest mLocationRequest;

    /**
     * Markers on the map, each tagged with the prefix from getPrefixString plus the order id, so a
     * pick-up and a drop-off of the same order can coexist.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Latest position; 0 in either field is treated throughout as having no fix yet.
     */
    private double currentLatitude, currentLongitude;
    private double directionsLat,directionsLng;
    private Timer timer;
    /**
     * isResponseCame gates the polling timer. isFirstTimeResponse lets
     * coverAllPositionsAndZoomInMap move the camera only once.
     */
    private boolean isResponseCame = true,isFirstTimeResponse = true;
    Button btnDirections;
    /**
     * Set once zoomToCurrentLocationOnly has moved the camera, so later fixes leave the camera
     * where the user put it.
     */
    private boolean zoomedToCurrentLocation = false;
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));

    public MapScreen() {
        // Required empty public constructor
    }

    /**
     * Non-null selects destination mode. The timer, onActivityCreated and onMapReady then skip the
     * list fetch.
     */
    PickUpDropOffResponseModel.PickUpDropOffModel destCoordinates;
    boolean isDropOffDestLocation;

    public static MapScreen newInstance() {
        return new MapScreen();
    }

    /**
     * Destination-mode factory. The initial directions target is the order's to_ coordinates for a
     * drop-off and its from_ coordinates for a pick-up; for example, isDropOffDestLocation true
     * routes to getTo_latitude and getTo_longitude.
     */
    public static MapScreen newInstance(PickUpDropOffResponseModel.PickUpDropOffModel destCoordinates, boolean isDropOffDestLocation) {
        MapScreen fragment = new MapScreen();
        fragment.destCoordinates = destCoordinates;
        fragment.isDropOffDestLocation = isDropOffDestLocation;
        fragment.directionsLat = isDropOffDestLocation ? destCoordinates.getTo_latitude() : destCoordinates.getFrom_latitude();
        fragment.directionsLng = isDropOffDestLocation ? destCoordinates.getTo_longitude() : destCoordinates.getFrom_longitude();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_screen, container, false);


        try
        {
            mapView = view.findViewById(R.id.mapview);
            btnDirections = view.findViewById(R.id.btnDirections);
            btnDirections.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests a route from the latest known position to the marker whose info
                    // window was last tapped, or to the destination; else the target stays 0,0.
                    drawPolyline(currentLatitude,currentLongitude,directionsLat,directionsLng);
                    btnDirections.setVisibility(View.GONE);
                }
            });
            // The MapView needs the fragment's lifecycle calls forwarded to it, starting with
            // onCreate and the saved state, before getMapAsync; onMapReady arrives later, once the
            // map is usable.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);

            // Create an instance of GoogleAPIClient.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(LocationServices.API)
                    .build();

            mLocationRequest = LocationRequest.create();

        } catch(Exception e){}
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In list mode the list is requested as soon as the activity exists, without waiting for
        // the timer's first tick.
        if(getView()!=null && destCoordinates == null)
        {
            getData();

        }
    }

    /**
     * Posts to the UI thread because the polling timer calls this from its own background thread.
     */
    public void getData()
    {
        if(getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the fragment may have been
                    // detached between posting and running.
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).callGetPickupDropOffList(MapScreen.this, null);
                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;
        map.getUiSettings().setMyLocationButtonEnabled(true);

        // The blue my-location layer is enabled only when both location permissions are already
        // granted; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }
        // Tapping an info window records that marker as the target used by the directions button
        // and by route redraws, and shows the button again.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
            @Override
            public void onInfoWindowClick(Marker marker)
            {
                try
                {
                    directionsLat = marker.getPosition().latitude;
                    directionsLng = marker.getPosition().longitude;
                    btnDirections.setVisibility(View.VISIBLE);
                }catch (Exception e){}
            }
        });

        // Closing an info window hides the directions button; the last recorded target in
        // directionsLat and directionsLng is kept.
        map.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener()
        {

            @Override
            public void onInfoWindowClose(Marker marker)
            {
                if(btnDirections!=null)
                btnDirections.setVisibility(View.GONE);
            }

        });

        // List mode shows whatever list the activity already holds. Destination mode adds the
        // single marker, requests its route only if a fix exists, and fits the camera around the
        // marker and the position.
        if(destCoordinates == null){
            updateMapScreen();
        }else{
            addNewMarker(destCoordinates,isDropOffDestLocation);
            drawDestPolyline();
            coverAllPositionsAndZoomInMap();
        }

    }

    /**
     * Chooses the to_ or from_ coordinates by isDropOffDestLocation, as newInstance does, and
     * routes there from the current fix.
     */
    public void drawDestPolyline(){
        // A latitude or longitude of exactly 0 is taken to mean no position fix yet, so no route
        // is requested here; the first fix requests it.
        if(destCoordinates != null && currentLatitude != 0 && currentLongitude != 0) {
            if(isDropOffDestLocation){
                drawPolyline(currentLatitude, currentLongitude, destCoordinates.getTo_latitude(), destCoordinates.getTo_longitude());
            }else{
                drawPolyline(currentLatitude, currentLongitude, destCoordinates.getFrom_latitude(), destCoordinates.getFrom_longitude());
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        try
        {
            mapView.onResume();
        } catch(Exception e){}
        // The bottom bar is shown again on every resume when the host is MainActivity.
        if(getActivity()!=null && getActivity() instanceof MainActivity)
        {
            ((MainActivity)getActivity()).showBottomBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try
        {
            mapView.onPause();
        }
        catch (Exception e){}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            mapView.onDestroy();
        } catch(Exception e){}
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connect the client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        // Restarts polling on every start, since onStop cancels the timer.
        resetTimer();
    }
    /**
     * Cancels any running timer before creating a new one, so at most one polling thread exists
     * per fragment.
     */
    public void resetTimer()
    {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            // No initial delay, so the first poll runs at once; after that it repeats every 20000
            // ms, which is 20 s.
            // A TimerTask runs on one Timer only, so each new Timer gets a fresh task that runs it.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    timerTask.run();
                }
            }, 0, 20000);
        }
        catch (Exception e){}
    }

    /**
     * Never scheduled itself; resetTimer calls its run method from the task it schedules on each
     * new Timer. It runs on the timer thread.
     */
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            try
            {
                // Polls only in list mode, and only when the previous request has been answered.
                // The flag is cleared here when a request is sent and set again in updateMapScreen,
                // so slow responses do not stack requests.
                if (destCoordinates == null && isResponseCame) {
                    // While the fragment is hidden nothing is sent and the flag stays true, so the
                    // next tick tries again.
                    if (isVisible()) {
                        isResponseCame = false;
                        getData();
                    }
                }
            } catch(Exception e){}
        }
    };
    @Override
    public void onStop() {
        super.onStop();
        //Disconnecting the client invalidates it.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // GPS updates stop here and are requested again in onConnected when onStart reconnects.
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        // Polling stops while the fragment is stopped; onStart starts it again through resetTimer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try
        {
        mapView.onLowMemory();
        } catch(Exception e){}
    }
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Seeds the position from the GPS provider's last known location, if there is one, before live
     * fixes arrive.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.i("", "Google Places API connected.");

        // Unless both permissions are granted, no GPS updates are requested and the position
        // stays 0,0.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // TODO: Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return;
        }
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
        }
        listener = new MyLocationListener();

        // Asks for GPS fixes at most every 4000 ms, which is 4 s, with a minimum distance of 0, so
        // every fix in that interval is delivered to the listener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4000, 0, listener);
    }

    /**
     * Both are assigned only in onConnected; onStop checks listener so it does not remove updates
     * that were never requested.
     */
    LocationManager locationManager;
    MyLocationListener listener;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("", "Google Places API failed.");
    }


    /**
     * Handles GPS fixes: it keeps the position current, requests or redraws routes, and triggers
     * the one-time zoom.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                try {
                    // Computed before the fields are overwritten, so it is true only when no
                    // position was known before this fix.
                    boolean isFirstFix = currentLatitude == 0 && currentLongitude == 0;
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                    // Once a route exists, a new one is requested to directionsLat and
                    // directionsLng when the fix lies more than the threshold from the last
                    // route's origin. With a threshold of 20, a fix 15 away keeps the line and a
                    // fix 25 away redraws it.
                    if (polyline != null) {
                        if (UIUtils.distance(currentLatitude, currentLongitude, lastPolylineLatitude, lastPolylineLongitude) > MIN_DISTANCE_TO_REDRAW_POLYLINE) {
                            drawPolyline(currentLatitude, currentLongitude, directionsLat, directionsLng);
                        }
                    } else if (isFirstFix && map != null) {
                        // The first fix after the map is ready draws the destination's route.
                        drawDestPolyline();
                    }
                    // Called on every fix but acts at most once, and only while no markers are
                    // shown.
                    zoomToCurrentLocationOnly();

                } catch(Exception e){}

            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Only the first element of the result list is used. An empty or missing result clears the
     * markers and zooms to the current position instead.
     */
    @Override
    public void updateMapScreen() {
        Log.i("Marker", "Update map screen");
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            PickUpDropOffResponseModel model = ((MainActivity) getActivity()).getPickUpAndDropOffResponseModel();
            if (model != null && model.getResult() != null && model.getResult().size() > 0) {
                PickUpDropOffResponseModel.PickUpDropOffArrayModel pickUpDropOffArrayModel = model.getResult().get(0);
                if(pickUpDropOffArrayModel!=null) {
                    addListOfMarker(pickUpDropOffArrayModel);
                    coverAllPositionsAndZoomInMap();
                }else{
                    removeAllMarkers();
                }
            } else {
                removeAllMarkers();
                zoomToCurrentLocationOnly();
            }
        }
        // Set even when the host is not MainActivity, so the timer can send the next request.
        isResponseCame = true;
    }

    /**
     * Moves the camera to the position at zoom level 20 only when there are no markers, a fix
     * exists and no such zoom has happened yet.
     */
    public void zoomToCurrentLocationOnly(){
        if(markers.size() == 0 && currentLatitude != 0 && currentLongitude != 0 && !zoomedToCurrentLocation) {
            zoomedToCurrentLocation = true;
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude, currentLongitude), 20);

            map.moveCamera(center);
        }
    }

    /**
     * When only one of the two lists is present and non-empty, only that kind is reconciled and
     * markers of the other kind are left unchanged.
     */
    public void addListOfMarker(PickUpDropOffResponseModel.PickUpDropOffArrayModel pickUpDropOffArrayModel){
        Log.i("Marker", "add list of markers");
        // Both lists are reconciled when both are present and either has entries, so an empty list
        // removes its kind's markers; with both empty or null, every marker is removed.
        if(pickUpDropOffArrayModel.getPick_up()!=null && pickUpDropOffArrayModel.getDrop_off()!=null && (pickUpDropOffArrayModel.getPick_up().size()>0 || pickUpDropOffArrayModel.getDrop_off().size()>0)) {
            //From
            updateORAddListOfMarkers(pickUpDropOffArrayModel.getPick_up(), false);
            updateORAddListOfMarkers(pickUpDropOffArrayModel.getDrop_off(), true);
        } else if(pickUpDropOffArrayModel.getPick_up()!=null && pickUpDropOffArrayModel.getPick_up().size()>0){
            updateORAddListOfMarkers(pickUpDropOffArrayModel.getPick_up(), false);
        } else if(pickUpDropOffArrayModel.getDrop_off()!=null && pickUpDropOffArrayModel.getDrop_off().size()>0){
            updateORAddListOfMarkers(pickUpDropOffArrayModel.getDrop_off(), true);
        }else{
            removeAllMarkers();
        }

    }

    /**
     * Reconciles one kind of marker with its list in two passes. The first walks markers
     * backwards, so removal does not skip entries. A marker of this kind survives only if an entry
     * with status 1, 2 or 4 has a matching tag, and it is then moved; null entries are removed.
     * The second adds markers for listed entries that still lack one. For example, with tags 0_5
     * and 0_7 and a pick-up list of order 5 (status 2), 9 (status 1) and 7 (status 3), 0_5 moves,
     * 0_7 is removed and 0_9 is added.
     */
    public void updateORAddListOfMarkers(ArrayList<PickUpDropOffResponseModel.PickUpDropOffModel> pickUpDropOffModelArrayList, boolean isDrop){
        Log.i("Marker", "Update or add list of markers");
        boolean needToRemove;
        String prefix = getPrefixString(isDrop);
        for(int i=markers.size()-1;i>=0;i--) {
            needToRemove = false;
            if(markers.get(i)!= null) {
                String tag = markers.get(i).getTag().toString();
                if (tag.contains(prefix)) {
                    needToRemove = true;
                    for (int j = 0; j < pickUpDropOffModelArrayList.size(); j++) {
                        try{
                            // A status that does not parse skips this entry, so a marker matched
                            // only by such an entry stays marked for removal.
                            int status = Integer.parseInt(pickUpDropOffModelArrayList.get(j).getStatus());
                            if (status == 1 || status == 2 || status == 4) {
                                if (tag.equalsIgnoreCase(prefix + pickUpDropOffModelArrayList.get(j).getOrder_id())) {
                                    needToRemove = false;
                                    updateMarker(pickUpDropOffModelArrayList.get(j), markers.get(i), isDrop);
                                    break;
                                }
                            }
                        }catch(Exception e){}
                    }
                }
            }else{
                needToRemove = true;
            }
            if(needToRemove){
                removeMarker(markers.get(i));
            }
        }

        // Second pass. An entry already matched in the first pass finds its marker here and is not
        // added twice.
        for(int i=0; i<pickUpDropOffModelArrayList.size(); i++){

            try {
                int status = Integer.parseInt(pickUpDropOffModelArrayList.get(i).getStatus());
                if (status == 1 || status == 2 || status == 4) {
                    boolean needToAdd = true;
                    for (int j = 0; j < markers.size(); j++) {
                        try {
                            if (markers.get(j).getTag().toString().equalsIgnoreCase(prefix+pickUpDropOffModelArrayList.get(i).getOrder_id())) {
                                needToAdd = false;
                                break;
                            }
                        } catch (Exception e) {}
                    }
                    if (needToAdd) {
                        addNewMarker(pickUpDropOffModelArrayList.get(i), isDrop);
                    }
                }
            }catch(Exception e){}
        }
    }
    /**
     * Does nothing while the map is not ready. A drop-off is placed at the order's to_ coordinates
     * and a pick-up at its from_ coordinates, with the name as the info-window title.
     */
    public void addNewMarker(PickUpDropOffResponseModel.PickUpDropOffModel pickUpDropOffModel, boolean isDropOff) {
        Log.i("Marker", "Adding new marker");
        String prefix = getPrefixString(isDropOff);
        if (map != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            if (isDropOff) {
                markerOptions.position(new LatLng(pickUpDropOffModel.getTo_latitude(), pickUpDropOffModel.getTo_longitude()));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_from));
            } else {
                markerOptions.position(new LatLng(pickUpDropOffModel.getFrom_latitude(), pickUpDropOffModel.getFrom_longitude()));
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_to));
            }
            markerOptions.title(pickUpDropOffModel.getName());
            // Adding marker on the Google Map
            Marker marker = map.addMarker(markerOptions);
            // The tag, set after the marker is on the map, is the key that
            // updateORAddListOfMarkers later matches orders against.
            marker.setTag(prefix + pickUpDropOffModel.getOrder_id());

            markers.add(marker);
        }
    }

    /**
     * Only the position is updated; title and icon stay as they were when the marker was added.
     */
    public void updateMarker(PickUpDropOffResponseModel.PickUpDropOffModel pickUpDropOffModel,Marker marker,boolean isDropOff) {
        Log.i("Marker", "Updating new marker");
        if (isDropOff) {
            marker.setPosition(new LatLng(pickUpDropOffModel.getTo_latitude(), pickUpDropOffModel.getTo_longitude()));
        } else {
            marker.setPosition(new LatLng(pickUpDropOffModel.getFrom_latitude(), pickUpDropOffModel.getFrom_longitude()));
        }
    }

    /**
     * Drops the marker from both the tracking list and the map.
     */
    public void removeMarker(Marker marker){
        Log.i("Marker", "Removing Single Markers");
        markers.remove(marker);
        marker.remove();
    }

    /**
     * Removes every marker from the map, then replaces the list rather than clearing it.
     */
    public void removeAllMarkers(){
        Log.i("Marker", "Removing All Markers");
        if(markers != null){
            for(int i=markers.size()-1;i>=0;i--){
                markers.get(i).remove();
            }
        }
        markers = new ArrayList<>();
    }

    /**
     * Fits the camera around all markers, plus the current position when a fix exists, with 200
     * pixels of padding. The flag is cleared before the bounds are built, so the fit is attempted
     * at most once.
     */
    public void coverAllPositionsAndZoomInMap(){
        try {
            Log.i("Marker", "Zooming to all markers");
            if (isFirstTimeResponse && markers != null && markers.size() > 0) {
                isFirstTimeResponse = false;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < markers.size(); i++) {
                    builder.include(markers.get(i).getPosition());
                }

                if(currentLatitude != 0 && currentLongitude != 0) {
                    builder.include(new LatLng(currentLatitude, currentLongitude));
                }

                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                map.moveCamera(cu);
            }
        }catch(Exception e){}

    }

    /**
     * Requests driving directions from the first point to the second through the Retrofit
     * directions client. The origin and destination are sent as "lat,lng" strings, for example
     * "12.5,77.1". The reply is handled asynchronously on the callback below.
     */
    public void drawPolyline(final double lat1,final double lng1,final double lat2,final double lng2)
    {
        if(polyline == null) {
            // The progress dialog appears only before the first route; redraws while moving happen
            // without it.
            UIUtils.showSimpleProgress(getActivity());
        }
        Map<String,String> params = new HashMap<String, String>();
        params.put("origin", lat1+","+lng1);
        params.put("destination", lat2+","+lng2);
        params.put("mode","driving");
        params.put("sensor","false");

        Call<GoogleDrawLineResponseModel> call = ApiClient.getGoogleRetrofit().get_google_maps_points(params);
        call.enqueue(new Callback<GoogleDrawLineResponseModel>() {
            @Override
            public void onResponse(Call<GoogleDrawLineResponseModel> call, Response<GoogleDrawLineResponseModel> response) {


                Log.v("Response:", "--" + response.body());
                UIUtils.hideProgressDialog();
                // The screen may have been left before the route came back.
                if(getActivity()==null)
                    return;
                if(btnDirections!=null)
                    btnDirections.setVisibility(View.GONE);

                // Replaced rather than cleared, so a route that yields no points leaves the drawn
                // polyline unchanged.
                markerPoints = new ArrayList<>();
                try {
                    // Only the first route is used. The encoded polyline of each of its steps is
                    // decoded and appended in leg and step order, giving one continuous list.
                    if (response.isSuccessful() && response.body()!=null && response.body().getRoutes()!=null && response.body().getRoutes().size()>0) {
                        for(int i=0;i<response.body().getRoutes().get(0).getLegs().size();i++) {
                            GoogleDrawLineResponseModel.LegModel legModel = response.body().getRoutes().get(0).getLegs().get(i);
                            if(legModel!=null && legModel.getSteps()!=null) {
                                for(int j=0;j<legModel.getSteps().size();j++) {
                                    GoogleDrawLineResponseModel.StepModel stepModel = legModel.getSteps().get(j);
                                    if(stepModel!=null) {
                                        GoogleDrawLineResponseModel.PolylineModel polylineModel = stepModel.getPolyline();
                                        if(polylineModel!=null && polylineModel.getPoints()!=null) {
                                            List<LatLng> decodedPoly = GoogleDrawLineResponseModel.decodePoly(polylineModel.getPoints());
                                            if(decodedPoly!=null) {
                                                markerPoints.addAll(decodedPoly);
                                            }
                                        } 
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    Log.i("Exception", e.getLocalizedMessage());
                }
               
                // With no decoded points only a toast is shown; the existing polyline and camera
                // stay as they were.
                if (markerPoints.size() == 0) {
                    Toast.makeText(getActivity(),"No Routes Found.",Toast.LENGTH_LONG).show();
                }else {
                    //Adding the lat and lng to markerPoints
                    markerPoints.add(0,new LatLng(lat1,lng1));
                    markerPoints.add(new LatLng(lat2,lng2));
                    // Recorded only after a successful route, so the redraw distance is measured
                    // from the origin of the line actually drawn.
                    lastPolylineLatitude = lat1;
                    lastPolylineLongitude = lng1;
                    // The line is created once, 12 px wide, in the app_theme colour and with
                    // z-index 1000; later routes only replace its points.
                    if(polyline == null) {
                        PolylineOptions lineOptions = new PolylineOptions();
                        lineOptions.addAll(markerPoints);
                        lineOptions.width(12);
                        lineOptions.color(getActivity().getResources().getColor(R.color.app_theme));
                        lineOptions.geodesic(true);
                        lineOptions.zIndex(1000);
                        polyline = map.addPolyline(lineOptions);
                    }else{
                        polyline.setPoints(markerPoints);
                    }
                    // Each successful route, redraws included, animates the camera to its origin
                    // at zoom level 19.
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(new LatLng(lat1,lng1), 19);

                    map.animateCamera(center);
                }
            }

            @Override
            public void onFailure(Call<GoogleDrawLineResponseModel> call, Throwable t) {
                // On failure only the dialog is hidden; the polyline and markerPoints keep their
                // previous values.
                UIUtils.hideProgressDialog();
            }
        });
    }

    // Marker tag prefix: "1_" for drop-off markers, "0_" for pick-up markers
    public String getPrefixString(boolean isDrop){
        // The prefix goes before the order id in each tag, so "0_5" and "1_5" are the pick-up and
        // drop-off markers of order 5.
        return isDrop ? "1_":"0_";
    }

}
