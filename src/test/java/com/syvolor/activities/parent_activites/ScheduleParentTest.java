/*
 * Robolectric tests of the parent's schedule screen, ScheduleActivityParent, and its editor,
 * CreateEventActivityParent, against server state held by the ScheduleFixture rule. That state is
 * the events map plus the schoolState and weekSwitch maps keyed by the child id. Each test seeds
 * the state and opens the screen through open(), then acts through clicks, WeekViewTouch taps,
 * drawer rows and dialog buttons. The checks cover both the views and what the server stored.
 * Editor flows take the intent the screen started and build the editor from it. They then confirm
 * with clickDialog and await lastMessage until the expected success text appears.
 */
package com.syvolor.activities.parent_activites;

import static com.syvolor.ScheduleFixture.drawerRow;
import static com.syvolor.ScheduleFixture.find;
import static com.syvolor.ScheduleFixture.lastMessage;
import static com.syvolor.ScheduleFixture.lastTitle;
import static com.syvolor.ScheduleFixture.tomorrowAt;
import static com.syvolor.TestHost.await;
import static com.syvolor.TestHost.clickDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.syvolor.R;
import com.syvolor.ScheduleFixture;
import com.syvolor.calendar.WeekView;
import com.syvolor.calendar.WeekViewTouch;
import com.syvolor.calendar.flexiblecalendar.view.BaseCellView;
import com.syvolor.calendar.flexiblecalendar.view.Cells;
import com.syvolor.helpers.DateHelper;
import com.syvolor.server.ScheduleRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The parent's schedule: each job through the screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleParentTest {
    /**
     * A fresh fixture per test; tests read and seed its schedule maps directly.
     */
    @Rule
    public final ScheduleFixture fixture = new ScheduleFixture();

    /**
     * Builds the screen through its whole start-up lifecycle, then blocks until the fetched list
     * has exactly the given number of events; ScheduleRulesTest reuses it.
     */
    static ScheduleActivityParent open(int events) throws Exception {
        ScheduleActivityParent activity = Robolectric.buildActivity(ScheduleActivityParent.class).setup().get();
        await(() -> activity.eventScheduleList.size() == events);
        return activity;
    }

    private static String monthTitle(Calendar month) {
        // The month name in the locale that DateHelper picks, followed by the year, in the same
        // form the screen's monthNameView is expected to show.
        return month.getDisplayName(Calendar.MONTH, Calendar.LONG, DateHelper.getLocaleBasedOnProductFlavors()) + " " + month.get(Calendar.YEAR);
    }

    @Test
    public void showsTheScheduleInEachModeAndFiltersIt() throws Exception {
        // Type 3, repeat 1, shift 0: a one-off activity tomorrow at 10:00, lasting 60 minutes.
        fixture.addEvent("Fudbal", 3, 1, 0, tomorrowAt(10), 60);
        ScheduleActivityParent activity = open(1);
        WeekView week = activity.mWeekView;

        // three days from today: tomorrow's column shows the event in its hour
        assertEquals(3, WeekViewTouch.columns(week));
        // Minute 630 is inside tomorrow's 10:00-11:00 block. On this screen the tap starts an
        // editor whose EVENT extra carries the event's name.
        WeekViewTouch.tap(week, 1, 10 * 60 + 30);
        assertEquals("Fudbal", shadowOf(activity).getNextStartedActivity().getStringExtra("EVENT"));
        activity.findViewById(R.id.one_day_button).performClick();
        assertEquals(1, WeekViewTouch.columns(week));
        activity.findViewById(R.id.week_view_button).performClick();
        // The parent's week mode lays out six columns, where the child's shows seven.
        assertEquals(6, WeekViewTouch.columns(week));

        activity.findViewById(R.id.next_month_button).performClick();
        Calendar nextMonth = Calendar.getInstance();
        // The day is set to 1 before adding a month, so the expected value is the first of next
        // month, which is where the button must move the first visible day.
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        assertEquals(nextMonth.get(Calendar.MONTH), week.getFirstVisibleDay().get(Calendar.MONTH));
        assertEquals(1, week.getFirstVisibleDay().get(Calendar.DAY_OF_MONTH));
        activity.findViewById(R.id.today_button).performClick();
        // Comparing the day of the year shows the button returned the view to today.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), week.getFirstVisibleDay().get(Calendar.DAY_OF_YEAR));

        // the month: one dot, in the activity colour, on tomorrow's date
        activity.findViewById(R.id.month_view_button).performClick();
        // GONE, not just hidden: the week view must give up its space to the month grid.
        assertEquals(View.GONE, week.getVisibility());
        assertEquals(View.VISIBLE, activity.calendarView.getVisibility());
        BaseCellView dotted = (BaseCellView) find(activity.calendarView, v -> v instanceof BaseCellView && !Cells.dots((BaseCellView) v).isEmpty());
        assertEquals(String.valueOf(tomorrowAt(10).get(Calendar.DAY_OF_MONTH)), dotted.getText().toString());
        assertEquals(List.of(R.color.activity_button_color), Cells.dots(dotted));
        // The expected title is the month after tomorrow's, built the same set-day-then-add way.
        Calendar shown = tomorrowAt(10);
        shown.set(Calendar.DAY_OF_MONTH, 1);
        shown.add(Calendar.MONTH, 1);
        activity.findViewById(R.id.next_month_button).performClick();
        assertEquals(monthTitle(shown), activity.monthNameView.getText().toString());
        activity.findViewById(R.id.today_button).performClick();
        assertEquals(monthTitle(Calendar.getInstance()), activity.monthNameView.getText().toString());

        // the drawer's filter hides the activities
        find(drawerRow(activity.result, 7, activity.getString(R.string.activity)),
                v -> v.getId() == R.id.drawer_checkbox_activity).performClick();
        // No cell has dots once the activity filter is off; find returns null when nothing
        // matches.
        assertTrue(find(activity.calendarView, v -> v instanceof BaseCellView && !Cells.dots((BaseCellView) v).isEmpty()) == null);
    }

    /**
     * Landscape, so the drawer list is laid out at the size where scrolling recycles its row
     * holders.
     */
    @Test
    @Config(qualifiers = "land")
    public void aFilterRowSwitchesOnlyItsOwnTypeAfterTheDrawerScrolls() throws Exception {
        fixture.addEvent("Fudbal", 3, 1, 0, tomorrowAt(10), 60);
        ScheduleActivityParent activity = open(1);
        // the drawer's list swiped to its end and back: its rows' holders change hands
        RecyclerView list = activity.result.getRecyclerView();
        // Steps -40 to -1 scroll down 20 pixels each, and steps 0 to 39 scroll back up. The net
        // scroll is zero, but each row passes through recycling.
        for (int step = -40; step < 40; step++) {
            list.scrollBy(0, step < 0 ? 20 : -20);
            // Idling the looper after each step lets the list lay out and rebind holders before
            // the next scroll.
            shadowOf(Looper.getMainLooper()).idle();
        }
        drawerRow(activity.result, 9, activity.getString(R.string.sleeping)).performClick();
        // The activity event must still show, so the sleeping row switched only sleeping and not
        // the type its recycled holder once showed.
        assertEquals(1, WeekViewTouch.shown(activity.mWeekView, 1).size());
    }

    @Test
    public void createsAnEventFromTheMenuAndFromAnEmptySlot() throws Exception {
        ScheduleActivityParent activity = open(0);
        // Moves to next month so the first visible day lies in the future; a tap on a past hour
        // would be refused.
        activity.findViewById(R.id.next_month_button).performClick();
        // Same date form as the yyyy-MM-dd HH:mm:ss extras, so the day can be joined with a time
        // below.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(activity.mWeekView.getFirstVisibleDay().getTime());

        // the floating menu, then "Aktivnost": 08:00-09:00 on the first day shown
        ((FloatingActionMenu) activity.findViewById(R.id.menu)).toggle(false);
        // Runs the main looper's posted work for a second before the buttons' visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_action_buttons).getVisibility());
        activity.findViewById(R.id.activity_button).performClick();
        Intent fromMenu = shadowOf(activity).getNextStartedActivity();
        assertEquals(day + " 08:00:00", fromMenu.getStringExtra("START_TIME"));
        // Robolectric only records a started intent, so the editor is built by hand from it.
        CreateEventActivityParent editor = Robolectric.buildActivity(CreateEventActivityParent.class, fromMenu).setup().get();
        ((EditText) editor.findViewById(R.id.event_title)).setText("Plivanje");
        editor.findViewById(R.id.create_event).performClick();
        // The create click asks for confirmation; the positive button sends the event.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> editor.getString(R.string.event_created_successfully).equals(lastMessage()));
        ScheduleRoutes.Event created = fixture.schedule.events.values().iterator().next();
        assertEquals("Plivanje", created.name);
        // Type 3 comes from the activity button of the floating menu.
        assertEquals(3, created.type);
        assertEquals(day + " 08:00:00", created.start);
        assertEquals(day + " 09:00:00", created.end);
        // The second positive click closes the success dialog, after which the editor must be
        // finishing.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());

        // a tap on an empty hour of that day: the editor asks the type first
        WeekViewTouch.tap(activity.mWeekView, 0, 9 * 60 + 30);
        // The 9:30 tap gives a one-hour slot from the whole hour, 09:00 to 10:00.
        Intent fromSlot = shadowOf(activity).getNextStartedActivity();
        assertEquals(day + " 09:00:00", fromSlot.getStringExtra("START_TIME"));
        assertEquals(day + " 10:00:00", fromSlot.getStringExtra("END_TIME"));
        CreateEventActivityParent slotEditor = Robolectric.buildActivity(CreateEventActivityParent.class, fromSlot).setup().get();
        // With no type in the intent, the editor first shows a list dialog of types.
        ListView types = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // List position 4 must select school, which shows the shift spinner.
        types.performItemClick(null, 4, 4);
        assertEquals(slotEditor.getString(R.string.school), ((TextView) slotEditor.findViewById(R.id.event_type_name)).getText().toString());
        assertEquals(View.VISIBLE, slotEditor.findViewById(R.id.shift_spinner).getVisibility());
        slotEditor.findViewById(R.id.create_event).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> fixture.schedule.events.size() == 2);
        ScheduleRoutes.Event school = fixture.schedule.events.values().toArray(new ScheduleRoutes.Event[0])[1];
        assertEquals(1, school.type);
        // The untouched spinner saves shift 3, which the timeline rules treat as every week.
        assertEquals(3, school.shift);
        // No title was typed, so the school type's name is stored as the event name.
        assertEquals(slotEditor.getString(R.string.school), school.name);
        assertEquals(day + " 09:00:00", school.start);
    }

    @Test
    public void editsAndDeletesATappedEvent() throws Exception {
        ScheduleRoutes.Event event = fixture.addEvent("Fudbal", 3, 1, 0, tomorrowAt(10), 60);
        ScheduleActivityParent activity = open(1);
        // Tapping the event starts the editor with that event in its intent.
        WeekViewTouch.tap(activity.mWeekView, 1, 10 * 60 + 30);
        Intent edit = shadowOf(activity).getNextStartedActivity();

        CreateEventActivityParent editor = Robolectric.buildActivity(CreateEventActivityParent.class, edit).setup().get();
        EditText title = editor.findViewById(R.id.event_title);
        assertEquals("Fudbal", title.getText().toString());
        title.setText("Košarka");
        editor.findViewById(R.id.create_event).performClick();
        // An existing event takes the update path, whose confirmation has its own title.
        assertEquals(editor.getString(R.string.alert_on_event_update), lastTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> editor.getString(R.string.event_updated_successfully).equals(lastMessage()));
        assertEquals("Košarka", fixture.schedule.events.get(event.id).name);
        // Only the name changed, so the stored start must stay as it was.
        assertEquals(event.start, fixture.schedule.events.get(event.id).start);

        // A second editor built from the same intent starts from the event again rather than
        // reusing the first editor.
        CreateEventActivityParent again = Robolectric.buildActivity(CreateEventActivityParent.class, edit).setup().get();
        again.findViewById(R.id.delete_event).performClick();
        // The negative button cancels, so the event must survive.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, fixture.schedule.events.size());
        again.findViewById(R.id.delete_event).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> again.getString(R.string.event_deleted_successfully).equals(lastMessage()));
        assertTrue(fixture.schedule.events.isEmpty());
    }

    @Test
    public void changesTheSchoolSettingsFromTheDrawer() throws Exception {
        // A school event (type 1) with shift 3, which repeats every week; it starts tomorrow and
        // so shows in column 1.
        fixture.addEvent("Matematika", 1, 1, 3, tomorrowAt(8), 45);
        ScheduleActivityParent activity = open(1);
        assertEquals("Matematika", WeekViewTouch.shown(activity.mWeekView, 1).get(0).getName());

        // school off (holidays): confirmed, sent, and the school hours leave the schedule
        find(drawerRow(activity.result, 10, activity.getString(R.string.toogle_school)), v -> v.getId() == R.id.material_drawer_switch).performClick();
        assertEquals(activity.getString(R.string.school_state_turn_off), lastTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> activity.getString(R.string.school_settings_updated).equals(lastMessage()));
        // The server stores 1 for school off; the stored-settings test reads 1 as an unchecked
        // school switch.
        assertEquals(Integer.valueOf(1), fixture.schedule.schoolState.get(fixture.child.id));
        // With school off, tomorrow's column no longer holds the school event.
        assertTrue(WeekViewTouch.shown(activity.mWeekView, 1).isEmpty());

        // the shifts' weeks swapped
        find(drawerRow(activity.result, 11, activity.getString(R.string.toogle_shifts)), v -> v.getId() == R.id.material_drawer_switch).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> Integer.valueOf(1).equals(fixture.schedule.weekSwitch.get(fixture.child.id)));
        // Switching the shifts' weeks leaves the stored school state unchanged.
        assertEquals(Integer.valueOf(1), fixture.schedule.schoolState.get(fixture.child.id));
    }

    @Test
    public void theSchoolSwitchesShowTheStoredSettings() throws Exception {
        fixture.schedule.schoolState.put(fixture.child.id, 1);
        fixture.schedule.weekSwitch.put(fixture.child.id, 1);
        ScheduleActivityParent activity = open(0);
        // The settings are fetched apart from the events, so the test waits for both fields before
        // reading the switches.
        await(() -> activity.schoolState == 1 && activity.weekSwitchState == 1);

        CompoundButton school = (CompoundButton) find(drawerRow(activity.result, 10, activity.getString(R.string.toogle_school)), v -> v.getId() == R.id.material_drawer_switch);
        // A stored 1 means school is off, so the school switch shows unchecked.
        assertFalse(school.isChecked());
        assertTrue(((CompoundButton) find(drawerRow(activity.result, 11, activity.getString(R.string.toogle_shifts)), v -> v.getId() == R.id.material_drawer_switch)).isChecked());
        school.performClick();
        // Because the school is off, clicking its switch asks to turn it on.
        assertEquals(activity.getString(R.string.school_state_turn_on), lastTitle());
    }

    @Test
    public void noLoadingDialogStaysAfterAStopDuringTheFetch() throws Exception {
        ActivityController<ScheduleActivityParent> screen;
        // the stand-in answers neither fetch until both are sent: the screen is left and come back to meanwhile
        synchronized (fixture.server.state()) {
            // Built while the server's state monitor is held, so both fetches stay pending through
            // the stop and restart that follow.
            screen = Robolectric.buildActivity(ScheduleActivityParent.class).setup();
            screen.pause().stop().restart().start().resume();
        }
        ScheduleActivityParent activity = screen.get();
        // After the monitor is released, the replies arrive and the loading dialog must close.
        await(() -> !activity.progressDialog.isShowing());
        // Every dialog shown during the test, not only the loading one, must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * Native graphics, so drawing the icon paints real pixels that can be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBarsArrowAndMenuAreWhite() throws Exception {
        ScheduleActivityParent activity = open(0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView menu = (TextView) find(toolbar, v -> v instanceof ActionMenuItemView);
        assertEquals(Color.WHITE, menu.getCurrentTextColor());

        // the arrow as it is drawn: every pixel it paints is white
        Bitmap arrow = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // A Drawable with empty bounds draws nothing, so bounds must be set before drawing.
        toolbar.getNavigationIcon().setBounds(0, 0, 48, 48);
        toolbar.getNavigationIcon().draw(new Canvas(arrow));
        int painted = 0;
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                // Only fully opaque pixels are checked; half-transparent edge pixels are blended
                // and skipped.
                if (Color.alpha(arrow.getPixel(x, y)) == 255) {
                    assertEquals(Color.WHITE, arrow.getPixel(x, y));
                    painted++;
                }
            }
        }
        // A blank bitmap would pass the loop unchecked, so at least one pixel must have been
        // painted.
        assertTrue(painted > 0);
    }
}
