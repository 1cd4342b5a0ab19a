/*
 * Runs the child's home screen. Each onResume fetches the child's schedule, caches it, and
 * rebuilds today's timeline from it. occursOn filters each event, each kept event is pinned to
 * today's date, and its reminder is scheduled. The protected actions dialog sends a 1-based code
 * to RequestPasswordActivity and reacts to the result in onActivityResult. Codes 5 and 6 end the
 * device's role, through removeDevice or directly, and deactivate clears storage and admin rights
 * before it returns to the welcome screen. onStop cancels the pending timeline request.
 */
package com.syvolor.activities.child_activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.global_activities.RequestPasswordActivity;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.adapters.ChildMainScreenAdapter;
import com.syvolor.admin.ParentalAdmin;
import com.syvolor.constants.JsonConstants;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.controllers.MemoryController;
import com.syvolor.helpers.GlobalConstants;
import com.syvolor.helpers.GlobalUrls;
import com.syvolor.helpers.MyNotificationManager;
import com.syvolor.helpers.Utility;
import com.syvolor.interfaces.OnEventClickListener;
import com.syvolor.models.ChildMainScreenModel;
import com.syvolor.models.EventSchedule;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ConstanstKt;
import com.syvolor.utils.ExtensionsKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen on a child's phone, opened at start when a child device is stored: today's
 * timeline from the child's schedule (with a reminder for each event that asks for one), the way
 * to the schedule, to the notice of who monitors this phone, and to the protected actions, each
 * of which needs the parent's password first (RequestPasswordActivity).
 */
public class MainActivityChild extends BaseActivity implements OnEventClickListener, View.OnClickListener {

    /**
     * Row icons of event types 1 to 5; type 6 (application) is not shown, as in the schedule.
     */
    private static final int[] EVENT_ICONS = {R.drawable.child_event_school, R.drawable.child_event_homework,
            R.drawable.child_event_activity, R.drawable.child_event_reminder, R.drawable.child_event_sleep};

