/*
 * Runs the screen where a parent creates, edits or deletes a scheduled event for the child
 * currently selected in ApplicationController's memory controller. onCreate picks one of three
 * modes from the intent extras, fills the form from start and end strings in "yyyy-MM-dd HH:mm:ss"
 * form, and wires all listeners. The start and end instants live in two static Calendars that the
 * static picker fragments mutate in place, each pick being followed by the static validateTime to
 * recolour the fields. On save, the shown date and time text is parsed back, checked against now
 * and the end, copied into mEventSchedule by generateEventData, confirmed in a dialog, and sent by
 * createEvent, updateEvent or deleteEvent, whose callbacks hide the progress dialog and finish on
 * success. Event type, shift and repetition are held as integer codes that several methods map to
 * and from the displayed strings.
 */
package com.syvolor.activities.parent_activites;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.adapters.EventTypesAdapter;
import com.syvolor.adapters.RepeatTypeAdapter;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.DateHelper;
import com.syvolor.models.EventSchedule;
import com.syvolor.models.EventType;
import com.syvolor.models.ItemRepeat;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.syvolor.utils.InfoDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Most fields are instance state of one screen. The static ones are shared by every instance and
 * by the nested picker fragments, so the values each onCreate writes stay visible until the next
 * onCreate overwrites them.
 */
public class CreateEventActivityParent extends BaseActivity {

    EditText eventTitleEditor;
    /**
     * These are static so validateTime and the picker fragments can reach them without an activity
     * reference. Each onCreate rebinds them to the newest screen's views.
     */
    private static TextView eventStartDateEditor, eventStartTimeEditor, eventEndDateEditor, eventEndTimeEditor;
    /**
     * It is created once, at class load, and is not reset per screen: it holds the start of the
     * previous use until onCreate copies the START_TIME extra into it. The fragments mutate this
     * same object, so picks and validateTime always see one shared value.
     */
    static Calendar startDateCalendar = Calendar.getInstance();
    static Calendar endDateCalendar = Calendar.getInstance();
    RelativeLayout eventTypesContainer, repeatTypesContainer, notificationTimeContainer;
    TextView typeNameTextView, repeatTypeTextView, notificationTimeTextView;
    ImageView typeIconImageView;
    LinearLayout createEventButton, deleteEventButton;
    static Switch switchNotificationButton;
    Toolbar toolbar;
    Spinner shiftSpinner;
    TextView toolbar_title;
    /**
     * It stays "0" in the create modes. Only the update and delete requests send it, after the
     * edit mode has replaced it with the EVENT_ID extra, and they parse it with Integer.parseInt.
     */
    String eventID = "0";
    /**
     * mTimeStart and mTimeEnd are written only by the save handler, in the "yyyy-MM-dd HH:mm:ss"
     * form. mRepeatState keeps the last repeat label picked in the dialog.
     */
    String eventName, mRepeatState, startTime, endTime, mTitle = "", mTimeStart = "", mTimeEnd = "", eventUniqueId = "";
    /**
     * Read from the notificationStatus extra in edit mode. setConfiguration turns the notification
     * switch on for the values 1 and 2.
     */
    int mNotificationType;
    boolean updateIntent = false;
    /**
     * Minutes before the event that the notification fires. The time dialog replaces it, and the
     * edit mode sets it from the notificationTime extra. That extra defaults to 0 when absent, so
     * the 30 then no longer applies.
     */
    int notificationTime = 30;
    EventTypesAdapter eventTypesAdapter;
    RepeatTypeAdapter repeatTypeAdapter;
    ProgressDialog progressDialog;
    /**
     * This is the exchange format of the START_TIME and END_TIME extras and of the times stored in
     * EventSchedule. Hours are 24-hour and the seconds field is present, e.g. "... 14:30:00".
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * This is the event type code: 1 school, 2 homework, 3 activity, 4 reminder, 5 sleeping, 6
     * application, as set by setEventType. It is static so validateTime can test it, and it keeps
     * its value from one screen to the next.
     */
    static int type = 0;

    /**
     * This holds the application context, so the static validateTime can read colours and strings.
     * onCreate sets it before its first validateTime call.
     */
    static Context mContext;

    EventSchedule mEventSchedule;
    View dividerBelowRepeatContainer;

    /**
     * The locale for the displayed date text and for Locale.setDefault in onCreate. The date
     * picker fragment also formats with it.
     */
    static Locale mLocale = DateHelper.getLocaleBasedOnProductFlavors();
    /**
     * This is the display format for the date fields, and its text is uppercased before it is
     * shown. The save handler parses that text back with this same date pattern followed by "
     * HH:mm".
     */
    SimpleDateFormat simpleDateFormatDate
            = new SimpleDateFormat("EEE dd. MMM, yyyy", mLocale);
    SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm");
    /**
     * onCreate replaces it with a dialog bound to the current screen. validateTime passes it to
     * ExtensionsKt.showAlertDialog.
     */
    private static InfoDialog alertDialog = null;
    List<EventType> eventTypeList = new ArrayList<>();
    /**
     * Shift code: 3 every shift, 1 first, 2 second. The default 3 matches spinner position 0.
     */
    int mShift = 3;
    /**
     * Repetition code: 1 none, 2 daily, 3 weekly, 4 monthly. It is sent with every save, including
     * for school events, whose repeat row is hidden.
     */
    int repeatState = 1;

