/*
 * Exercises the applications screens with Robolectric against AppsRoutes, the apps area of the
 * test server. It covers choosing a device, blocking and unblocking apps and categories, time
 * limits and a child's app requests. setUp seeds a parent, the child Mila and her phone; each test
 * installs apps through AppsRoutes before logging in and opening ApplicationsActivityParent. The
 * screen is driven through its lists and dialogs. Helpers at the end find rows by their text, pick
 * options from an app's options dialog, set times in the picker and wait for new dialogs, with
 * settle advancing the main looper between steps. Assertions read the status, days and times
 * stored on AppsRoutes.App objects as well as what the rows show.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syvolor.activities.parent_activites.AppTimeLimitationActivity;
import com.syvolor.activities.parent_activites.ApplicationsActivityParent;
import com.syvolor.models.ApplicationModel;
import com.syvolor.server.AppsRoutes;
import com.syvolor.server.State;
import com.syvolor.utils.InfoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The applications screens against the backend stand-in: a child's apps per device, blocking apps
 * and categories, time limits and the child's app requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTest extends TestHost {

    private AppsRoutes apps;
    private State.Child child;
    private State.Device phone;

    /**
     * Runs before every test, giving each test a parent, the child Mila and one device, Telefon;
     * tests that need more devices add them.
     */
    @Before
    public void setUp() {
        // Kept in a field so that tests can install apps and read back the status the screens
        // stored.
        apps = server.area(AppsRoutes.class);
        server.state().addParent(EMAIL, PASSWORD, PHONE);
        child = server.state().addChild(EMAIL, "Mila");
        phone = server.state().addDevice(child, "Telefon", "android-1");
        // the device choice is static: it outlives a screen, and a test
        ApplicationsActivityParent.selectedDevicePositionTemp = 99;
    }

    @Test
    public void seesTheAppsOfTheDeviceItPicks() throws Exception {
        // A second device makes the screen ask which device to show.
        State.Device tablet = server.state().addDevice(child, "Tablet", "android-2");
        apps.installApp(phone, "Google Chrome", "com.android.chrome", "Internet");
        apps.installApp(tablet, "Minecraft", "com.mojang.minecraftpe", "Igre");
        logInAndKeepParent();

        // Built directly rather than through openApps, because a child with two devices is first
        // shown a chooser dialog.
        ApplicationsActivityParent screen = Robolectric.buildActivity(ApplicationsActivityParent.class).setup().get();
        AlertDialog chooser = awaitDialog(AlertDialog.class, null);
        ListAdapter devices = chooser.getListView().getAdapter();
        // Devices are listed in the order they were added.
        assertEquals("Telefon", devices.getItem(0));
        assertEquals("Tablet", devices.getItem(1));
        // Item 1 is Tablet.
        chooser.getListView().performItemClick(null, 1, 1);
        settle();

        assertEquals("Tablet", text(screen, R.id.current_device));
        RecyclerView list = screen.findViewById(R.id.recycler_view_expand);
        // While collapsed, the list shows one row for each category of the chosen device, and no
        // more.
        assertEquals(List.of("Igre"), texts(list));
        // Tapping a category expands it, and each app row adds its name and status, so Igre is
        // followed by Minecraft and the allowed status.
        row(list, "Igre").performClick();
        settle();
        assertEquals(List.of("Igre", "Minecraft", screen.getString(R.string.app_status_allowed)), texts(list));

        // the card opens the chooser again
        screen.findViewById(R.id.current_device_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        // The list is looked up again after the device switch.
        list = screen.findViewById(R.id.recycler_view_expand);
        assertEquals("Telefon", text(screen, R.id.current_device));
        // Back on Telefon, only its Internet category is listed, collapsed.
        assertEquals(List.of("Internet"), texts(list));
    }

    @Test
    public void blocksAnAppAndACategory() throws Exception {
        AppsRoutes.App chrome = apps.installApp(phone, "Google Chrome", "com.android.chrome", "Internet");
        AppsRoutes.App minecraft = apps.installApp(phone, "Minecraft", "com.mojang.minecraftpe", "Igre");
        AppsRoutes.App roblox = apps.installApp(phone, "Roblox", "com.roblox.client", "Igre");
        logInAndKeepParent();
        // openApps waits until the progress view is gone, so the list is filled.
        ApplicationsActivityParent screen = openApps(null);
        RecyclerView list = screen.findViewById(R.id.recycler_view_expand);
        // Both categories are expanded, so every app row is on screen.
        row(list, "Internet").performClick();
        row(list, "Igre").performClick();
        settle();

        // choose returns the options dialog, and awaitInfo looks past it to read the info message
        // that follows.
        assertEquals(screen.getString(R.string.app_is_successfully_blocked),
                awaitInfo(choose(row(list, "Google Chrome"), screen.getString(R.string.block_this_app))));
        // Blocking one app stores status 2 for it on the server, and the row's second text becomes
        // the blocked status.
        assertEquals(2, chrome.status);
        assertEquals(screen.getString(R.string.app_status_blocked), texts(row(list, "Google Chrome")).get(1));

        // Blocking the category from any one of its apps marks Igre forbidden on the server and
        // also sets status 2 on the other app in it.
        assertEquals("Igre " + screen.getString(R.string.category_is_successfully_blocked),
                awaitInfo(choose(row(list, "Minecraft"), screen.getString(R.string.block_category))));
        assertTrue(apps.isForbidden(phone, "Igre"));
        assertEquals(2, roblox.status);
        assertEquals(screen.getString(R.string.app_status_blocked), texts(row(list, "Roblox")).get(1));

        // Unblocking the category, here from Roblox, sets Minecraft back to status 1 as well.
        assertEquals("Igre " + screen.getString(R.string.category_is_successfully_unblocked),
                awaitInfo(choose(row(list, "Roblox"), screen.getString(R.string.unblock_category))));
        assertFalse(apps.isForbidden(phone, "Igre"));
        assertEquals(1, minecraft.status);
        assertEquals(screen.getString(R.string.app_status_allowed), texts(row(list, "Minecraft")).get(1));

        // back on the all-apps tab the screen reloads what the stand-in stored
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Selecting another tab and then the first one starts a fresh copy of the screen instead
        // of refreshing in place.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        Intent reload = shadowOf(screen).getNextStartedActivity();
        assertEquals(ApplicationsActivityParent.class.getName(), reload.getComponent().getClassName());
        list = openApps(reload).findViewById(R.id.recycler_view_expand);
        row(list, "Internet").performClick();
        settle();
        // The fresh screen reloads from the server, so Chrome still shows as blocked.
        assertEquals(screen.getString(R.string.app_status_blocked), texts(row(list, "Google Chrome")).get(1));
    }

    @Test
    public void blocksACategoryAgainAfterItsAppsWereAllowedOneByOne() throws Exception {
        AppsRoutes.App minecraft = apps.installApp(phone, "Minecraft", "com.mojang.minecraftpe", "Igre");
        apps.installApp(phone, "Roblox", "com.roblox.client", "Igre");
        logInAndKeepParent();
        ApplicationsActivityParent screen = openApps(null);
        RecyclerView list = screen.findViewById(R.id.recycler_view_expand);
        row(list, "Igre").performClick();
        settle();
        // Blocks Igre as a category, then allows both of its apps one at a time.
        awaitInfo(choose(row(list, "Minecraft"), screen.getString(R.string.block_category)));
        awaitInfo(choose(row(list, "Minecraft"), screen.getString(R.string.unblock_this_app)));
        awaitInfo(choose(row(list, "Roblox"), screen.getString(R.string.unblock_this_app)));
        // Once every app in it is allowed, Igre leaves the forbidden list in memory, and blocking
        // the category is offered again.
        assertFalse(memory().getForbidenCategoriesList().contains("Igre"));

        assertEquals("Igre " + screen.getString(R.string.category_is_successfully_blocked),
                awaitInfo(choose(row(list, "Minecraft"), screen.getString(R.string.block_category))));
        assertTrue(apps.isForbidden(phone, "Igre"));
        // The repeated category block reaches the server and sets the app's status again.
        assertEquals(2, minecraft.status);
    }

    @Test
    public void setsAnIntervalOnChosenDays() throws Exception {
        AppsRoutes.App chrome = apps.installApp(phone, "Google Chrome", "com.android.chrome", "Internet");
        logInAndKeepParent();
        ApplicationsActivityParent screen = openApps(null);
        RecyclerView list = screen.findViewById(R.id.recycler_view_expand);
        row(list, "Internet").performClick();
        settle();
        // The time-limit option starts AppTimeLimitationActivity for a result, and that intent is
        // used to build the limit screen.
        choose(row(list, "Google Chrome"), screen.getString(R.string.app_time_limit));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();

        AppTimeLimitationActivity limit = Robolectric.buildActivity(AppTimeLimitationActivity.class, request.intent).setup().get();
        // Interval mode is switched on, then Monday and Wednesday are chosen.
        limit.findViewById(R.id.interval_switch).performClick();
        limit.findViewById(R.id.monday_container).performClick();
        limit.findViewById(R.id.wednesday_container).performClick();
        // Times are set through the picker dialog, from 09:00 to 17:30.
        pickTime(limit, R.id.start_time, 9, 0);
        pickTime(limit, R.id.end_time, 17, 30);
        limit.findViewById(R.id.button_save).performClick();
        AlertDialog done = awaitDialog(AlertDialog.class, null);
        assertEquals(limit.getString(R.string.time_limit_success), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // An interval stores status 4, the days as numbers with Monday as 1 and Wednesday as 3,
        // and zero-padded times.
        assertEquals(4, chrome.status);
        assertEquals(List.of(1, 3), chrome.days);
        assertEquals("09:00", chrome.startTime);
        assertEquals("17:30", chrome.endTime);
        assertEquals(Activity.RESULT_OK, shadowOf(limit).getResultCode());
        // The limit screen's result is handed back to the apps screen, which then shows the
        // interval on Chrome's row.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(limit).getResultIntent());
        settle();
        assertEquals(screen.getString(R.string.app_status_interval, "09:00", "17:30"), texts(row(list, "Google Chrome")).get(1));
    }

    @Test
    public void allowsARequestedAppAndTheRequestLeaves() throws Exception {
        AppsRoutes.App chrome = apps.installApp(phone, "Google Chrome", "com.android.chrome", "Internet");
        // Chrome starts out blocked and requested by the child.
        chrome.status = 2;
        apps.requestApp(chrome);
        logInAndKeepParent();
        // These extras open the requests tab, position 1, for Mila's phone.
        Intent intent = new Intent().putExtra("PARENT_APPS_FRAGMENT_POSITION", 1)
                .putExtra("CHILD_NAME_NOTIFICATION", "Mila").putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", String.valueOf(phone.id));
        ApplicationsActivityParent screen = openApps(intent);
        RecyclerView requests = screen.findViewById(R.id.child_requests_recycler);

        row(requests, "Google Chrome").performClick();
        // A request for a blocked app offers to enable it on the positive button.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.enable_app), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing ask makes awaitDialog skip the question and wait for the result dialog that
        // follows it.
        AlertDialog done = awaitDialog(AlertDialog.class, ask);
        assertEquals("Google Chrome " + screen.getString(R.string.app_is_successfully_unblocked),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // Allowing the app sets status 1 on the server and clears the pending request.
        assertEquals(1, chrome.status);
        assertTrue(apps.pendingRequests().isEmpty());
        // the list shows the request allowed at once
        ImageView icon = row(requests, "Google Chrome").findViewById(R.id.app_status_icon);
        assertEquals(R.drawable.check_ok_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Dismissing the result restarts the screen and keeps the requests tab.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent reload = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, reload.getIntExtra("PARENT_APPS_FRAGMENT_POSITION", 0));
        ApplicationsActivityParent again = openApps(reload);
        // The requests list's parent holds the empty-state view, which is visible now that no
        // request is left.
        assertEquals(View.VISIBLE, ((View) again.findViewById(R.id.child_requests_recycler).getParent())
                .findViewById(R.id.no_result_wrapper).getVisibility());
        assertEquals(1, ((TabLayout) again.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void aNotificationForADeviceTheChildNoLongerHasAsksForTheDevice() throws Exception {
        State.Device tablet = server.state().addDevice(child, "Tablet", "android-2");
        // The old device is added and then removed from the child, so its id no longer matches any
        // device the child has.
        State.Device old = server.state().addDevice(child, "Stari telefon", "android-0");
        child.devices.remove(old);
        apps.requestApp(apps.installApp(tablet, "Minecraft", "com.mojang.minecraftpe", "Igre"));
        logInAndKeepParent();
        Intent intent = new Intent().putExtra("PARENT_APPS_FRAGMENT_POSITION", 1)
                .putExtra("CHILD_NAME_NOTIFICATION", "Mila").putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", String.valueOf(old.id));
        // Built directly, because the notification's device is unknown and the screen must ask
        // rather than open it.
        ApplicationsActivityParent screen = Robolectric.buildActivity(ApplicationsActivityParent.class, intent).setup().get();
        AlertDialog chooser = awaitDialog(AlertDialog.class, null);
        // The screen asks through a chooser and starts no other screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // With the old device gone, the list is Telefon then Tablet, so item 1 is Tablet.
        chooser.getListView().performItemClick(null, 1, 1);
        settle();
        assertEquals("Tablet", text(screen, R.id.current_device));
        assertEquals(1, ((TabLayout) screen.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        // row throws if Minecraft's request is not listed, so this call is the check.
        row(screen.findViewById(R.id.child_requests_recycler), "Minecraft");
    }

    @Test
    public void aRequestTakesItsAppsStatusAfterAChange() throws Exception {
        AppsRoutes.App game = apps.installApp(phone, "Igrica", "com.igrica", "Igre");
        // The game starts out blocked and requested.
        game.status = 2;
        apps.requestApp(game);
        logInAndKeepParent();
        ApplicationsActivityParent screen = openApps(null);
        RecyclerView list = screen.findViewById(R.id.recycler_view_expand);
        row(list, "Igre").performClick();
        settle();
        // Allowing the app from the list, not from the request, changes its status to 1.
        awaitInfo(choose(row(list, "Igrica"), screen.getString(R.string.unblock_this_app)));
        assertEquals(1, game.status);

        // The request follows the new status: its dialog shows the recall message and offers to
        // block.
        row(screen.findViewById(R.id.child_requests_recycler), "Igrica").performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.child_request_app_message_recall), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals(screen.getString(R.string.block_this_app), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void categoryStateFollowsItsApps() throws Exception {
        AppsRoutes.App minecraft = apps.installApp(phone, "Minecraft", "com.mojang.minecraftpe", "Igre");
        AppsRoutes.App roblox = apps.installApp(phone, "Roblox", "com.roblox.client", "Igre");
        logInAndKeepParent();
        ApplicationsActivityParent screen = openApps(null);
        RecyclerView list = screen.findViewById(R.id.recycler_view_expand);
        row(list, "Igre").performClick();
        settle();

        // one app blocked: the category is not
        awaitInfo(choose(row(list, "Minecraft"), screen.getString(R.string.block_this_app)));
        assertFalse(memory().getForbidenCategoriesList().contains("Igre"));
        // all its apps blocked: the category is, on the phone and on the stand-in
        awaitInfo(choose(row(list, "Roblox"), screen.getString(R.string.block_this_app)));
        assertTrue(memory().getForbidenCategoriesList().contains("Igre"));
        assertTrue(apps.isForbidden(phone, "Igre"));

        // an app installed later in a blocked category is blocked with it, and offers to unblock
        apps.installApp(phone, "Among Us", "com.innersloth.spacemafia", "Igre");
        // A fresh screen picks up the new app from the server.
        list = openApps(null).findViewById(R.id.recycler_view_expand);
        row(list, "Igre").performClick();
        settle();
        assertEquals(screen.getString(R.string.app_status_blocked), texts(row(list, "Among Us")).get(1));
        row(list, "Among Us").performClick();
        // A blocked app's options start with unblocking the app, then unblocking the category.
        ListAdapter options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(screen.getString(R.string.unblock_this_app), options.getItem(0));
        assertEquals(screen.getString(R.string.unblock_category), options.getItem(1));
        // The options are closed without choosing.
        ShadowDialog.getLatestDialog().dismiss();

        // a category whose apps are all allowed is no longer blocked, whatever the list says
        minecraft.status = 1;
        roblox.status = 1;
        apps.app(phone, "com.innersloth.spacemafia").status = 1;
        // The server still lists Igre as forbidden after the statuses were changed directly.
        assertTrue(apps.isForbidden(phone, "Igre"));
        openApps(null);
        // Opening the screen drops Igre from the forbidden list in memory, because none of its
        // apps is blocked.
        assertFalse(memory().getForbidenCategoriesList().contains("Igre"));
    }

    @Test
    public void timeLimitChecksRefuseBadEntries() throws Exception {
        AppsRoutes.App chrome = apps.installApp(phone, "Google Chrome", "com.android.chrome", "Internet");
        logInAndKeepParent();
        // Built straight from chromeModel, without going through the apps screen.
        AppTimeLimitationActivity limit = Robolectric.buildActivity(AppTimeLimitationActivity.class,
                new Intent().putExtra("app_model", chromeModel())).setup().get();

        // no day chosen
        limit.findViewById(R.id.button_save).performClick();
        // latestInfo also requires the dialog to be an InfoDialog.
        assertEquals(limit.getString(R.string.days_is_not_valid), latestInfo());
        // an interval that ends before it starts
        limit.findViewById(R.id.monday_container).performClick();
        limit.findViewById(R.id.interval_switch).performClick();
        // 10:00 to 08:00 ends before it starts and is refused; nothing reaches the server, so
        // Chrome's status stays 0.
        pickTime(limit, R.id.start_time, 10, 0);
        pickTime(limit, R.id.end_time, 8, 0);
        limit.findViewById(R.id.button_save).performClick();
        assertEquals(limit.getString(R.string.time_is_not_vailid), latestInfo());
        assertEquals(0, chrome.status);

        // daily hours stay within 1..23
        limit.findViewById(R.id.hours_switch).performClick();
        // One decrease shows 1, the lower bound.
        limit.findViewById(R.id.decrease_button).performClick();
        assertEquals("1", text(limit, R.id.pick_hours));
        // Twenty-five increases stop at 23.
        for (int i = 0; i < 25; i++) limit.findViewById(R.id.increase_button).performClick();
        assertEquals("23", text(limit, R.id.pick_hours));
        limit.findViewById(R.id.button_save).performClick();
        // Saving in hours mode shows a dialog, and the server then holds status 3, 23 hours and
        // Monday, chosen earlier, as day 1.
        awaitDialog(AlertDialog.class, null);
        assertEquals(3, chrome.status);
        assertEquals(23, chrome.hours);
        assertEquals(List.of(1), chrome.days);
    }

    @Test
    public void theTimePickerOutlivesARotation() throws Exception {
        apps.installApp(phone, "Google Chrome", "com.android.chrome", "Internet");
        logInAndKeepParent();
        ActivityController<AppTimeLimitationActivity> limit = Robolectric.buildActivity(AppTimeLimitationActivity.class,
                new Intent().putExtra("app_model", chromeModel())).setup();
        // The picker is opened, and the activity is then recreated while it shows.
        limit.get().findViewById(R.id.interval_switch).performClick();
        limit.get().findViewById(R.id.start_time).performClick();
        settle();
        limit.recreate();
        settle();
        // After recreation the latest dialog is again a time picker, and setting it fills the new
        // activity's start field, zero-padded.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("07:45", text(limit.get(), R.id.start_time));
    }

    @Test
    public void aFailedFetchClosesTheScreen() throws Exception {
        logInAndKeepParent();
        // Stopping the server makes the screen's first fetch fail.
        server.stop();
        ApplicationsActivityParent screen = Robolectric.buildActivity(ApplicationsActivityParent.class).setup().get();
        // Waits for the screen to finish, with settle handed to await, then reads the network
        // error info.
        await(screen::isFinishing, AppsTest::settle);
        assertEquals(screen.getString(R.string.network_error), latestInfo());
    }

    // ---- helpers

    /** Chrome on the phone, as the apps screen hands it to the time limits screen. */
    private ApplicationModel chromeModel() {
        ApplicationModel model = new ApplicationModel();
        model.setApp_name("Google Chrome", null);
        model.setApp_package("com.android.chrome");
        model.setCategory("Internet");
        // The device id goes in as the string form of phone.id, with status 1.
        model.setDeviceId(String.valueOf(phone.id));
        model.setStatus(1);
        return model;
    }

    /** Starts the screen as the main screen would, and waits until it shows the device's tabs. */
    private static ApplicationsActivityParent openApps(Intent intent) throws Exception {
        // Callers pass null for a plain start, or the restart intent an earlier screen started.
        ApplicationsActivityParent screen = Robolectric.buildActivity(ApplicationsActivityParent.class, intent).setup().get();
        // The progress view turning GONE marks the fetch as done, and one more settle lets the
        // list lay out its rows.
        await(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE, AppsTest::settle);
        settle();
        return screen;
    }

    /** Taps an app row, then the option with this text; returns the options dialog. */
    private static Dialog choose(View appRow, String option) {
        // Remembered so that a tap which opens no new dialog fails the assert below.
        Dialog before = ShadowDialog.getLatestDialog();
        appRow.performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(options != before);
        ListAdapter items = options.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Options are matched by the exact text of the adapter item; the first match is
            // tapped, and settle lets its work run.
            if (option.equals(items.getItem(i))) {
                options.getListView().performItemClick(null, i, i);
                settle();
                return options;
            }
        }
        // Fails the test when the text is not among the options.
        throw new AssertionError(option + " is not offered");
    }

    /**
     * Taps a time field, sets the picker that opens to the given hour and minute and confirms it,
     * settling after each step so the dialog is shown and its result applied.
     */
    private static void pickTime(Activity activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        settle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The message of the info dialog (BaseActivity/BaseFragment.showAlertDialogMessage) shown after that one. */
    private static String awaitInfo(Dialog before) throws Exception {
        // Waiting past before keeps an earlier InfoDialog that is still showing from being read.
        return shadowOf(awaitDialog(InfoDialog.class, before)).getMessage().toString();
    }

    /**
     * Runs due work, then requires the latest dialog to be an InfoDialog and returns its message.
     */
    private static String latestInfo() {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InfoDialog);
        return shadowOf((InfoDialog) dialog).getMessage().toString();
    }

    /** Waits for a new showing dialog of this type (other than before). */
    private static <T extends Dialog> T awaitDialog(Class<T> type, Dialog before) throws Exception {
        // A match must be of the type, must not be before and must be showing; a null before
        // accepts any dialog.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return type.isInstance(d) && d != before && d.isShowing();
        }, AppsTest::settle);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Runs what is due on the main looper, layout passes included. */
    private static void settle() {
        // Advances the looper clock by 20 ms, running everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of a list that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Only rows the RecyclerView has laid out as children are searched, so a row outside the
        // laid-out area is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The failure lists the texts shown, so a missing row can be traced.
        throw new AssertionError(text + " not in " + texts(list));
    }
}
