package com.syvolor;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.calendar.flexiblecalendar.view.BaseCellView;
import com.syvolor.calendar.flexiblecalendar.view.Cells;
import com.syvolor.controllers.MemoryController;
import com.syvolor.models.ChildModel;
import com.syvolor.models.ParentModel;
import com.syvolor.server.ScheduleRoutes;
import com.syvolor.server.State;
import com.syvolor.server.StubServer;

import com.mikepenz.materialdrawer.Drawer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Predicate;

/**
 * The schedule tests' setting (a rule): the stand-in server (TestHost) with a parent and a child,
 * and the app's memory as after the parent's login with that child selected.
 */
public final class ScheduleFixture extends ExternalResource {
    public StubServer server;
    public State.Parent parent;
    public State.Child child;
    public ScheduleRoutes schedule;

    @Override
    protected void before() throws IOException {
        server = TestHost.startServer(0);
        ParentModel parentModel = TestHost.loggedInParent(server);
        parent = server.state().parent(TestHost.EMAIL);
        child = server.state().addChild(parent.email, "Ana");
        schedule = server.area(ScheduleRoutes.class);
        MemoryController memory = TestHost.memory();
        memory.saveParentModel(parentModel);
        memory.saveParentModelTemp(parentModel);
        ChildModel childModel = new ChildModel();
        childModel.setChildId(String.valueOf(child.id));
        childModel.setName(child.name);
        memory.setSelectedChild(childModel);
    }

    @Override
    protected void after() {
        TestHost.stopServer(server);
    }

    /** Stores an event of the child on the server, lasting the given minutes from start. */
    public ScheduleRoutes.Event addEvent(String name, int type, int repeat, int shift, Calendar start, int minutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, minutes);
        ScheduleRoutes.Event e = new ScheduleRoutes.Event();
        e.id = server.state().nextId();
        e.childId = child.id;
        e.name = name;
        e.type = type;
        e.repeat = repeat;
        e.shift = shift;
        e.notificationTime = "1970-01-01 00:30";
        e.start = format.format(start.getTime());
        e.end = format.format(end.getTime());
        schedule.events.put(e.id, e);
        return e;
    }

    /**
     * Checks the Monday cell of each week row of the month grid showing this month: a first-shift
     * school event on Mondays has its dot in the odd weeks, or in the even ones once switched.
     */
    public static void assertFirstShiftMondays(ViewGroup calendarView, Calendar month, int weekSwitch) {
        // the grid's weeks run from Monday
        Calendar monday = (Calendar) month.clone();
        monday.set(Calendar.DAY_OF_MONTH, 1);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, -1);
        for (int row = 1; row <= 6; row++, monday.add(Calendar.DATE, 7)) {
            BaseCellView cell = (BaseCellView) ((ViewGroup) calendarView.getChildAt(row)).getChildAt(0);
            assertEquals(monday.getTime() + ", switch " + weekSwitch, monday.get(Calendar.WEEK_OF_YEAR) % 2 == 1 == (weekSwitch == 0), !Cells.dots(cell).isEmpty());
        }
    }

    /** Tomorrow at this hour. */
    public static Calendar tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The message of the newest dialog shown ("" if none). */
    public static String lastMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The title of the newest dialog shown, an AndroidX AlertDialog. */
    public static String lastTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        return title.getText().toString();
    }

    /** The first view under root (depth first) that matches. */
    public static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The drawer row of this item, scrolled into the drawer's list. */
    public static View drawerRow(Drawer drawer, long identifier, String name) {
        drawer.getRecyclerView().scrollToPosition(drawer.getPosition(identifier));
        TestHost.idle();
        View label = find(drawer.getRecyclerView(), v -> v instanceof TextView && name.equals(((TextView) v).getText().toString()));
        return (View) label.getParent().getParent() instanceof RecyclerView ? (View) label.getParent() : (View) label.getParent().getParent();
    }
}
