/*
 * Checks the parent main screen after a real login. @Before registers the parent on the server,
 * and each test adds children and devices to the server state. logInAndOpenMainScreen then logs in
 * on the login screen, which stores children and devices in memory(), and builds
 * MainActivityParent. Drawer rows are read through drawerRows, which lays the list out at 600 by
 * 3000 pixels so every row gets a view holder. Assertions check row views, memory() and the
 * activities started on Robolectric's shadow application.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.activities.global_activities.LoginActivity;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.activities.parent_activites.ApplicationsActivityParent;
import com.syvolor.activities.parent_activites.KeywordAlertActivity;
import com.syvolor.activities.parent_activites.MainActivityParent;
import com.syvolor.activities.parent_activites.NoChildActivity;
import com.syvolor.activities.parent_activites.NoChildDeviceActivity;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.server.State;
import com.syvolor.services.ParentSyncGcmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The parent main screen, after a login on the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestHost {

    @Before
    public void addParent() {
        server.state().addParent(EMAIL, PASSWORD, PHONE);
    }

    @Test
    public void drawerListsChildrenWithDevicesAndPickedChildGetsItsScreens() {
        // The phone reports battery 15, location on, protection on and a sync just now. The tablet
        // reports nothing, and the second child has no device.
        State.Child ana = server.state().addChild(EMAIL, "Ana");
        State.Device phone = server.state().addDevice(ana, "Telefon", "a-1");
        phone.batteryStatus = "15";
        phone.locationSensor = 1;
        phone.securityStatus = true;
        phone.lastSync = belgradeNow();
        phone.timezone = "Europe/Belgrade";
        server.state().addDevice(ana, "Tablet", "a-2");
        server.state().addChild(EMAIL, "Marko");
        MainActivityParent main = logInAndOpenMainScreen();

        // Four drawer items: the two child rows first, then two more entries.
        assertEquals(4, drawerRows(main).getAdapter().getItemCount());
        View anaRow = row(main, 0);
        assertEquals("Ana", text(anaRow, R.id.material_drawer_name));
        assertEquals("Telefon", text(anaRow, R.id.material_drawer_description));
        // The battery text "15" becomes the progress value 15.
        assertEquals(15, ((ProgressBar) anaRow.findViewById(R.id.battery_progress)).getProgress());
        // The phone synced just now, so its sync warning is hidden.
        assertEquals(View.GONE, anaRow.findViewById(R.id.sync_container).getVisibility());
        assertEquals("Tablet", text(anaRow, R.id.device_description_2));
        // the tablet never reported its location or synced
        assertEquals(View.VISIBLE, anaRow.findViewById(R.id.location_container_2).getVisibility());
        assertEquals(View.VISIBLE, anaRow.findViewById(R.id.sync_container_2).getVisibility());
        View markoRow = row(main, 1);
        assertEquals("Marko", text(markoRow, R.id.material_drawer_name));
        // With no device, the second-device battery block is hidden.
        assertEquals(View.GONE, markoRow.findViewById(R.id.battery_container_2).getVisibility());

        // Picking a child in the drawer updates the selected child in memory and the header name.
        // The keywords card then goes to the no-device screen because this child has none.
        markoRow.performClick();
        idle();
        assertEquals("Marko", memory().getSelectedChild().getName());
        assertEquals("Marko", ((TextView) main.findViewById(R.id.selected_child_name)).getText().toString());
        main.findViewById(R.id.card_keywords).performClick();
        assertStarted(NoChildDeviceActivity.class);

        // Picking the first child again lets the same card open the alert-word screen.
        row(main, 0).performClick();
        idle();
        assertEquals("Ana", memory().getSelectedChild().getName());
        main.findViewById(R.id.card_keywords).performClick();
        assertStarted(KeywordAlertActivity.class);
    }

    /**
     * Native graphics and a phone-sized screen give real text widths, so the row is measured as on
     * a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    public void eachDeviceShowsItsNameAndWarningsInFullOnAPhone() {
        State.Child ana = server.state().addChild(EMAIL, "Ana");
        State.Device phone = server.state().addDevice(ana, "Anin telefon", "a-1");
        phone.locationSensor = 1;
        phone.securityStatus = false;
        phone.lastSync = belgradeNow();
        phone.timezone = "Europe/Belgrade";
        // the tablet reports location off, protection off and no sync
        server.state().addDevice(ana, "Anin tablet", "a-2");
        RecyclerView rows = logInAndOpenMainScreen().findViewById(R.id.material_drawer_recycler_view);
        // the row as the drawer lays it out on this phone
        idle();
        // The holder comes from the drawer's own layout rather than from layOut, so its real width
        // is what gets checked.
        View anaRow = rows.findViewHolderForAdapterPosition(0).itemView;
        for (int id : new int[] {R.id.material_drawer_description, R.id.device_description_2}) {
            assertShownInFull(anaRow, anaRow.findViewById(id));
        }
        // The first child of each warning container is its text view.
        for (int id : new int[] {R.id.security_container, R.id.location_container_2, R.id.security_container_2, R.id.sync_container_2}) {
            assertShownInFull(anaRow, ((ViewGroup) anaRow.findViewById(id)).getChildAt(0));
        }
    }

    @Test
    public void menuIconIsWhiteOnTheBar() {
        Toolbar toolbar = logInAndOpenMainScreen().findViewById(R.id.toolbar);
        // Only the red, green and blue bits are compared; the mask drops alpha.
        assertEquals(Color.WHITE & 0xFFFFFF, ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getColor() & 0xFFFFFF);
    }

    @Test
    public void withoutChildrenNoChildScreenLeadsBackToLogin() {
        MainActivityParent main = logInAndOpenMainScreen();
        // Without children, the header asks to choose a child and the keywords card opens the
        // no-child screen.
        assertEquals(text(R.string.main_choose_child), ((TextView) main.findViewById(R.id.selected_child_name)).getText().toString());

        main.findViewById(R.id.card_keywords).performClick();
        assertStarted(NoChildActivity.class);

        NoChildActivity noChild = Robolectric.buildActivity(NoChildActivity.class).setup().get();
        // Its sync button starts the login screen, finishes itself and clears the temporary
        // parent.
        noChild.findViewById(R.id.sync).performClick();
        Intent toLogin = assertStarted(LoginActivity.class);
        assertTrue(noChild.isFinishing());
        assertNull(memory().getParentModelTemp());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The login screen built from that intent shows the no-child message. The dialog's context
        // is a wrapper, so its base context is what gets compared with the login activity.
        assertEquals(text(R.string.no_child_login), dialogMessage());
        assertSame(login, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void syncBroadcastReloadsTheDrawer() {
        State.Child ana = server.state().addChild(EMAIL, "Ana");
        server.state().addDevice(ana, "Telefon", "a-1");
        MainActivityParent main = logInAndOpenMainScreen();
        // At first the child has one device, so the second battery block is hidden and the
        // location warning shows.
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.battery_container_2).getVisibility());
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.location_container).getVisibility());

        // what a sync stores: the child's phone now reports its location, and a second device
        List<ChildModel> children = memory().getChildList();
        // Changes memory the way a sync would: the phone now reports its location, and a second
        // device is added through a new list holding the old devices plus the tablet.
        children.get(0).getDeviceModelList().get(0).setLocationStatus(1);
        DeviceModel tablet = new DeviceModel();
        tablet.setName("Tablet");
        tablet.setBatteryStatus("80");
        List<DeviceModel> devices = new ArrayList<>(children.get(0).getDeviceModelList());
        devices.add(tablet);
        children.get(0).setDeviceModelList(devices);
        memory().saveChildsList(children);
        // The SYNC_RESULT broadcast makes the screen reload the drawer from memory; idle() runs
        // the receiver before the checks.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(ParentSyncGcmService.SYNC_RESULT).putExtra("childId", 1));
        idle();

        View anaRow = row(main, 0);
        assertEquals(View.VISIBLE, anaRow.findViewById(R.id.battery_container_2).getVisibility());
        assertEquals("Tablet", text(anaRow, R.id.device_description_2));
        // The phone now reports its location, so its warning is hidden; the selected child also
        // picks up both devices.
        assertEquals(View.GONE, anaRow.findViewById(R.id.location_container).getVisibility());
        assertEquals(2, memory().getSelectedChild().getDeviceModelList().size());
    }

    @Test
    public void subscriptionStaysUnpaidWithoutStore() {
        MainActivityParent main = logInAndOpenMainScreen();
        // With no children, the subscription entry is the first row and shows no badge.
        View subscription = row(main, 0);
        assertEquals(text(R.string.drawer_subscribe), text(subscription, R.id.material_drawer_name));
        assertEquals(View.GONE, subscription.findViewById(R.id.material_drawer_badge_container).getVisibility());

        subscription.performClick();
        idle();
        // Without a store, the click changes nothing: no subscription is stored and the screen
        // stays open.
        assertFalse(memory().getIsSubscriber());
        assertFalse(main.isFinishing());
    }

    @Test
    public void logOutForgetsEverythingAndOpensWelcome() {
        State.Child ana = server.state().addChild(EMAIL, "Ana");
        server.state().addDevice(ana, "Telefon", "a-1");
        MainActivityParent main = logInAndOpenMainScreen();

        // With one child, the log-out entry sits at position 2.
        View logout = row(main, 2);
        assertEquals(text(R.string.log_out), text(logout, R.id.material_drawer_name));
        logout.performClick();
        idle();
        assertStarted(WelcomeActivity.class);
        assertTrue(main.isFinishing());
        // Log-out empties the children, drops the selection and leaves an empty access token, then
        // opens the welcome screen and finishes the main one.
        assertTrue(memory().getChildList().isEmpty());
        assertNull(memory().getSelectedChild());
        assertEquals("", memory().getAccessToken());
    }

    @Test
    public void appRequestNotificationOpensApplicationsOnTheRequestsTab() {
        State.Child ana = server.state().addChild(EMAIL, "Ana");
        server.state().addDevice(ana, "Telefon", "a-1");
        logInAndOpenMainScreen();
        // A second main screen, started with the extras a notification carries, opens the
        // applications screen on tab position 1.
        Intent fromPin = new Intent(RuntimeEnvironment.getApplication(), MainActivityParent.class)
                .putExtra("OPEN_INTENT", "OPEN_APP_INTENT").putExtra("CHILD_NAME_NOTIFICATION", "Ana");
        Robolectric.buildActivity(MainActivityParent.class, fromPin).setup();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApplicationsActivityParent.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("PARENT_APPS_FRAGMENT_POSITION", 0));
    }

    /** Logs in on the login screen, which stores the children and devices; then the main screen. */
    private MainActivityParent logInAndOpenMainScreen() {
        // Order matters: the main screen reads the children and devices that the login stored.
        logInParent();
        return Robolectric.buildActivity(MainActivityParent.class).setup().get();
    }

    private static RecyclerView drawerRows(Activity main) {
        RecyclerView rows = main.findViewById(R.id.material_drawer_recycler_view);
        // The tall layout gives every drawer row a view holder, so
        // findViewHolderForAdapterPosition finds any position.
        layOut(rows, 600, 3000);
        return rows;
    }

    private static View row(Activity main, int position) {
        return drawerRows(main).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text is as wide as it needs and lies within the row. */
    private static void assertShownInFull(View row, View view) {
        TextView text = (TextView) view;
        int left = 0;
        // Adds each view's left offset up the parent chain until reaching the row, giving the
        // text's left edge in row coordinates.
        for (View v = text; v != row; v = (View) v.getParent()) left += v.getLeft();
        String shown = text.getText().toString();
        // The text must be visible, at least as wide as its measured string, and end before the
        // row's end padding.
        assertTrue(shown + " is cut", text.getVisibility() == View.VISIBLE && text.getWidth() >= text.getPaint().measureText(shown)
                && left + text.getWidth() <= row.getWidth() - row.getPaddingEnd());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Formats the current time as wall time in that zone as "yyyy-MM-dd HH:mm:ss", so a sync
     * stamped with it counts as recent.
     */
    private static String belgradeNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Belgrade"));
        return format.format(new Date());
    }
}