    /**
     * Recolours the start fields from the shared static calendars. It is static so the static
     * picker fragments can call it after every pick. Dates are compared by day of year only,
     * except that the start is compared with today by year and day of year.
     */
    public static void validateTime() {
        // Multiplying the year by 1000 puts it above any day-of-year value (at most 366). So year
        // Y, day 40 gives Y*1000+40, and that sorts after day 365 of year Y-1. The start stays
        // black only if its day of year is not after the end's and it is not before today.
        if (startDateCalendar.get(Calendar.DAY_OF_YEAR) <= endDateCalendar.get(Calendar.DAY_OF_YEAR)
                && startDateCalendar.get(Calendar.YEAR) * 1000 + startDateCalendar.get(Calendar.DAY_OF_YEAR)
                >= Calendar.getInstance().get(Calendar.YEAR) * 1000 + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            eventStartDateEditor.setTextColor(mContext.getResources().getColor(android.R.color.black));
        } else {
            eventStartDateEditor.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
        }

        // This runs after the colour above and overrides it. A start on an earlier day than the
        // end, and not before today, turns red and raises the date_error_not_match message.
        // Example: start on day 40, end on day 41, today day 35 turns the field red and shows the
        // dialog at pick time.
        if (startDateCalendar.get(Calendar.DAY_OF_YEAR) < endDateCalendar.get(Calendar.DAY_OF_YEAR)
                && startDateCalendar.get(Calendar.DAY_OF_YEAR) >= Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            eventStartDateEditor.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
            ExtensionsKt.showAlertDialog(alertDialog, mContext.getString(R.string.date_error_not_match), mContext);
        }

        if (startDateCalendar.get(Calendar.DAY_OF_YEAR) < endDateCalendar.get(Calendar.DAY_OF_YEAR)
                && startDateCalendar.get(Calendar.DAY_OF_YEAR) >= Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                && type == 1) {
            eventStartDateEditor.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
        }

        // The time check uses full instants, so a start equal to the end counts as invalid, like
        // an earlier end.
        if (startDateCalendar.getTimeInMillis() >= endDateCalendar.getTimeInMillis()) {
            eventStartTimeEditor.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
        } else {
            // On today's day of year, only whole hours are compared. If it is now 14:10, a start
            // at 14:50 gives 14 <= 14 and turns red, while 15:00 stays black. Minutes are ignored.
            if (startDateCalendar.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                if (startDateCalendar.get(Calendar.HOUR_OF_DAY) <= Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                    eventStartTimeEditor.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
                } else {
                    eventStartTimeEditor.setTextColor(mContext.getResources().getColor(android.R.color.black));
                }
            } else {
                eventStartTimeEditor.setTextColor(mContext.getResources().getColor(android.R.color.black));
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_create);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(mLocale);
        configuration.setLayoutDirection(mLocale);
        createConfigurationContext(configuration);
        // This changes the JVM default locale. Formats built from here on without an explicit
        // locale use mLocale, such as the time picker's format and the request formats in
        // getTargetDateFormat.
        Locale.setDefault(mLocale);
        ApplicationController.getInstance().checkParentModel(this);
        // This must be assigned before any validateTime call below, because that static method
        // reads its resources.
        mContext = getApplicationContext();
        // A fresh dialog for this screen, so validateTime does not show its message through a
        // dialog built for an earlier screen.
        alertDialog = new InfoDialog(this);
        eventStartDateEditor = findViewById(R.id.event_date_start);
        eventStartTimeEditor = findViewById(R.id.event_time_start);
        eventEndDateEditor = findViewById(R.id.event_date_end);
        eventEndTimeEditor = findViewById(R.id.event_time_end);
        eventTitleEditor = findViewById(R.id.event_title);
        createEventButton = findViewById(R.id.create_event);
        deleteEventButton = findViewById(R.id.delete_event);
        eventTypesContainer = findViewById(R.id.event_types_container);
        typeNameTextView = findViewById(R.id.event_type_name);
        typeIconImageView = findViewById(R.id.event_type_icon);
        repeatTypeTextView = findViewById(R.id.event_repeat_type);
        repeatTypesContainer = findViewById(R.id.event_repeat_container);
        shiftSpinner = findViewById(R.id.shift_spinner);
        dividerBelowRepeatContainer = findViewById(R.id.divider_below_repeat_container);
        switchNotificationButton = findViewById(R.id.switch_notification);
        notificationTimeContainer = findViewById(R.id.event_notification_time_container);
        notificationTimeTextView = findViewById(R.id.event_notification_time);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        // Capitalises the start of each sentence in the title field, which is a normal single-line
        // text field.
        eventTitleEditor.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        // Starts with the "no repetition" label, matching the default repeatState of 1.
        mRepeatState = getResources().getString(R.string.no_repetition);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just set the action bar, so requireNonNull passes here. The
        // empty title leaves the visible heading to toolbar_title.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The edit heading is the default. The two create modes overwrite it below.
        toolbar_title.setText(getString(R.string.edit_event_title));
        // This must come before any showSelectTypeDialog, because the dialog's adapter is built
        // from eventTypeList and the "1" mode opens it right away.
        populateEventTypes();
        // The mode is picked by the first key present among "1" (create), "2" (edit) and
        // "ACTION_CREATE_FROM_MENU" (create with a preset type). With none of them, the date and
        // time fields stay blank and the static calendars keep their earlier values.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("1")) {
                toolbar_title.setText(getString(R.string.create_event_title));
                // From this mode the type dialog cannot be dismissed by back or an outside tap,
                // and its cancel button finishes the screen. The user must choose a type or leave.
                showSelectTypeDialog(-1, "from_activity");
                // Both strings are expected in simpleDateFormat's "yyyy-MM-dd HH:mm:ss" form.
                startTime = Objects.requireNonNull(getIntent().getExtras()).getString("START_TIME");
                endTime = Objects.requireNonNull(getIntent().getExtras()).getString("END_TIME");
                deleteEventButton.setVisibility(View.GONE);

                try {
                    // Start Event Time/Date.
                    Date dateStart = simpleDateFormat.parse(startTime);
                    // Copying the parsed instant into the shared calendar makes the pickers open
                    // on it and lets validateTime compare it.
                    startDateCalendar.setTime(dateStart);
                    // Get formated date into String and set it to View.
                    String date = simpleDateFormatDate.format(dateStart);
                    String time = simpleDateFormatTime.format(dateStart);
                    // The save handler later parses this uppercased text back through a pattern
                    // built with mLocale.
                    eventStartDateEditor.setText(String.valueOf(date.toUpperCase(mLocale)));
                    eventStartTimeEditor.setText(String.valueOf(time));

                    // End Event Time/Date.
                    Date dateEnd = simpleDateFormat.parse(endTime);
                    endDateCalendar.setTime(dateEnd);
                    // Get formated date into String and set it to View.
                    String date_end = simpleDateFormatDate.format(dateEnd);
                    String time_end = simpleDateFormatTime.format(dateEnd);
                    eventEndDateEditor.setText(String.valueOf(date_end.toUpperCase(mLocale)));
                    eventEndTimeEditor.setText(String.valueOf(time_end));
                } catch (ParseException e) {
                    getLogger().withCause(e);
                }
                // This colours the loaded range. It can already show the date_error_not_match
                // dialog when the loaded start and end fall on different days.
                validateTime();

            } else if (getIntent().getExtras().containsKey("2")) {
                // This flag sends the save button down the update path instead of create.
                updateIntent = true;
                deleteEventButton.setVisibility(View.VISIBLE);
                // The delete request uses only the event id and the child id. Because of that,
                // generateEventData works here even though mTimeStart and mTimeEnd may still be
                // empty. The argument "3" selects the delete branch of showAlertDialogUpdate.
                deleteEventButton.setOnClickListener(v -> {
                    generateEventData();
                    showAlertDialogUpdate("3");
                });
                startTime = Objects.requireNonNull(getIntent().getExtras()).getString("START_TIME");
                endTime = Objects.requireNonNull(getIntent().getExtras()).getString("END_TIME");
                eventName = Objects.requireNonNull(getIntent().getExtras()).getString("EVENT");
                // updateEvent and deleteEvent later parse this with Integer.parseInt. A
                // non-numeric value makes those calls throw NumberFormatException.
                eventID = Objects.requireNonNull(getIntent().getExtras()).getString("EVENT_ID");
                eventUniqueId = Objects.requireNonNull(getIntent().getExtras()).getString("SCHEDULE_UNIQUE_ID");
                // Bundle.getInt returns 0 when a key is missing. A missing eventType, eventShift
                // or eventRepeat therefore becomes 0, and 0 matches no case in setConfiguration,
                // setEventShift or setEventRepeatState.
                type = Objects.requireNonNull(getIntent().getExtras()).getInt("eventType");
                mNotificationType = Objects.requireNonNull(getIntent().getExtras()).getInt("notificationStatus");
                notificationTime = Objects.requireNonNull(getIntent().getExtras()).getInt("notificationTime");
                mShift = Objects.requireNonNull(getIntent().getExtras()).getInt("eventShift");
                repeatState = Objects.requireNonNull(getIntent().getExtras()).getInt("eventRepeat");
                eventTitleEditor.setText(eventName);
                // This must run after all the extras above are read, because it builds the type,
                // shift, repeat and notification UI from those fields.
                setConfiguration();

                try {
                    // Start Event Time/Date.
                    Date dateStart = simpleDateFormat.parse(startTime);
                    startDateCalendar.setTime(dateStart);
                    // Get formated date into String and set it to View.
                    String date = simpleDateFormatDate.format(dateStart);
                    String time = simpleDateFormatTime.format(dateStart);
                    eventStartDateEditor.setText(String.valueOf(date.toUpperCase(mLocale)));
                    eventStartTimeEditor.setText(String.valueOf(time));

                    // End Event Time/Date.
                    Date dateEnd = simpleDateFormat.parse(endTime);
                    endDateCalendar.setTime(dateEnd);
                    // Get formated date into String and set it to View.
                    String date_end = simpleDateFormatDate.format(dateEnd);
                    String time_end = simpleDateFormatTime.format(dateEnd);
                    eventEndDateEditor.setText(String.valueOf(date_end.toUpperCase(mLocale)));
                    eventEndTimeEditor.setText(String.valueOf(time_end));
                } catch (ParseException e) {
                    getLogger().withCause(e);
                }
                validateTime();
            } else if (getIntent().getExtras().containsKey("ACTION_CREATE_FROM_MENU")) {
                // Here the type comes preset. Type 1 shows the shift spinner, and every other code
                // shows the repeat row.
                type = Objects.requireNonNull(getIntent().getExtras()).getInt("eventType");
                deleteEventButton.setVisibility(View.GONE);
                toolbar_title.setText(getString(R.string.create_event_title));
                setEventTypeName(type);
                if (type == 1) {
                    loadShiftsSpinner();
                } else {
                    showNormalEventButtons();
                }
                startTime = Objects.requireNonNull(getIntent().getExtras()).getString("START_TIME");
                endTime = Objects.requireNonNull(getIntent().getExtras()).getString("END_TIME");
                try {
                    // Start Event Time/Date.
                    Date dateStart = simpleDateFormat.parse(startTime);
                    startDateCalendar.setTime(dateStart);
                    // Get formated date into String and set it to View.
                    String date = simpleDateFormatDate.format(dateStart);
                    String time = simpleDateFormatTime.format(dateStart);
                    eventStartDateEditor.setText(String.valueOf(date.toUpperCase(mLocale)));
                    eventStartTimeEditor.setText(String.valueOf(time));

                    // End Event Time/Date.
                    Date dateEnd = simpleDateFormat.parse(endTime);
                    endDateCalendar.setTime(dateEnd);
                    // Get formated date into String and set it to View.
                    String date_end = simpleDateFormatDate.format(dateEnd);
                    String time_end = simpleDateFormatTime.format(dateEnd);
                    eventEndDateEditor.setText(String.valueOf(date_end.toUpperCase(mLocale)));
                    eventEndTimeEditor.setText(String.valueOf(time_end));
                } catch (ParseException e) {
                    getLogger().withCause(e);
                }
                validateTime();
            }
        }
        // The switch only shows or hides the time row. The saved notification type is read from
        // the switch itself by getNotificationType when the event data is built.
        switchNotificationButton.setOnClickListener(view -> {
            if (switchNotificationButton.isChecked()) {
                notificationTimeContainer.setVisibility(View.VISIBLE);
                notificationTimeTextView.setText(notificationTime + " " + getResources().getString(R.string.notification_time_before));
            } else {
                notificationTimeContainer.setVisibility(View.GONE);
            }
        });

