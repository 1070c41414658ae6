/*
 * Checks the map tab against the local server. It covers which order markers appear, how they
 * follow order changes between polls, and the routes drawn from a GPS fix to an order. Marker tags
 * join a side prefix and an order id: "0_" is a pick-up at the from_ coordinates and "1_" is a
 * drop-off at the to_ coordinates, as the first test verifies. Points are compared as text rounded
 * to five decimals, and routes by their first and last points only. GPS fixes are fed through
 * Robolectric's LocationManager shadow once location permissions are granted.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.brisarix.hpcourierboy.AppTestBase;
import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.GoogleDrawLineResponseModel;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Map tab's markers across polls, and routes drawn from the GPS fix through the Directions stand-in. */
public class MapScreenTest extends AppTestBase {
    /**
     * Number of fixes made so far, used to give each new fix a later elapsed time.
     */
    private long fixes;

    private MapScreen map() {
        return (MapScreen) top();
    }

    /**
     * A sorted set makes the result independent of the order markers were added, and duplicate
     * tags collapse to one, e.g. "[0_101, 1_201]".
     */
    private String tags() {
        TreeSet<String> tags = new TreeSet<>();
        for (Marker marker : map().map.getMarkers()) {
            tags.add(marker.getTag().toString());
        }
        return tags.toString();
    }

    /**
     * Five decimals keep float noise out of comparisons. For example, the point 23.0, 72.55
     * becomes "23.00000,72.55000", and several points are joined by single spaces.
     */
    private static String text(List<LatLng> points) {
        StringBuilder text = new StringBuilder();
        for (LatLng point : points) {
            text.append(String.format(" %.5f,%.5f", point.latitude, point.longitude));
        }
        return text.toString().trim();
    }

    private static String text(LatLng point) {
        return text(Collections.singletonList(point));
    }

    /**
     * Only lines of more than two points count as routes. The result keeps just the ends, e.g.
     * "23.00000,72.55000 23.01600,72.54600".
     */
    private String route() {
        List<LatLng> points = map().polyline.getPoints();
        assertTrue(points.size() > 2);
        return text(points.get(0)) + " " + text(points.get(points.size() - 1));
    }

    /**
     * Waits until the map is ready and has at least one marker, then one more second so polls
     * started by opening the tab are answered before markers are read.
     */
    private void openMapTab() throws Exception {
        activity.findViewById(R.id.tvMap).performClick();
        waitUntil("markers", () -> map().map != null && map().markers.size() > 0);
        long settled = System.currentTimeMillis() + 1000;
        waitUntil("polls answered", () -> System.currentTimeMillis() > settled);
    }

    private LocationManager locations() {
        // Grants both location permissions on the application's shadow before handing back the
        // manager, so code that checks them finds them granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Each fix lies 10 s of elapsed time after the previous one: the first at 10,000,000,000
        // ns, the second at 20,000,000,000 ns.
        location.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
        return location;
    }

    @Test
    public void mapTabShowsOpenOrdersAndFollowsTheServer() throws Exception {
        logIn("ravi@courier.test", "ravi123");
        launch();
        openMapTab();
        assertTrue(bottomBarShown());
        assertEquals("[0_101, 0_102, 0_103, 0_104, 0_105, 0_106, 0_108, 0_110, 1_201, 1_202]", tags());
        for (Marker marker : map().map.getMarkers()) {
            // substring(2) strips the side prefix, so "1_201" looks up order "201" and is compared
            // with its to_ coordinates.
            JsonObject order = server.order(marker.getTag().toString().substring(2));
            String side = marker.getTag().toString().startsWith("1_") ? "to_" : "from_";
            assertEquals(text(new LatLng(order.get(side + "latitude").getAsDouble(),
                    order.get(side + "longitude").getAsDouble())), text(marker.getPosition()));
        }
        CameraUpdate fitted = map().map.getCamera();
        assertNotNull(fitted.getBounds());

        // Order 101 moving to status 3 must remove its pick-up marker, and order 203 moving to
        // status 4 must add drop-off marker 1_203, as the later tag list shows.
        server.order("101").addProperty("status", "3");
        server.order("203").addProperty("status", "4");
        // A tick while the map is hidden sends nothing and leaves the next tick free to poll.
        activity.getSupportFragmentManager().beginTransaction().hide(map()).commitNow();
        map().resetTimer();
        // The pause gives the hidden tick time to run before the map is shown again.
        Thread.sleep(300);
        activity.getSupportFragmentManager().beginTransaction().show(map()).commitNow();
        // This tick runs with the map visible and must poll, bringing both changes.
        map().resetTimer();
        waitUntil("1_203 marker", () -> tags().contains("1_203"));
        assertEquals("[0_102, 0_103, 0_104, 0_105, 0_106, 0_108, 0_110, 1_201, 1_202, 1_203]", tags());
        // The camera object set when markers first loaded is still the current one, so this poll
        // did not move the camera.
        assertSame(fitted, map().map.getCamera());

        // Handing drop-offs 201–203 to courier 2 must clear every drop-off marker after a direct
        // getData call.
        for (String id : new String[] {"201", "202", "203"}) {
            server.order(id).addProperty("courier_boy_id", "2");
        }
        map().getData();
        waitUntil("no drop-off markers", () -> !tags().contains("1_"));
        assertEquals("[0_102, 0_103, 0_104, 0_105, 0_106, 0_108, 0_110]", tags());
    }

