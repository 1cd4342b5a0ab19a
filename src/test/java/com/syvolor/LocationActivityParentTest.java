/*
 * Drives the parent location screen against the server. setUp registers a parent with one child
 * and two devices, and each test feeds locations or geofences through LocationRoutes. open() then
 * starts the screen for that child and waits until the map is ready and the progress bar is gone.
 * Assertions read the map's markers, polylines, circles and camera, the geofences stored on the
 * server, the latest alert's message, and the selected child kept in memory(). Device points are
 * found by marker title, zones by the tag "GEOFENCE_" plus the fence id, and paths by their
 * device-name tag.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.syvolor.activities.parent_activites.LocationActivityParent;
import com.syvolor.models.ChildModel;
import com.syvolor.models.GeofenceModel;
import com.syvolor.server.LocationRoutes;
import com.syvolor.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityParentTest extends TestHost {
    /**
     * Gives the tests the server's location data: reportLocation feeds points, while addGeofence
     * and geofences set and read the stored zones.
     */
    private LocationRoutes routes;
    private State.Child child;
    private State.Device phone;
    private State.Device tablet;
    /**
     * Both are set by open(); map is the instance handed back by the fragment's getMapAsync.
     */
    private LocationActivityParent activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        routes = server.area(LocationRoutes.class);
        server.state().addParent(EMAIL, PASSWORD, PHONE);
        child = server.state().addChild(EMAIL, "Ana");
        phone = server.state().addDevice(child, "Telefon", "phone-1");
        tablet = server.state().addDevice(child, "Tablet", "tablet-1");
    }

    @Test
    public void showsEachDevicesLatestLocationHistoryAndPath() {
        // Points arrive out of time order: the tablet's 14:10 point is sent before its 14:00 one.
        // The current location is therefore picked by timestamp, not by arrival.
        routes.reportLocation(phone.id, "44.8130", "20.4600", "2025-03-10 13:50:00");
        routes.reportLocation(phone.id, "44.8100", "20.4600", "2025-03-10 14:05:00");
        routes.reportLocation(tablet.id, "44.8000", "20.4500", "2025-03-10 14:10:00");
        routes.reportLocation(tablet.id, "44.7970", "20.4500", "2025-03-10 14:00:00");
        loginAndOpen();

        // Each device's newest point gets a marker titled with its device name, and its snippet
        // ends with the child's name.
        Marker phoneNow = marker("Trenutna lokacija (Telefon)");
        assertEquals(44.81, phoneNow.getPosition().latitude, 1e-6);
        assertEquals(-15f, phoneNow.getRotation(), 0);
        assertTrue(phoneNow.getSnippet().endsWith("Dete: Ana"));
        Marker tabletNow = marker("Trenutna lokacija (Tablet)");
        assertEquals(15f, tabletNow.getRotation(), 0);
        // Older points are markers titled with the bare device name; here each device has one.
        assertEquals(44.813, marker("Telefon").getPosition().latitude, 1e-6);
        assertEquals(44.797, marker("Tablet").getPosition().latitude, 1e-6);

        // The path joins the history point and the current one, hence two points. The first device
        // gets a green dashed line starting with a gap; the second gets a blue one.
        Polyline phonePath = path("Telefon");
        assertEquals(2, phonePath.getPoints().size());
        assertEquals(ContextCompat.getColor(activity, R.color.md_green_300), phonePath.getColor());
        assertTrue(phonePath.getPattern().get(0) instanceof Gap);
        assertTrue(phonePath.getPattern().get(1) instanceof Dash);
        assertEquals(ContextCompat.getColor(activity, R.color.md_blue_400), path("Tablet").getColor());
        // the second device's camera move comes last
        assertEquals(44.8, map.getCameraTarget().latitude, 1e-6);
        // The zoom is 16, and the second device's current marker has its info window open.
        assertEquals(16f, map.getCameraZoom(), 0);
        assertEquals(tabletNow, map.getInfoWindowMarker());
    }

    @Test
    public void historyKeepsPointsFiveMinutesApartAndFartherThan25MetresOfTheFirstTwoDevices() {
        State.Device watch = server.state().addDevice(child, "Sat", "watch-1");
        routes.reportLocation(phone.id, "44.81209", "20.4600", "2025-03-10 10:00:00"); // 10 m from 10:10
        routes.reportLocation(phone.id, "44.8100", "20.4600", "2025-03-10 10:20:00"); // current
        routes.reportLocation(phone.id, "44.8130", "20.4600", "2025-03-10 09:50:00");
        routes.reportLocation(phone.id, "44.8110", "20.4600", "2025-03-10 10:17:00"); // 3 min before 10:20
        routes.reportLocation(phone.id, "44.8120", "20.4600", "2025-03-10 10:10:00");
        routes.reportLocation(watch.id, "44.9000", "20.5000", "2025-03-10 10:20:00");
        loginAndOpen();

        // Of the phone's four older points, only 10:10 and 09:50 stay, newest first. 10:17 is
        // within five minutes of the 10:20 current point, and 10:00 lies about 10 m from the kept
        // 10:10 point. The path then holds the current point plus these two.
        List<Double> history = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if ("Telefon".equals(m.getTitle())) history.add(m.getPosition().latitude);
        }
        assertEquals(List.of(44.812, 44.813), history);
        assertEquals(3, path("Telefon").getPoints().size());
        // The third device's point at latitude 44.9 is the only one that high, so no marker may
        // reach it.
        for (Marker m : map.getMarkers()) {
            assertTrue(m.getTitle(), m.getPosition().latitude < 44.9);
        }
    }

    @Test
    public void createsAGeofenceAtATappedPoint() {
        loginAndOpen();
        // A tap on empty map opens an info window on a new marker; tapping that window opens the
        // create panel.
        map.tapMap(new LatLng(44.815, 20.465));
        Marker add = map.getInfoWindowMarker();
        map.tapInfoWindow(add);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.create_circle_container).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_fence_name)).setText("Škola");
        ((SeekBar) activity.findViewById(R.id.seek_radius_create)).setProgress(300);
        // The unsaved circle follows the seek bar before anything is sent.
        assertEquals(300, map.getCircles().get(0).getRadius(), 0);
        activity.findViewById(R.id.create_geofence_button).performClick();
        // The circle gets its tag only after the saved fence is drawn, so waiting on both covers
        // the server write and the redraw.
        await(() -> routes.geofences(child.id).size() == 1 && map.getCircles().get(0).getTag() != null);

        LocationRoutes.Geofence stored = routes.geofences(child.id).get(0);
        assertEquals("Škola", stored.name);
        assertEquals(300, stored.radius);
        // The server keeps coordinates as strings, so they are parsed before comparison.
        assertEquals(44.815, Double.parseDouble(stored.latitude), 1e-9);
        // the unsaved placeholder circle is gone; the saved one is drawn with its marker
        assertEquals(1, map.getCircles().size());
        Circle circle = map.getCircles().get(0);
        assertEquals("GEOFENCE_" + stored.id, circle.getTag());
        assertEquals(300, circle.getRadius(), 0);
        assertEquals("Škola", markerTagged("GEOFENCE_" + stored.id).getTitle());
        assertEquals("Zona je napravljena.", alert());
        // The new fence is also added to the selected child kept in memory.
        assertEquals(1, memory().getSelectedChild().getGeofencesList().size());
    }

    @Test
    public void geofenceNameNeedsTwoCharactersAndRadiusCountsFrom100() {
        loginAndOpen();
        map.tapMap(new LatLng(44.815, 20.465));
        map.tapInfoWindow(map.getInfoWindowMarker());
        SeekBar seek = activity.findViewById(R.id.seek_radius_create);
        // Going to 300 first makes 50 a real change for the listener. A value under 100 is raised
        // to 100, both on the circle and in the label.
        seek.setProgress(300);
        seek.setProgress(50);
        assertEquals(100, map.getCircles().get(0).getRadius(), 0);
        assertEquals("100 m", ((TextView) activity.findViewById(R.id.tv_radius_create)).getText().toString());

        EditText name = activity.findViewById(R.id.edit_fence_name);
        // One character fails the two-character minimum; the alert names that rule and nothing is
        // stored.
        name.setText("A");
        activity.findViewById(R.id.create_geofence_button).performClick();
        assertEquals("Unesite naziv zone (najmanje 2 znaka).", alert());

        // Surrounding spaces are trimmed before the check and the save. The stored radius is the
        // raised 100, not 50.
        name.setText(" Park ");
        activity.findViewById(R.id.create_geofence_button).performClick();
        await(() -> routes.geofences(child.id).size() == 1);
        assertEquals("Park", routes.geofences(child.id).get(0).name);
        assertEquals(100, routes.geofences(child.id).get(0).radius);
    }

    @Test
    public void editsAndDeletesAGeofence() {
        // addGeofence returns the id that the marker and circle tags carry.
        int id = routes.addGeofence(child.id, "Škola", "44.8150", "20.4650", 150);
        loginAndOpen();
        Marker fence = markerTagged("GEOFENCE_" + id);
        map.tapMarker(fence);
        View window = map.getInfoWindowView();
        assertEquals("Škola", ((TextView) window.findViewById(R.id.fence_name)).getText().toString());
        // The radius is printed as a decimal number of metres, so 150 becomes "150.0 m".
        assertEquals("Radijus: 150.0 m", ((TextView) window.findViewById(R.id.radius)).getText().toString());
        map.tapInfoWindow(fence);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_circle_container).getVisibility());
        EditText name = activity.findViewById(R.id.edit_fence_name_edit);
        assertEquals("Škola", name.getText().toString());
        name.setText("Škola Vuk");
        ((SeekBar) activity.findViewById(R.id.seek_radius_edit)).setProgress(400);
        // The edit slider moves the existing circle at once, before saving.
        assertEquals(400, map.getCircles().get(0).getRadius(), 0);
        activity.findViewById(R.id.save_geofence_button).performClick();
        // The same marker object is renamed once the save returns, so the test waits on its title.
        await(() -> "Škola Vuk".equals(fence.getTitle()));
        assertEquals("Škola Vuk", routes.geofences(child.id).get(0).name);
        assertEquals(400, routes.geofences(child.id).get(0).radius);
        assertEquals("Zona je izmenjena.", alert());

        map.tapMarker(fence);
        map.tapInfoWindow(fence);
        activity.findViewById(R.id.delete_geofence).performClick();
        // Deleting removes the circle, every tagged marker, the fence on the server and the fence
        // in the selected child kept in memory.
        await(() -> map.getCircles().isEmpty());
        assertTrue(routes.geofences(child.id).isEmpty());
        assertTrue(map.getMarkers().stream().noneMatch(m -> m.getTag() != null));
        assertEquals("Zona je obrisana.", alert());
        assertTrue(memory().getSelectedChild().getGeofencesList().isEmpty());
    }

    @Test
    public void renamingAReopenedGeofenceKeepsItsRadius() {
        int id = routes.addGeofence(child.id, "Park", "44.8150", "20.4650", 250);
        loginAndOpen();
        Marker fence = markerTagged("GEOFENCE_" + id);
        EditText name = activity.findViewById(R.id.edit_fence_name_edit);
        // Each round reopens the edit panel and saves only a new name. The radius shown on
        // reopening must come from the fence so that both saves keep 250.
        for (String newName : new String[] {"Park 2", "Park 3"}) {
            map.tapMarker(fence);
            map.tapInfoWindow(fence);
            name.setText(newName);
            activity.findViewById(R.id.save_geofence_button).performClick();
            // Waits for both the server and the marker, so the second round starts from the first
            // save's result.
            await(() -> newName.equals(routes.geofences(child.id).get(0).name) && newName.equals(fence.getTitle()));
        }
        assertEquals(250, routes.geofences(child.id).get(0).radius);
    }

    @Test
    public void networkErrorIsShownAndTheKnownGeofencesStayOnTheMap() {
        // Logs in and keeps the parent, so memory() holds the selected child before the screen
        // opens.
        logInAndKeepParent();
        ChildModel selected = memory().getSelectedChild();
        GeofenceModel known = new GeofenceModel();
        known.setGeofenceId(5);
        known.setGeofenceName("Baka");
        known.setLatitude("44.82");
        known.setLongitude("20.47");
        known.setRadius("200");
        // This fence exists only in memory, not on the server.
        selected.getGeofencesList().add(known);
        memory().setSelectedChild(selected);
        // With the server down, the screen's request fails. It shows the network error and still
        // draws the fences kept in memory, with radius 200 parsed from its string.
        server.stop();
        open();

        assertEquals(text(R.string.network_error), alert());
        assertEquals(200, map.getCircles().get(0).getRadius(), 0);
        assertEquals("Baka", markerTagged("GEOFENCE_5").getTitle());
    }

    private void loginAndOpen() {
        logInAndKeepParent();
        open();
    }

    /** As the parent main screen starts it; waits for the locations answer. */
    private void open() {
        // The child id goes in as the CHILD_ID extra, the way the parent main screen opens this
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivityParent.class)
                .putExtra("CHILD_ID", child.id);
        activity = Robolectric.buildActivity(LocationActivityParent.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.mapViewMainActivity);
        // A one-element array lets the callback hand the map out of the lambda. The wait ends only
        // when the map exists and the progress bar is GONE, which marks the locations answer as
        // handled.
        GoogleMap[] ready = new GoogleMap[1];
        fragment.getMapAsync(m -> ready[0] = m);
        View progress = activity.findViewById(R.id.activityLocationProgressBar);
        await(() -> ready[0] != null && progress.getVisibility() == View.GONE);
        map = ready[0];
    }

    /**
     * Fails if no marker, or more than one marker, has this title, so a point drawn twice is
     * caught.
     */
    private Marker marker(String title) {
        Marker found = null;
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                assertNull("two markers titled " + title, found);
                found = m;
            }
        }
        if (found == null) fail("no marker titled " + title);
        return found;
    }

    /**
     * Returns the first marker with this tag, or fails.
     */
    private Marker markerTagged(String tag) {
        for (Marker m : map.getMarkers()) {
            if (tag.equals(m.getTag())) return m;
        }
        throw new AssertionError("no marker tagged " + tag);
    }

    /**
     * Paths are tagged with their device's name.
     */
    private Polyline path(String deviceName) {
        for (Polyline p : map.getPolylines()) {
            if (deviceName.equals(p.getTag())) return p;
        }
        throw new AssertionError("no path of " + deviceName);
    }

    /**
     * Reads the message of the most recently shown AlertDialog.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