        notificationTimeContainer.setOnClickListener(view -> showNotificationTimeDialog());

        // This maps the shown type name to its position in the type dialog so that entry is
        // highlighted. The positions (sleeping 0 to school 4) are not the type codes of
        // setEventType: school is code 1 but position 4. The application label and unmatched text
        // fall back to 0. The local variable shadows the static type field.
        eventTypesContainer.setOnClickListener(view -> {
            String type = typeNameTextView.getText().toString();
            int eventPosition = 0;
            if (type.equals(getResources().getString(R.string.sleeping))) {
                eventPosition = 0;
            } else if (type.equals(getResources().getString(R.string.reminder))) {
                eventPosition = 1;
            } else if (type.equals(getResources().getString(R.string.activity))) {
                eventPosition = 2;
            } else if (type.equals(getResources().getString(R.string.home_work))) {
                eventPosition = 3;
            } else if (type.equals(getResources().getString(R.string.school))) {
                eventPosition = 4;
            }
            showSelectTypeDialog(eventPosition, "from_select");
        });


        // Positions 0 to 3 follow the order of repeatItems in showSelectRepeatDialog. Unmatched
        // text falls back to 0.
        repeatTypesContainer.setOnClickListener(view -> {
            String repeat = repeatTypeTextView.getText().toString();
            int repeatPosition = 0;

            if (repeat.equals(getResources().getString(R.string.no_repetition))) {
                repeatPosition = 0;
            } else if (repeat.equals(getResources().getString(R.string.every_day))) {
                repeatPosition = 1;
            } else if (repeat.equals(getResources().getString(R.string.every_week))) {
                repeatPosition = 2;
            } else if (repeat.equals(getResources().getString(R.string.every_month))) {
                repeatPosition = 3;
            }

            showSelectRepeatDialog(repeatPosition);
        });
        // The string becomes the fragment tag. The pickers treat "EVENT_START" as the start and
        // any other tag as the end.
        eventStartDateEditor.setOnClickListener(v -> showDatePickerDialog("EVENT_START"));
        eventStartTimeEditor.setOnClickListener(v -> showTimePickerDialog("EVENT_START"));
        eventEndDateEditor.setOnClickListener(v -> showDatePickerDialog("EVENT_END"));
        eventEndTimeEditor.setOnClickListener(v -> showTimePickerDialog("EVENT_END"));