    @Test
    public void destinationModeShowsOneOrderAndFollowsTheCourier() throws Exception {
        // Built with a controller so the test can later pause, stop, start and resume the
        // activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        logIn("ravi@courier.test", "ravi123");
        LocationManager locationManager = locations();
        // A cached fix at 23.0, 72.55 lets destination mode draw its route without waiting for a
        // new one.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(23.0, 72.55));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, MapScreen.newInstance(
                new Gson().fromJson(server.order("201"), PickUpDropOffResponseModel.PickUpDropOffModel.class), true)).commit();
        waitUntil("route", () -> map().polyline != null);
        assertEquals("23.00000,72.55000 23.01600,72.54600", route());
        assertEquals("[1_201]", tags());

        // A move of 0.0001° of latitude (about 11 m) leaves the route unchanged. The later move of
        // 0.001° (about 110 m) redraws it from the new fix.
        shadowOf(locationManager).simulateLocation(fix(23.0001, 72.55));
        idle();
        assertEquals("23.00000,72.55000 23.01600,72.54600", route());
        shadowOf(locationManager).simulateLocation(fix(23.001, 72.55));
        waitUntil("redrawn route", () -> route().equals("23.00100,72.55000 23.01600,72.54600"));
        assertEquals("[1_201]", tags());
        // Destination mode leaves the activity's pick-up and drop-off answer unset.
        assertNull(activity.getPickUpAndDropOffResponseModel());

        // GPS stops with the screen and starts again, once, when it comes back.
        controller.pause().stop();
        // Pausing and stopping must remove the location listener, and resuming must add exactly
        // one back, not a duplicate.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
        controller.start().resume();
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        // With no cached fix, the first fix draws the route to a pick-up.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        JsonObject order = server.order("101");
        // false opens order 101 in pick-up mode, so the route ends at its from_ coordinates.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, MapScreen.newInstance(
                new Gson().fromJson(order, PickUpDropOffResponseModel.PickUpDropOffModel.class), false)).commit();
        idle();
        assertNull(map().polyline);
        shadowOf(locationManager).simulateLocation(fix(23.0, 72.55));
        waitUntil("route at the first fix", () -> map().polyline != null);
        assertEquals("23.00000,72.55000 " + text(new LatLng(order.get("from_latitude").getAsDouble(),
                order.get("from_longitude").getAsDouble())), route());
    }

    @Test
    public void directionsRules() throws Exception {
        // Checks decodePoly on a fixed encoded string against three expected points.
        assertEquals("38.50000,-120.20000 40.70000,-120.95000 43.25200,-126.45300",
                text(GoogleDrawLineResponseModel.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@")));

        logIn("ravi@courier.test", "ravi123");
        launch();
        openMapTab();
        click(R.id.btnDirections);
        // Before any GPS fix is set, asking for directions ends in this toast.
        waitForToast("No Routes Found.");
        // Leaving the map before the Directions answer arrives.
        View directions = view(R.id.btnDirections);
        activity.findViewById(R.id.tvOrders).performClick();
        directions.performClick();
        long answered = System.currentTimeMillis() + 1000;
        waitUntil("answer dropped", () -> System.currentTimeMillis() > answered);

        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(23.0, 72.55));
        openMapTab();
        // Tapping the info window of marker 1 selects it as the target, and Directions then routes
        // from the fix to its position.
        Marker target = map().markers.get(1);
        map().map.clickInfoWindow(target);
        click(R.id.btnDirections);
        waitUntil("route", () -> map().polyline != null);
        assertEquals("23.00000,72.55000 " + text(target.getPosition()), route());
        map().map.clickInfoWindow(map().markers.get(0));
        // Selecting another marker keeps the Directions button visible.
        assertEquals(View.VISIBLE, view(R.id.btnDirections).getVisibility());
    }
}