    /**
     * The adapter is built over this same list instance. showTimeline therefore clears and refills
     * it in place, then notifies, and never assigns a new list.
     */
    ArrayList<ChildMainScreenModel> timeline = new ArrayList<>();
    ChildMainScreenAdapter childMainScreenAdapter;
    TextView noEventsView;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_main_child);
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, ParentalAdmin.class);

        TextView childNameView = findViewById(R.id.child_name_text);
        // The stored ChildModel saved by AdvancedPermissionsActivity must exist here, because its
        // name is read at once.
        childNameView.setText(getString(R.string.child_greeting, ApplicationController.getInstance().getMemoryController().getChildModel().getName()));
        noEventsView = findViewById(R.id.no_events_text);
        RecyclerView timelineView = findViewById(R.id.timeline_recycler);
        timelineView.setLayoutManager(new LinearLayoutManager(this));
        childMainScreenAdapter = new ChildMainScreenAdapter(timeline, this);
        timelineView.setAdapter(childMainScreenAdapter);

        findViewById(R.id.schedule_button).setOnClickListener(this);
        findViewById(R.id.protection_button).setOnClickListener(this);
        findViewById(R.id.protected_actions_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs in onResume rather than onCreate, so the timeline and its reminders are
        // rebuilt after every return, for example from the schedule screen.
        fetchTimeline();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.schedule_button: startActivity(new Intent(this, ScheduleActivityChild.class)); break;
            case R.id.protection_button:
                ChildProtectionActivity.Companion.startActivity(this);
                break;
            case R.id.protected_actions_button:
                showProtectedActions();
                break;
        }
    }

    @Override
    public void onEventClick(ChildMainScreenModel childMainScreenModel) {
        // The start time shown is the substring at indexes 11 to 15 of the server-format string
        // that showTimeline stored in the model, with the same format used to write it.
        showAlertDialogMessage(childMainScreenModel.getChildEvent() + "\n" + childMainScreenModel.getTime_child_main().substring(11, 16)
                + " " + childMainScreenModel.getChildEventDescription());
    }

    /**
     * The child's schedule (the answer has the schedule's shape), cached like the schedule screen
     * caches it; without an answer the cached events are shown.
     */
    private void fetchTimeline() {
        MemoryController memoryController = ApplicationController.getInstance().getMemoryController();
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) throws JSONException {
                // Only the first entry of data.CHILDREN is read, because the request names a
                // single child_id.
                JSONObject childJson = response.getJSONObject(JsonConstants.DATA).getJSONArray(JsonConstants.CHILDREN).getJSONObject(0);
                JSONArray eventsJson = childJson.getJSONArray(JsonConstants.EVENTS);
                List<EventSchedule> events = new ArrayList<>();
                for (int i = 0; i < eventsJson.length(); i++) {
                    JSONObject eventJson = eventsJson.getJSONObject(i);
                    EventSchedule eventSchedule = new EventSchedule();
                    eventSchedule.setEventId(String.valueOf(eventJson.getInt(JsonConstants.ID)));
                    eventSchedule.setEventName(eventJson.getString(JsonConstants.NAME));
                    eventSchedule.setEventStartTime(eventJson.getString(JsonConstants.START_TIME));
                    eventSchedule.setEventEndTime(eventJson.getString(JsonConstants.END_TIME));
                    eventSchedule.setNotificationType(eventJson.getInt(JsonConstants.NOTIFICATION_STATUS));
                    eventSchedule.setNotificationTime(eventJson.getString(JsonConstants.NOTIFICATION_TIME));
                    // shift is read with optInt, so a missing field becomes 0 and does not throw
                    // like the other getInt fields. Under occursOn's rules, 0 matches neither
                    // shift and so counts as every week.
                    eventSchedule.setEventShift(eventJson.optInt(JsonConstants.SHIFT));
                    eventSchedule.setEventType(eventJson.getInt(JsonConstants.TYPE));
                    eventSchedule.setEventRepeat(eventJson.getInt(JsonConstants.REPEAT));
                    events.add(eventSchedule);
                }
                // The cache is overwritten before drawing, so the error path can show this list
                // the next time there is no answer.
                memoryController.saveEventsList(events);
                showTimeline(events, childJson.getInt(JsonConstants.SCHOOL_STATE) == GlobalConstants.SCHOOL_STATE_ON,
                        childJson.getInt(JsonConstants.WEEK_SWITCH));
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                showAlertDialogMessage(getString(R.string.network_error));
                // Without an answer the cached events are drawn with school assumed on and the
                // default week switch, because the real values come only from the server.
                showTimeline(memoryController.getEventsList(), true, GlobalConstants.WEEK_SWITCH_STATE_DEFAULT);
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("child_id", memoryController.getChildModel().getChildId());
        restNetworkDAO.getJsonObject(GlobalUrls.CHILD_MAIN_SCREEN, params);
    }

    private void showTimeline(List<EventSchedule> events, boolean isSchoolActive, int weekSwitchState) {
        timeline.clear();
        // One server-format parser is used both to read event times and to format each occurrence,
        // so the sort and onEventClick see the same format.
        SimpleDateFormat serverFormat = new SimpleDateFormat(GlobalConstants.DEFAULT_SERVER_TIME_FORMAT);
        SimpleDateFormat hoursFormat = new SimpleDateFormat(ConstanstKt.HOURS_MINUTES_TIME_FORMAT);
        Calendar today = Calendar.getInstance();
        for (EventSchedule event : events) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            try {
                start.setTime(serverFormat.parse(event.getEventStartTime()));
                end.setTime(serverFormat.parse(event.getEventEndTime()));
            } catch (ParseException e) {
                getLogger().withCause(e);
                // An event whose start or end cannot be parsed is passed to the logger and
                // skipped; the rest still show.
                continue;
            }
            // Types outside SCHOOL through SLEEP, such as type 6 (application), are dropped before
            // indexing EVENT_ICONS. This keeps type − 1 within the five icons.
            if (event.getEventType() < GlobalConstants.EVENT_TYPE_SCHOOL || event.getEventType() > GlobalConstants.EVENT_TYPE_SLEEP
                    || !occursOn(event, start, today, isSchoolActive, weekSwitchState)) {
                continue;
            }
            // Only the hour and minute come from the start. The date is today's, so a weekly event
            // first set up weeks ago still lands today. Example: a start of 08:30 on an earlier
            // Monday gives 08:30 today when today is a Monday.
            Calendar occurrence = (Calendar) today.clone();
            occurrence.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
            occurrence.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
            occurrence.set(Calendar.SECOND, 0);
            ChildMainScreenModel model = new ChildMainScreenModel();
            model.setChildEvent(event.getEventName());
            model.setChildEventDescription(getString(R.string.child_event_until, hoursFormat.format(end.getTime())));
            // Type 1 maps to index 0 (school) and type 5 to index 4 (sleep).
            model.setSmileIcon(EVENT_ICONS[event.getEventType() - 1]);
            model.setTime_child_main(serverFormat.format(occurrence.getTime()));
            timeline.add(model);
            // Reminders are scheduled as the timeline is built, so each resume schedules them
            // again from current data.
            scheduleReminder(event, occurrence, hoursFormat.format(start.getTime()), hoursFormat.format(end.getTime()));
        }
        // All occurrences share today's date, so comparing the formatted strings orders the rows
        // by time of day.
        Collections.sort(timeline, (first, second) -> first.getTime_child_main().compareTo(second.getTime_child_main()));
        childMainScreenAdapter.notifyDataSetChanged();
        noEventsView.setVisibility(timeline.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the event, which starts at start, comes on day, by the schedule screen's rules:
     * repeat 2 every day, 3 every week, 4 every month on the start's day; otherwise once, except a
     * school event while school is on, which comes every week on the start's weekday in the weeks
     * of its shift (1 odd weeks of the year, 2 even weeks, swapped by the week switch; other
     * shifts every week).
     */
    static boolean occursOn(EventSchedule event, Calendar start, Calendar day, boolean isSchoolActive, int weekSwitchState) {
        // Comparing year × 1000 + day-of-year rejects days before the start date. For example,
        // start 2024 day 40 gives 2024040 and a day of 2024 day 39 gives 2024039, so the result is
        // false. Day-of-year never exceeds 366, so the year term decides across years.
        if (start.get(Calendar.YEAR) * 1000 + start.get(Calendar.DAY_OF_YEAR) > day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        boolean sameWeekday = start.get(Calendar.DAY_OF_WEEK) == day.get(Calendar.DAY_OF_WEEK);
        switch (event.getEventRepeat()) {
            case GlobalConstants.EVENT_REPEAT_DAY:
                return true;
            case GlobalConstants.EVENT_REPEAT_WEEK:
                return sameWeekday;
            case GlobalConstants.EVENT_REPEAT_MONTH:
                return start.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH);
            default:
                if (event.getEventType() == GlobalConstants.EVENT_TYPE_SCHOOL && isSchoolActive) {
                    // Odd week parity is flipped when the week switch is set. Week 7 counts as odd
                    // normally and as even when switched. Week 8 counts as even normally and as
                    // odd when switched.
                    boolean oddWeek = (day.get(Calendar.WEEK_OF_YEAR) % 2 != 0) != (weekSwitchState == GlobalConstants.WEEK_SWITCH_STATE_SWITCHED);
                    int shift = event.getEventShift();
                    // A FIRST shift needs an odd week and a SECOND shift needs an even week. Any
                    // other shift passes every week. In all cases the weekday must match the
                    // start's.
                    return sameWeekday && (shift == GlobalConstants.EVENT_SHIFT_FIRST ? oddWeek : shift != GlobalConstants.EVENT_SHIFT_SECOND || !oddWeek);
                }
                // One-off events, including school events while school is off, show only on their
                // exact start date.
                return start.get(Calendar.YEAR) == day.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
        }
    }

    /**
     * An event with its reminder on (notification_status 1) gets one notification_time minutes
     * before it starts, unless that moment has passed.
     */
    private void scheduleReminder(EventSchedule event, Calendar occurrence, String startTime, String endTime) {
        // The long literal 60000L keeps the minutes-to-milliseconds product in long arithmetic.
        // Example: an occurrence at 08:00 with notification_time 15 gives a reminder at 07:45.
        // Resuming at 07:50 schedules nothing.
        long reminderTime = occurrence.getTimeInMillis() - event.getNotificationTime() * 60000L;
        if (event.getNotificationType() == GlobalConstants.NOTIFICATION_TYPE_NOTIFY && reminderTime > System.currentTimeMillis()) {
            // The event id is parsed back to an int from the string that fetchTimeline stored. It
            // is passed along with the start, end and lead time.
            new MyNotificationManager(this).scheduleNotification(event.getEventName(), startTime, endTime, occurrence.getTime(),
                    Integer.parseInt(event.getEventId()), event.getNotificationTime(), 0, 0, event.getNotificationType());
        }
    }

    /**
     * The items of child_protected_actions are in the order of RequestPasswordActivity's codes
     * 1 to 6; the code is also the request code of the result.
     */
    private void showProtectedActions() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.protected_actions)
                .setItems(R.array.child_protected_actions, (dialog, which) -> {
                    Intent intent = new Intent(this, RequestPasswordActivity.class);
                    // The dialog index is 0-based while the codes start at 1, so tapping the third
                    // item sends code 3. The same value is also the request code.
                    intent.putExtra(GlobalConstants.REQUEST_CODE_FOR_ACCESS, which + 1);
                    startActivityForResult(intent, which + 1);
                })
                .show();
    }

    /**
     * Codes 1, 2 and 4 are carried out by RequestPasswordActivity itself; 3, 5 and 6 come back here
     * once the password was accepted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or refused password returns without acting, and data is read only after this
        // check.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Turning off protection also requires the "OK" marker in the CHILD_MODEL extra. It
        // removes only the admin rights, keeps the stored device, and stays on this screen.
        if (requestCode == RequestPasswordActivity.REQUEST_CODE_TURN_OFF_PROTECTION && "OK".equals(data.getStringExtra(GlobalConstants.CHILD_MODEL))) {
            devicePolicyManager.removeActiveAdmin(adminComponent);
            showAlertDialogMessage(getString(R.string.protection_turned_off));
        } else if (requestCode == RequestPasswordActivity.REQUEST_CODE_DEACTIVATION) {
            // Deactivation clears this phone locally with no server call. Removing the device
            // first deletes it on the server in removeDevice.
            deactivate(GlobalConstants.DEACTIVATED);
        } else if (requestCode == RequestPasswordActivity.REQUEST_CODE_REMOVE_DEVICE) {
            removeDevice();
        }
    }

    /**
     * Removes this phone from the child's devices on the server, so the child may take another.
     */
    private void removeDevice() {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                Utility.hideProgressDialog();
                // deactivate runs only after the server confirmed the deletion. On a network error
                // the phone keeps its stored device, and the child can retry.
                deactivate(GlobalConstants.DEACTIVATED_CHILD);
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        HashMap<String, String> params = new HashMap<>();
        // The id sent is the server id of the stored DeviceModel, not ANDROID_ID.
        params.put(JsonConstants.DEVICE_ID, String.valueOf(ApplicationController.getInstance().getMemoryController().getDeviceModel().getDeviceId()));
        Utility.showProgressDialog(this, getString(R.string.sending_request), false);
        restNetworkDAO.getJsonObject(GlobalUrls.DELETE_DEVICE_URL, params);
    }

    /**
     * This phone stops being the child's device: everything stored is forgotten (so ParentalAdmin
     * raises no alert) and the welcome screen says why (its extra's name is also its value).
     */
    private void deactivate(String reason) {
        // Storage is cleared before the admin is removed. By the time ParentalAdmin is switched
        // off, no device is stored any more.
        ApplicationController.getInstance().getMemoryController().restartMemory();
        devicePolicyManager.removeActiveAdmin(adminComponent);
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra(reason, reason);
        startActivity(intent);
        // finishAffinity drops this screen from the task, so Back on the welcome screen cannot
        // return to the child's home.
        finishAffinity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the pending CHILD_MAIN_SCREEN request keeps a late answer from redrawing,
        // caching or scheduling reminders after the screen has stopped; the next onResume fetches
        // again.
        ApplicationController.getInstance().cancelPendingRequests(GlobalUrls.CHILD_MAIN_SCREEN);
    }
}