        // This maps a spinner position to a shift code: 0 to 3 (every shift), 1 to 1, 2 to 2. It
        // is the inverse of setEventShift, and both follow the list order in loadShiftsSpinner.
        shiftSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    mShift = 3;
                } else if (i == 1) {
                    mShift = 1;
                } else {
                    mShift = 2;
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
            }
        });
        // Save works from the visible text, not from the calendars: both are parsed, checked, and
        // only then turned into mEventSchedule.
        createEventButton.setOnClickListener(view -> {
            mTitle = eventTitleEditor.getText().toString();
            try {
                // The pattern has no seconds, so the appended ":00" is left unread, which
                // DateFormat.parse(String) allows. Date text followed by " 14:30:00" parses to
                // 14:30 with seconds 0.
                SimpleDateFormat defaultDateTimeFormat = new SimpleDateFormat("EEE dd. MMM, yyyy HH:mm", mLocale);
                Date dateStart = defaultDateTimeFormat.parse(eventStartDateEditor.getText().toString() + " " + eventStartTimeEditor.getText().toString() + ":00");
                Date dateEnd = defaultDateTimeFormat.parse(eventEndDateEditor.getText().toString() + " " + eventEndTimeEditor.getText().toString() + ":00");
                // Formatting back gives the exchange form with ":00" seconds, which
                // generateEventData stores and getTargetDateFormat later shortens.
                mTimeStart = simpleDateFormat.format(dateStart);
                mTimeEnd = simpleDateFormat.format(dateEnd);
                // The start must come strictly before the end and strictly after the current
                // moment. Otherwise both start fields turn red and nothing is saved.
                if (dateStart.getTime() >= dateEnd.getTime() || dateStart.getTime() <= System.currentTimeMillis()) {
                    eventStartDateEditor.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    eventStartTimeEditor.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    showAlertDialogMessage(getString(R.string.date_error));
                    return;
                }
                // The keyboard is hidden before a confirmation or error dialog opens.
                // getCurrentFocus can be null when no view has focus.
                View view1 = getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                // Checked again against the picker calendars. An event ending on a later day
                // (day of year or year) than it starts is refused with the same-day message.
                if (startDateCalendar.getTimeInMillis() >= endDateCalendar.getTimeInMillis() || startDateCalendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()) {
                    showAlertDialogMessage(getResources().getString(R.string.date_error));
                } else if (startDateCalendar.get(Calendar.DAY_OF_YEAR) < endDateCalendar.get(Calendar.DAY_OF_YEAR)
                        || startDateCalendar.get(Calendar.YEAR) < endDateCalendar.get(Calendar.YEAR)) {
                    showAlertDialogMessage(getResources().getString(R.string.date_error_not_match));
                } else if (updateIntent) {
                    generateEventData();
                    showAlertDialogUpdate("2");
                } else {
                    generateEventData();
                    showAlertDialogCreate();
                }
            } catch (ParseException e) {
                getLogger().withCause(e);
            }
        });
        eventTitleEditor.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationController.getInstance().checkParentModel(this);
    }
    /**
     * method responsible for creating an event
     */
    public void createEvent(EventSchedule model) {
        // Both callbacks first hide the progress dialog that showAlertDialogCreate opened before
        // calling this.
        RestNetworkDAO networkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                hideProgressDialog();
                try {
                    // getJSONObject throws JSONException when "data" is missing or not an object.
                    // The catch then shows event_create_error, so the success dialog appears only
                    // for a response with a "data" object.
                    response.getJSONObject("data");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreateEventActivityParent.this);
                    alertDialog.setTitle(getString(R.string.info));
                    alertDialog.setMessage(getString(R.string.event_created_successfully));
                    // The dialog cannot be dismissed without pressing its button, so the screen
                    // always closes through finish.
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        finish();
                    });
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
                } catch (Exception e) {
                    getLogger().withCause(e);
                    showAlertDialogMessage(getString(R.string.event_create_error));
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        // A shift is sent only for school events (type 1). Every other type sends 0, whatever
        // mShift holds.
        int shift = 0;
        if (model.getEventType() == 1) {
            shift = model.getEventShift();
        }
        int childId = Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId());
        // Both times are shortened to minute precision, and the minute count is converted by
        // getTargetNotificationTimeFormat before the create URL is built.
        networkDAO.getJsonObject(Urls.generateUrlCreateEvent(childId, model.getEventName(),
                model.getEventType(), shift, model.getNotificationType(), model.getEventRepeat(),
                getTargetNotificationTimeFormat(String.valueOf(model.getNotificationTime())),
                getTargetDateFormat(model.getEventStartTime()),
                getTargetDateFormat(model.getEventEndTime())));
    }
    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH:mm" by parsing and reformatting, so "...
     * 14:30:00" becomes "... 14:30". If the input does not parse, it is returned unchanged and the
     * error is logged.
     */
    public String getTargetDateFormat(String targetDateString) {
        String formattedDate;
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            formattedDate = targetFormat.format(sourceFormat.parse(targetDateString));
        } catch (ParseException e) {
            formattedDate = targetDateString;
            getLogger().withCause(e);
        }

        return formattedDate;
    }
    /**
     * Parses the minute count with the lone pattern "mm". The other fields take their defaults, so
     * the result is the epoch day at that many minutes past midnight in the default time zone,
     * formatted as "yyyy-MM-dd HH:mm". 30 gives 00:30. Lenient parsing carries overflow into
     * hours, so 90 gives 01:30 and 999 gives 16:39. Text that does not parse is returned
     * unchanged.
     */
    public String getTargetNotificationTimeFormat(String notificationTime) {
        String notificationTimeFinal;
        SimpleDateFormat sourceFormat = new SimpleDateFormat("mm");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            notificationTimeFinal = targetFormat.format(sourceFormat.parse(notificationTime));
        } catch (ParseException e) {
            notificationTimeFinal = notificationTime;
            getLogger().withCause(e);
        }
        return notificationTimeFinal;
    }

    /**
     * method responsible for updating an event
     */
    public void updateEvent(EventSchedule model) {
        RestNetworkDAO networkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                // Unlike createEvent, success here does not inspect the response body.
                hideProgressDialog();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreateEventActivityParent.this);
                alertDialog.setTitle(getString(R.string.info));
                alertDialog.setMessage(getString(R.string.event_updated_successfully));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    finish();
                });
                AlertDialog dialog = alertDialog.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        int shift = 0;
        if (model.getEventType() == 1) {
            shift = model.getEventShift();
        }
        int childId = Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId());
        // The arguments are those of createEvent plus the event id first. The same shift rule
        // applies: a shift is sent only for type 1.
        networkDAO.getJsonObject(Urls.generateUrlUpdateEvent(Integer.parseInt(model.getEventId()), childId, model.getEventName(),
                model.getEventType(), shift, model.getNotificationType(), model.getEventRepeat(),
                getTargetNotificationTimeFormat(String.valueOf(model.getNotificationTime())),
                getTargetDateFormat(model.getEventStartTime()),
                getTargetDateFormat(model.getEventEndTime())));
    }

    /**
     * method responsible for deleting an event
     */
    public void deleteEvent(EventSchedule eventSchedule) {
        RestNetworkDAO networkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                hideProgressDialog();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreateEventActivityParent.this);
                alertDialog.setTitle(getString(R.string.info));
                alertDialog.setMessage(getString(R.string.event_deleted_successfully));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    finish();
                });
                AlertDialog dialog = alertDialog.create();
                dialog.show();

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);

                // Removes every cached event with the deleted id. The i-- makes the loop re-check
                // the index an element has just shifted into, so adjacent duplicates are removed
                // too. The pruned list is then saved back.
                List<EventSchedule> eventSchedules = ApplicationController.getInstance().getMemoryController().getEventsList();
                for (int i = 0; i < eventSchedules.size(); i++) {
                    if (eventSchedules.get(i).getEventId().equals(eventSchedule.getEventId())) {
                        eventSchedules.remove(i--);
                    }
                }
                ApplicationController.getInstance().getMemoryController().saveEventsList(eventSchedules);
            }
            @Override
            public void onNetworkDAOError(VolleyError error) {
                hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        int childId = Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId());
        // Only the event id and the child id are sent for a delete.
        networkDAO.getJsonObject(Urls.generateUrlDeleteEvent(Integer.parseInt(eventSchedule.getEventId()),childId));
    }

    /**
     * method for collecting the form data into an event
     */
    public void generateEventData() {
        mEventSchedule = new EventSchedule();
        String typeName = typeNameTextView.getText().toString();
        // An empty title falls back to the chosen type's label, for the five types listed. The
        // application type or an unmatched label gives an empty name.
        if (eventTitleEditor.getText().toString().isEmpty()) {
            String title = "";
            if (typeName.equals(getResources().getString(R.string.sleeping))) {
                title = getString(R.string.sleeping);
            } else if (typeName.equals(getResources().getString(R.string.reminder))) {
                title = getString(R.string.reminder);
            } else if (typeName.equals(getResources().getString(R.string.activity))) {
                title = getString(R.string.activity);
            } else if (typeName.equals(getResources().getString(R.string.home_work))) {
                title = getString(R.string.home_work);
            } else if (typeName.equals(getResources().getString(R.string.school))) {
                title = getString(R.string.school);
            }
            mEventSchedule.setEventName(title);
        } else {
            mEventSchedule.setEventName(eventTitleEditor.getText().toString());
        }
        mEventSchedule.setEventId(eventID);
        mEventSchedule.setEventUniqueId(eventUniqueId);
        // These hold whatever the last save click parsed. They are still empty when the delete
        // button builds the data before any save.
        mEventSchedule.setEventStartTime(mTimeStart);
        mEventSchedule.setEventEndTime(mTimeEnd);
        mEventSchedule.setEventType(type);
        // The notification type comes from the switch's current state, not from the
        // mNotificationType read from the intent.
        mEventSchedule.setNotificationType(getNotificationType());
        mEventSchedule.setNotificationTime(String.valueOf(notificationTime));
        mEventSchedule.setEventShift(mShift);
        mEventSchedule.setEventRepeat(repeatState);
    }

    /**
     * method for setting an event in the user interface
     */
    public void setConfiguration() {
        // setEventTypeName sets the label and icon for codes 1 to 5. The switch below sets only
        // the label, which lets code 6 show the application label with the icon left unchanged.
        setEventTypeName(type);
        switch (type) {
            case 2:
                typeNameTextView.setText(getResources().getString(R.string.home_work));
                break;
            case 3:
                typeNameTextView.setText(getResources().getString(R.string.activity));
                break;
            case 4:
                typeNameTextView.setText(getResources().getString(R.string.reminder));
                break;
            case 5:
                typeNameTextView.setText(getResources().getString(R.string.sleeping));
                break;
            case 6:
                typeNameTextView.setText(getResources().getString(R.string.application));
                break;
        }
        // A school event shows the shift spinner with mShift selected. Any other code shows the
        // repeat row with repeatState's label.
        switch (type) {
            case 1:
                typeNameTextView.setText(getResources().getString(R.string.school));
                loadShiftsSpinner();
                break;
            default:
                setEventRepeatState();
                showNormalEventButtons();
        }
        // The codes 1 and 2 are treated alike. Any other value leaves the switch and the time row
        // as the layout defines them.
        if (mNotificationType == 1) {
            notificationTimeContainer.setVisibility(View.VISIBLE);
            notificationTimeTextView.setText(notificationTime + " " + getResources().getString(R.string.notification_time_before));
            switchNotificationButton.setChecked(true);
        } else if (mNotificationType == 2) {
            notificationTimeContainer.setVisibility(View.VISIBLE);
            notificationTimeTextView.setText(notificationTime + " " + getResources().getString(R.string.notification_time_before));
            switchNotificationButton.setChecked(true);
        }
    }

    /**
     * method to set the event status of repetition and display it in the user interface.
     */
    public void setEventRepeatState() {
        // Codes 1 to 4 are one above the dialog positions 0 to 3 used in showSelectRepeatDialog.
        // Other values leave the label unchanged.
        if (repeatState == 1) {
            repeatTypeTextView.setText(getResources().getString(R.string.no_repetition));
        } else if (repeatState == 2) {
            repeatTypeTextView.setText(getResources().getString(R.string.every_day));
        } else if (repeatState == 3) {
            repeatTypeTextView.setText(getResources().getString(R.string.every_week));
        } else if (repeatState == 4) {
            repeatTypeTextView.setText(getResources().getString(R.string.every_month));
        }
    }

    /**
     * method for setting the shift of an event
     */
    public void setEventShift() {
        // The inverse of the spinner listener. Values other than 1, 2 and 3 leave the current
        // selection.
        if (mShift == 1) {
            shiftSpinner.setSelection(1);
        } else if (mShift == 2) {
            shiftSpinner.setSelection(2);
        } else if (mShift == 3) {
            shiftSpinner.setSelection(0);
        }
    }

    /**
     * the method fills the list of event types from the resource arrays
     */
    private void populateEventTypes() {
        // The three resource arrays are read in parallel by index. The description and icon arrays
        // need at least as many entries as the names, or indexing throws.
        eventTypeList = new ArrayList<>();

        String[] typeNames = getResources().getStringArray(R.array.event_types);
        String[] typeDescriptions = getResources().getStringArray(R.array.event_types_description);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.event_icons);

        for (int i = 0; i < typeNames.length; i++) {
            EventType eventType = new EventType(typeNames[i], typeDescriptions[i], typedArray.getDrawable(i));
            eventTypeList.add(eventType);
        }
        // The TypedArray is released once every drawable has been taken from it, and it must not
        // be read afterwards.
        typedArray.recycle();
    }

    /**
     * method for saving an event by name
     *
     * @param name str
     */
    public void setEventType(String name) {
        // Names are compared with the localized labels. A name matching none of them leaves type
        // at its previous value.
        if (name.equals(getResources().getString(R.string.school))) {
            type = 1;
        } else if (name.equals(getResources().getString(R.string.home_work))) {
            type = 2;
        } else if (name.equals(getResources().getString(R.string.activity))) {
            type = 3;
        } else if (name.equals(getResources().getString(R.string.reminder))) {
            type = 4;
        } else if (name.equals(getResources().getString(R.string.sleeping))) {
            type = 5;
        } else if (name.equals(getResources().getString(R.string.application))) {
            type = 6;
        }
    }

    /**
     * method to set and display the event name and icon in the user interface
     *
     * @param type integer
     */
    public void setEventTypeName(int type) {
        // Codes 6 and others change neither the label nor the icon.
        if (type == 1) {
            typeNameTextView.setText(getResources().getString(R.string.school));
            typeIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.school_icon_button));
        } else if (type == 2) {
            typeNameTextView.setText(getResources().getString(R.string.home_work));
            typeIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.homework_icon_button));
        } else if (type == 3) {
            typeNameTextView.setText(getResources().getString(R.string.activity));
            typeIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.activity_icon_button));
        } else if (type == 5) {
            typeNameTextView.setText(getResources().getString(R.string.sleeping));
            typeIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.sleep_icon_button));
        } else if (type == 4) {
            typeNameTextView.setText(getResources().getString(R.string.reminder));
            typeIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.reminder_icon_button));
        }
    }

    /**
     * method returning the notification type of the event | 0 disabled | 1 enabled
     *
     * @return integer
     */
    public int getNotificationType() {
        // Only 0 or 1 is produced here, although setConfiguration also accepts 2 on input.
        if (switchNotificationButton.isChecked()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * @param eventTypePosition integer
     * @param fromWhere         string
     */
    public void showSelectTypeDialog(int eventTypePosition, String fromWhere) {
        // The position tells the adapter which entry to highlight. onCreate passes -1 when no type
        // has been chosen yet.
        eventTypesAdapter = new EventTypesAdapter(this, eventTypeList, eventTypePosition);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(com.syvolor.R.string.select_type_message);
        View customTitle = getLayoutInflater().inflate(com.syvolor.R.layout.custom_dialog_title, null);
        ((TextView) customTitle.findViewById(R.id.dialog_title)).setText(R.string.select_type_message);
        dialog.setCustomTitle(customTitle);
        // "from_activity" blocks dismissal and makes cancel finish the screen. Any other value
        // makes the dialog cancelable and lets cancel only close it.
        if (fromWhere.equals("from_activity")) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
        dialog.setNegativeButton(com.syvolor.R.string.cancel, (dialogInterface, which) -> {
            if (fromWhere.equals("from_activity")) {
                finish();
            } else {
                try {
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    getLogger().withCause(e);
                }
            }
        });

        // The item's name is shown, and its icon is taken from the item. The type code is then
        // derived from the name by setEventType, so a name that setEventType does not know keeps
        // the previous code.
        dialog.setAdapter(eventTypesAdapter, (dlg, pos) -> {
            // requireNonNull throws if the adapter returns no item for the tapped position.
            String typeName = Objects.requireNonNull(eventTypesAdapter.getItem(pos)).getName();
            typeNameTextView.setText(typeName);
            typeIconImageView.setImageDrawable(Objects.requireNonNull(eventTypesAdapter.getItem(pos)).getFlag());
            setEventType(typeName);

            if (typeName.equals(getResources().getString(R.string.school))) {
                loadShiftsSpinner();
            } else {
                showNormalEventButtons();
            }

            try {
                dlg.dismiss();
            } catch (Exception e) {
                getLogger().withCause(e);
            }
        });

        AlertDialog selectTypeDialog = dialog.create();
        selectTypeDialog.show();
        selectTypeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        selectTypeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        selectTypeDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
    }
    public void showNotificationTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams.setMargins takes pixels, so this is an 80-pixel inset on both sides and
        // does not scale with screen density.
        int textViewDimensions = 80;
        layoutParams.setMargins(textViewDimensions, 0, textViewDimensions, 0);
        View customLayout = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
        TextView titleTextView = customLayout.findViewById(R.id.dialog_title);
        titleTextView.setText(getString(R.string.enter_time_min));
        builder.setCustomTitle(customLayout);
        EditText editText = new EditText(this);

        // With the length filter the entry is at most three characters, so at most 999 minutes.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filterArray = {new InputFilter.LengthFilter(3)};
        // The current minutes are pre-filled and the cursor is put at the end, so the user can
        // edit them right away.
        editText.setText(notificationTime + "");
        editText.setFilters(filterArray);
        editText.setSelection(editText.getText().length());
        linearLayout.addView(editText, layoutParams);
        builder.setView(linearLayout);

        builder.setPositiveButton(getResources().getString(R.string.change), (dialog, which) -> {
            String minutesString = editText.getText().toString();
            // An empty field keeps the previous time.
            if (minutesString.isEmpty()) {
                return;
            }
            // The field accepts only numbers and is limited to three characters, so the stored
            // value lies between 0 and 999.
            notificationTime = Integer.parseInt(minutesString);
            notificationTimeTextView.setText(notificationTime + " " + getResources().getString(R.string.notification_time_before));
        });
        builder.setNegativeButton(com.syvolor.R.string.cancel, (dialog, which) -> {
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
    }

    /**
     * Method for loading shifts in a spinner.
     * Lets us know if the event is in the first shift, second shift or every shift.
     * Used when setting up events when talking about school.
     */
    public void loadShiftsSpinner() {
        // The school hint replaces the description hint, and the repeat row is hidden while the
        // shift spinner is shown.
        eventTitleEditor.setHint(getResources().getString(R.string.school_title_hint));
        repeatTypesContainer.setVisibility(View.GONE);
        shiftSpinner.setVisibility(View.VISIBLE);
        ArrayList<String> shifts = new ArrayList<>();
        shifts.add(getResources().getString(R.string.every_shift));
        shifts.add(getResources().getString(R.string.first_shift));
        shifts.add(getResources().getString(R.string.second_shift));
        // The list order every, first, second is the position order the spinner listener and
        // setEventShift map to shift codes 3, 1, 2.
        ArrayAdapter<String> items = new ArrayAdapter<>(getApplicationContext(), R.layout.select_shift_spinner_dropdown, shifts);
        shiftSpinner.setAdapter(items);
        // This must follow setAdapter, because the selection refers to the positions of the new
        // adapter.
        setEventShift();
    }

    /**
     * Method showing normal buttons of the event
     */
    public void showNormalEventButtons() {
        // The reverse of loadShiftsSpinner: the description hint and the repeat row come back, and
        // the spinner is hidden.
        eventTitleEditor.setHint(getResources().getString(R.string.event_description));
        repeatTypesContainer.setVisibility(View.VISIBLE);
        shiftSpinner.setVisibility(View.GONE);
        dividerBelowRepeatContainer.setVisibility(View.VISIBLE);
    }

    /**
     * method containing a list of repetitions | Do not repeat, daily, weekly, monthly
     *
     * @param repeatState position of the selected repetition
     */
    public void showSelectRepeatDialog(int repeatState) {
        // The parameter is a position from 0 to 3 for the highlight. It shadows the repeatState
        // field, which is why the field is written through this below.
        AlertDialog.Builder itemChooser = new AlertDialog.Builder(this);
        View customLayout = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
        TextView titleTextView = customLayout.findViewById(R.id.dialog_title);
        titleTextView.setText(this.getString(R.string.number_of_repetition_title));
        itemChooser.setCustomTitle(customLayout);
        ArrayList<ItemRepeat> repeatItems = new ArrayList<>();
        repeatItems.add(new ItemRepeat(getResources().getString(R.string.no_repetition)));
        repeatItems.add(new ItemRepeat(getResources().getString(R.string.every_day)));
        repeatItems.add(new ItemRepeat(getResources().getString(R.string.every_week)));
        repeatItems.add(new ItemRepeat(getResources().getString(R.string.every_month)));
        repeatTypeAdapter = new RepeatTypeAdapter(this, repeatItems, repeatState);
        itemChooser.setNegativeButton(com.syvolor.R.string.cancel, (dialogInterface, which) -> {
            try {
                dialogInterface.dismiss();
            } catch (Exception e) {
                getLogger().withCause(e);
            }
        });

        // Dialog position n is stored as code n+1 (e.g. weekly at index 2 becomes 3). The shown
        // text comes from the tapped item.
        itemChooser.setAdapter(repeatTypeAdapter, (dialog, index) -> {
            String repeatText = Objects.requireNonNull(repeatTypeAdapter.getItem(index)).getName();
            mRepeatState = repeatText;

            if (index == 0) {
                this.repeatState = 1;
            } else if (index == 1) {
                this.repeatState = 2;
            } else if (index == 2) {
                this.repeatState = 3;
            } else if (index == 3) {
                this.repeatState = 4;
            }

            repeatTypeTextView.setText(repeatText);

            try {
                dialog.dismiss();
            } catch (Exception e) {

                getLogger().withCause(e);
            }
        });
        AlertDialog pickRepetitionDialog = itemChooser.create();
        pickRepetitionDialog.show();
        pickRepetitionDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        pickRepetitionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        pickRepetitionDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
    }


    /**
     * method to confirm the creation of an event
     */
    public void showAlertDialogCreate() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.alert_on_event_create));
        alertDialog.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            // The progress dialog cannot be cancelled. Only hideProgressDialog, from the network
            // callbacks, removes it.
            progressDialog = new ProgressDialog(CreateEventActivityParent.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.creating_event));
            progressDialog.show();
            createEvent(mEventSchedule);
        });
        // Cancel only closes the dialog. The form and mEventSchedule stay as they are.
        alertDialog.setNegativeButton(com.syvolor.R.string.cancel, (dialog, which) -> {

        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
    }

    /**
     * method to confirm the process of deleting or updating an event
     *
     * @param type "2" to update, otherwise delete
     */
    public void showAlertDialogUpdate(String type) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Only the exact string "2" updates. onCreate passes "3" for delete, and any other value
        // also leads to delete.
        if (type.equals("2")) {
            alertDialog.setTitle(getResources().getString(R.string.alert_on_event_update));
            alertDialog.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                progressDialog = new ProgressDialog(CreateEventActivityParent.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.updating_event));
                progressDialog.show();
                updateEvent(mEventSchedule);
            });
            alertDialog.setNegativeButton(com.syvolor.R.string.cancel, (dialog, which) -> {
            });
            AlertDialog dialog = alertDialog.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        } else {
            alertDialog.setTitle(getResources().getString(R.string.alert_on_event_delete));
            alertDialog.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                progressDialog = new ProgressDialog(CreateEventActivityParent.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.event_delete));
                progressDialog.show();
                deleteEvent(mEventSchedule);
            });
            alertDialog.setNegativeButton(com.syvolor.R.string.cancel, (dialog, which) -> {
            });
            AlertDialog dialog = alertDialog.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    /**
     * method to stop the progress bar and hide
     */
    public void hideProgressDialog() {
        // progressDialog is null until a confirm button has been pressed, so the check guards
        // callbacks that arrive before then.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    /**
     * method to show the time picker for the start or end of the event
     *
     * @param name string
     */
    public void showTimePickerDialog(String name) {
        // The name becomes the fragment tag, and TimePickerFragment reads that tag to choose the
        // start or the end calendar.
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        timePickerFragment.show(fragmentManager, name);
    }


    /**
     * method to show the date picker for the start or end of the event
     *
     * @param name string
     */
    public void showDatePickerDialog(String name) {
        // The name becomes the fragment tag, and DatePickerFragment reads that tag to choose the
        // start or the end calendar.
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        datePickerFragment.show(fragmentManager, name);
    }

    // Dialog fragment for picking the start or end time.
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        Calendar tc;
        String myFormat = "HH:mm";
        /**
         * Built with the default locale when the fragment is created, which after onCreate is
         * mLocale.
         */
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the selected start or end time as the default values for the picker
            if (getTag().equals("EVENT_START")) {
                tc = startDateCalendar;
            } else {
                tc = endDateCalendar;
            }
            int hour = tc.get(Calendar.HOUR_OF_DAY);
            int minute = tc.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, true);
            // The buttons are re-added with the app's labels, with the dialog itself as the click
            // listener, so pressing the positive button still reports through onTimeSet. The
            // BUTTON_* constants come from DialogInterface via DatePickerDialog.
            timePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(com.syvolor.R.string.pick_date), timePickerDialog);
            timePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(com.syvolor.R.string.cancel), timePickerDialog);
            return timePickerDialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Do something with the time chosen by the user
            if (getTag().equals("EVENT_START")) {
                // tc is the shared static calendar itself, so setting its fields changes the start
                // everywhere. The date part and the milliseconds are kept, and the seconds are set
                // to 0.
                tc = startDateCalendar;
                tc.set(Calendar.HOUR_OF_DAY, hourOfDay);
                tc.set(Calendar.MINUTE, minute);
                tc.set(Calendar.SECOND, 0);
                startDateCalendar = tc;
                eventStartTimeEditor.setText(sdf.format(tc.getTime()));
            } else {
                tc = endDateCalendar;
                tc.set(Calendar.HOUR_OF_DAY, hourOfDay);
                tc.set(Calendar.MINUTE, minute);
                tc.set(Calendar.SECOND, 0);
                endDateCalendar = tc;
                eventEndTimeEditor.setText(sdf.format(tc.getTime()));
            }
            // Every pick recolours the fields and may show the mismatch dialog.
            validateTime();
        }
    }

    // Dialog fragment for picking the start or end date.
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        Calendar c;
        String myFormat = "EEE dd. MMM, yyyy";
        SimpleDateFormat sdf
                = new SimpleDateFormat(myFormat, mLocale);

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the selected start or end date as the default date in the picker
            if (getTag().equals("EVENT_START")) {
                c = startDateCalendar;
            } else {
                c = endDateCalendar;
            }
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, like the picker's month argument, so it is passed on
            // unchanged.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(Objects.requireNonNull(getActivity()), this, year, month, day);
            datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.pick_date), datePickerDialog);
            datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), datePickerDialog);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chose by the user
            if (getTag().equals("EVENT_START")) {
                c = startDateCalendar;
                // Only the date fields change, so the hour and minute chosen earlier in the time
                // picker are kept.
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                startDateCalendar = c;
                eventStartDateEditor.setText(sdf.format(startDateCalendar.getTime()));
            } else {
                c = endDateCalendar;
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                endDateCalendar = c;
                eventEndDateEditor.setText(sdf.format(endDateCalendar.getTime()));
            }
            // Every pick recolours the fields and may show the mismatch dialog.
            validateTime();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes each of the three endpoint strings for create, edit and delete to
        // cancelPendingRequests whenever the screen stops.
        ApplicationController.getInstance().cancelPendingRequests("https://create-api.example/prod/createschedule");
        ApplicationController.getInstance().cancelPendingRequests("https://edit-api.example/prod/editschedule");
        ApplicationController.getInstance().cancelPendingRequests("https://delete-api.example/prod/deleteschedule");
    }
}
