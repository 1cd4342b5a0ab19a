/*
 * Drives a child's schedule screen that shows events either in a one-, three- or seven-day time
 * grid or in a month grid with a coloured dot for each event type on a day. On every resume it
 * fetches the selected child's schedule as JSON and turns each event into an EventSchedule in
 * eventScheduleList. It caches that list in the memory controller and falls back to the cache when
 * the network call fails. The view-mode buttons, a right-hand drawer and mWeekViewType keep one
 * mode active at a time. Drawer checkboxes flip per-type load flags that loadEvents reads when the
 * month grid asks for a day's dots, and the week_switch value from the response decides on which
 * weeks alternating school events appear.
 */
package com.syvolor.activities.child_activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.calendar.DateTimeInterpreter;
import com.syvolor.calendar.MonthLoader;
import com.syvolor.calendar.WeekView;
import com.syvolor.calendar.WeekViewEvent;
import com.syvolor.calendar.flexiblecalendar.ExampleCellView;
import com.syvolor.calendar.flexiblecalendar.FlexibleCalendarView;
import com.syvolor.calendar.flexiblecalendar.entity.CalendarEvent;
import com.syvolor.calendar.flexiblecalendar.view.BaseCellView;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.CheckBoxDrawer;
import com.syvolor.helpers.DateHelper;
import com.syvolor.models.EventSchedule;
import com.syvolor.models.ParentModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Kept abstract; it registers itself as the week view's month-change and event-click listener and
 * as the month grid's month-change and date-click listener.
 */
public abstract class BaseCalendarActivityChild extends BaseActivity implements MonthLoader.MonthChangeListener,FlexibleCalendarView.OnMonthChangeListener,WeekView.EventClickListener,FlexibleCalendarView.OnDateClickListener{

    /**
     * Mode values stored in mWeekViewType for the time grids; month mode uses the bare value 4 in
     * initCalendarMonthView, so all four values must stay distinct.
     */
    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;

    FlexibleCalendarView calendarView;
    ImageView oneDayButton, threeDayButton, weekViewButton, monthViewButton, previousMonthButton, nextMonthButton;
    RelativeLayout calendarViewContainer;
    TextView monthNameView;
    LinearLayout linearContainer;
    public WeekView mWeekView;
    TextView toolbar_title;
    Toolbar toolbar;
    /**
     * Built by initDrawer during onCreate; every button handler, menu action and back press
     * dereferences it, so it must exist before any of them can run.
     */
    public Drawer result = null;
    /**
     * Filled once in onCreate from the default display; getCellView reads its pixel height.
     */
    DisplayMetrics metrics;
    int calendarHeight;
    Calendar eventDayTime;
    /**
     * Last month cell built or reused by getCellView.
     */
    ExampleCellView cellView;
    /**
     * Recreated on each loadEvents call and used to parse every event's start time.
     */
    SimpleDateFormat simpleDateFormat;
    ProgressDialog progressDialog;
    Date eventDate;

    /**
     * Event types that already produced a dot for the date being drawn; loadEvents resets it per
     * date so each type adds at most one dot, e.g. three homework events on one date still give a
     * single homework dot.
     */
    List<Integer> loadedEvents = new ArrayList<>();
    /**
     * Per-type filters toggled by the drawer checkboxes; loadEvents skips a type whose flag is
     * false. School is type 1, homework 2, activities 3, reminders 4 and sleep 5, matching the
     * event types given to the checkbox items.
     */
    boolean loadSchoolEvents = true;
    boolean loadHomeWorkEvents = true;
    boolean loadActivitiesEvents = true;
    boolean loadReminderEvents = true;
    boolean loadSleepEvents = true;
    /**
     * Derived in fetchEvents from the school_state and week_switch values; each flag and its Temp
     * copy are always set together.
     */
    boolean isSchoolActive = true;
    boolean isShiftsChanged = false;
    /**
     * Raw values from the response; weekSwitchState 0 or 1 chooses which week parity shows shift 1
     * and which shows shift 2 school events in loadEvents.
     */
    int schoolState = 0;
    int weekSwitchState = 0;
    boolean isSchoolActiveTemp = true;
    boolean isShiftsChangedTemp = false;
    /**
     * Dot colours for one date, rebuilt by loadEvents and handed back to the month grid's data
     * provider.
     */
    List<CalendarEvent> eventColors = new ArrayList<>();

    /**
     * True while the month grid is shown; decides whether refreshEventsView and the month arrows
     * act on the month grid or on the week view.
     */
    boolean isMonthView = false;
    boolean isMonthViewLoaded = false;
    /**
     * Compared by month field only with today's month when a time-grid mode loads; a different
     * month makes the week view jump there, and the month grid selects this date when it opens.
     */
    Calendar currentLoadedMonth = Calendar.getInstance();
    /**
     * Scratch fields overwritten while matching each event; eventDay holds a weekday, a day of
     * month or a day of year depending on which branch set it last.
     */
    int eventYear = 0;
    int eventMonth = 0;
    int eventDay = 0;
    public List<WeekViewEvent> events;
    int screenHeight;
    /**
     * Parsed schedule shared by fetchEvents, loadCachedEvents and loadEvents; cleared or replaced
     * on every fetch result.
     */
    List<EventSchedule> eventScheduleList = new ArrayList<>();

    /**
     * Starts at a value equal to none of the mode constants or 4, so the first load call in
     * onCreate passes its guard and sets the grid up.
     */
    private int mWeekViewType = 342;


    /**
     * Converts density-independent pixels to whole pixels using the display density, rounded to
     * nearest; for example 30 dp at density 2.625 is 78.75 and becomes 79.
     */
    public  static int convertDpToPixels(float dp, Resources resources)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_schedule_child);

        oneDayButton = findViewById(R.id.one_day_button);
        threeDayButton = findViewById(R.id.three_day_button);
        weekViewButton = findViewById(R.id.week_view_button);
        monthViewButton = findViewById(R.id.month_view_button);
        previousMonthButton = findViewById(R.id.previous_month_button);
        nextMonthButton = findViewById(R.id.next_month_button);
        monthNameView = findViewById(R.id.month_name);
        calendarViewContainer = findViewById(R.id.calendar_view_container);
        mWeekView = findViewById(R.id.weekView);
        linearContainer = findViewById(R.id. linear_container);
        toolbar_title = findViewById(R.id.toolbar_title);
        calendarView = findViewById(R.id.calendar_view);

        // Installing the toolbar first lets getSupportActionBar return it; requireNonNull throws
        // if there is still no action bar, and the built-in title is blanked so only toolbar_title
        // shows the heading.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        toolbar_title.setText(getString(R.string.schedule_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        metrics = new DisplayMetrics();
        // Screen metrics are read once here and later used when month cells are inflated.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        calendarView.setShowDatesOutsideMonth(true);

        // initDrawer has to run before the listeners below and before the final setSelection,
        // since all of them use result.
        initDrawer(savedInstanceState);

        // Each mode button shows the week view, clears the other three mode items in the drawer,
        // selects its own by identifier and loads the mode; identifiers 1 to 4 match the items
        // built in initDrawer.
        oneDayButton.setOnClickListener(v -> {
            mWeekView.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
            result.deselect(2L);
            result.deselect(3L);
            result.deselect(4L);
            result.setSelection(result.getDrawerItem(1L));
            loadOneDayView();
        });
        threeDayButton.setOnClickListener(v -> {
            mWeekView.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
            result.deselect(1L);
            result.deselect(3L);
            result.deselect(4L);
            result.setSelection(result.getDrawerItem(2L));
            loadThreeDaysView();
        });
        weekViewButton.setOnClickListener(v -> {
            mWeekView.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
            result.deselect(1L);
            result.deselect(2L);
            result.deselect(4L);
            result.setSelection(result.getDrawerItem(3L));
            loadWeekView();
        });
        // This handler leaves visibility to initCalendarMonthView, which hides the week view and
        // shows the month grid itself.
        monthViewButton.setOnClickListener(v -> {
            result.deselect(1L);
            result.deselect(2L);
            result.deselect(3L);
            result.setSelection(result.getDrawerItem(4L));
            initCalendarMonthView();
        });

        // Returning false from both touch listeners lets the views handle touches normally.
        calendarViewContainer.setOnTouchListener((v, event) -> false);

        mWeekView.setOnTouchListener((v, event) -> false);

        previousMonthButton.setOnClickListener(v -> goToPreviousMonth());

        nextMonthButton.setOnClickListener(v -> goToNextMonth());

        events = new ArrayList<>();

        mWeekView.setOnEventClickListener(this);

        // The activity answers month loads and event taps for the week view.
        mWeekView.setMonthChangeListener(this);
        // The screen starts in three-day mode with its drawer item selected; loadThreeDaysView
        // runs because mWeekViewType still holds its initial value.
        result.setSelection(result.getDrawerItem(2L));
        loadThreeDaysView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume reloads the schedule whenever the screen returns to the
        // foreground.
        fetchEvents();
    }

    /**
     * Reads the cached parent model, then either shows a progress dialog and requests the selected
     * child's schedule or, with no parent model, closes the activity. The listener fills
     * eventScheduleList on success or falls back to the cache on error; both paths that finish
     * normally end in refreshEventsView.
     */
    public void fetchEvents() {
        ParentModel parentModel = ApplicationController.getInstance().getMemoryController().getParentModelTemp();
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                try {
                    // Dismissing first means the dialog goes away even when the parsing below
                    // throws.
                    hideProgressDialog();
                    // Cleared before parsing so events from an earlier fetch do not remain.
                    eventScheduleList.clear();
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                    JSONArray arrayChildren = jsonObjectData.getJSONArray("children");
                    // Only the first entry of children is read; an empty array throws, ends in the
                    // catch below and leaves the list empty.
                    JSONObject jsonObjectChild = arrayChildren.getJSONObject(0);
                    JSONArray arrayEvents = jsonObjectChild.getJSONArray("events");

                    weekSwitchState = jsonObjectChild.getInt("week_switch");
                    schoolState = jsonObjectChild.getInt("school_state");

                    // A school_state other than 0 or 1 leaves both school flags as they were;
                    // week_switch below is handled the same way.
                    if (schoolState == 0){
                        isSchoolActive = true;
                        isSchoolActiveTemp = true;
                    } else if (schoolState == 1) {
                        isSchoolActive = false;
                        isSchoolActiveTemp = false;
                    }

                    if (weekSwitchState == 0) {
                        isShiftsChanged = false;
                        isShiftsChangedTemp = false;
                    } else if (weekSwitchState == 1){
                        isShiftsChanged = true;
                        isShiftsChangedTemp = true;
                    }

                    // Each event's id is read as an int and stored as a string, while shift, type
                    // and repeat arrive as strings and are parsed to ints; a missing key or
                    // non-numeric value throws and stops parsing before the list is cached or the
                    // view is redrawn.
                    for (int i=0;i<arrayEvents.length();i++){
                        JSONObject jsonObjectEvent = arrayEvents.getJSONObject(i);
                        EventSchedule eventSchedule = new EventSchedule();

                        eventSchedule.setEventName(jsonObjectEvent.getString("name"));
                        eventSchedule.setEventId(String.valueOf(jsonObjectEvent.getInt("id")));
                        eventSchedule.setEventStartTime(jsonObjectEvent.getString("start_time"));
                        eventSchedule.setEventEndTime(jsonObjectEvent.getString("end_time"));
                        eventSchedule.setNotificationType(jsonObjectEvent.getInt("notification_status"));
                        eventSchedule.setNotificationTime(jsonObjectEvent.getString("notification_time"));
                        // Shift is optional; without it the model keeps whatever default shift
                        // EventSchedule has.
                        if (jsonObjectEvent.has("shift")) {
                            eventSchedule.setEventShift(Integer.parseInt(jsonObjectEvent.getString("shift")));
                        }
                        eventSchedule.setEventType(Integer.parseInt(jsonObjectEvent.getString("type")));
                        eventSchedule.setEventRepeat(Integer.parseInt(jsonObjectEvent.getString("repeat")));
                        eventScheduleList.add(eventSchedule);
                    }

                    // This cached copy is what loadCachedEvents falls back to after a later
                    // network error.
                    ApplicationController.getInstance().getMemoryController().saveEventsList(eventScheduleList);

                    refreshEventsView();

                }catch (Exception e) {
                    // Any parse error is only logged; the view is not refreshed and the cache is
                    // not updated in that case.
                    getLogger().withCause(e);
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError e) {
                // On a network failure the dialog is closed and the last cached list is shown with
                // an error message.
                hideProgressDialog();
                loadCachedEvents();
            }
        });

        if (parentModel != null) {
            showProgressDialog();
            // The selected child's id is stored as a string and parsed to int for the request URL;
            // a non-numeric id throws here.
            restNetworkDAO.getJsonObject(Urls.generateUrlGetSchedule(Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId())));
        } else {
            // Without a parent model there is nothing to fetch, so any dialog is closed and the
            // screen finishes.
            hideProgressDialog();
            finish();
        }

    }

    /**
     * Tells the user about the network error, then swaps in the cached list when one exists,
     * otherwise keeps an empty list, and redraws the visible view.
     */
    public void loadCachedEvents() {
        showAlertDialogMessage(getString(R.string.network_error));
        eventScheduleList.clear();
        // A fresh empty list is assigned so that, if reading the cache throws or returns null, the
        // screen still draws with no events.
        eventScheduleList = new ArrayList<>();
        try {
            if (ApplicationController.getInstance().getMemoryController().getEventsList() != null) {
                eventScheduleList = ApplicationController.getInstance().getMemoryController().getEventsList();
            }
        } catch (Exception e) {
            getLogger().withCause(e);
        }
        refreshEventsView();
    }

    /**
     * Redraws only the view in use: the month grid gets its dataset, drawable state and layout
     * refreshed, the week view only its dataset.
     */
    public void refreshEventsView() {
        if (isMonthView) {
            calendarView.notifyDatasetChanged();
            calendarView.refreshDrawableState();
            calendarView.refresh();
        } else {
            mWeekView.notifyDatasetChanged();
        }
    }

    /**
     * Switches the grid to a single day unless it already shows one; the mode check makes a
     * repeated call, such as from a button and then its drawer item, do nothing. Callers set view
     * visibility themselves.
     */
    public void loadOneDayView() {
        if (mWeekViewType != TYPE_DAY_VIEW) {
            isMonthView = false;
            oneDayButton.setImageResource(R.drawable.one_day_view_selected);
            threeDayButton.setImageResource(R.drawable.three_day_view_button);
            weekViewButton.setImageResource(R.drawable.seven_day_view_button);
            monthViewButton.setImageResource(R.drawable.month_view_button);
            // Passing false keeps the full weekday text in the day headers.
            setupDateTimeInterpreter(false);
            mWeekViewType = TYPE_DAY_VIEW;
            mWeekView.setNumberOfVisibleDays(1);

// Lets change some dimensions to best fit the view.
            mWeekView.goToHour(7);

            // The single-day layout gets an 8 dp column gap and an event margin of 3, against 4 dp
            // and 2 in the three-day and week modes; all three modes open scrolled to 7 o'clock.
            mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            mWeekView.setEventPadding(7);
            mWeekView.setEventMarginVertical(3);
            mWeekView.setOverlappingEventGap(5);

            // Only the month field is compared; when it differs from today's month the view moves
            // to currentLoadedMonth instead of today.
            if (currentLoadedMonth.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
                mWeekView.goToDate(currentLoadedMonth);
            }

        }
    }

    /**
     * Three-day mode, which is also the start mode from onCreate; same steps as the single-day
     * mode with the narrower gap and margin.
     */
    public void loadThreeDaysView() {
        if (mWeekViewType != TYPE_THREE_DAY_VIEW) {
            oneDayButton.setImageResource(R.drawable.one_day_view_button);
            threeDayButton.setImageResource(R.drawable.three_day_view_selected);
            weekViewButton.setImageResource(R.drawable.seven_day_view_button);
            monthViewButton.setImageResource(R.drawable.month_view_button);
            setupDateTimeInterpreter(false);
            isMonthView = false;
            mWeekViewType = TYPE_THREE_DAY_VIEW;
            mWeekView.setNumberOfVisibleDays(3);

// Lets change some dimensions to best fit the view.
            mWeekView.goToHour(7);
            mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

            mWeekView.setEventPadding(7);
            mWeekView.setEventMarginVertical(2);
            mWeekView.setOverlappingEventGap(5);

            if (currentLoadedMonth.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
                mWeekView.goToDate(currentLoadedMonth);
            }
        }
    }

    public void loadWeekView() {
        if (mWeekViewType != TYPE_WEEK_VIEW) {
            oneDayButton.setImageResource(R.drawable.one_day_view_button);
            threeDayButton.setImageResource(R.drawable.three_day_view_button);
            weekViewButton.setImageResource(R.drawable.seven_day_view_selected);
            monthViewButton.setImageResource(R.drawable.month_view_button);
            // Passing true selects the short weekday form so headers fit seven columns.
            setupDateTimeInterpreter(true);
            isMonthView = false;

            mWeekViewType = TYPE_WEEK_VIEW;
            mWeekView.setNumberOfVisibleDays(7);

// Lets change some dimensions to best fit the view.
            mWeekView.goToHour(7);
            mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

            mWeekView.setEventPadding(7);
            mWeekView.setEventMarginVertical(2);
            mWeekView.setOverlappingEventGap(5);

            if (currentLoadedMonth.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
                mWeekView.goToDate(currentLoadedMonth);
            }
        }
    }

    /**
     * Shows the month grid unless month mode is already active; the literal 4 marks that mode in
     * mWeekViewType, matching drawer item 4.
     */
    public void initCalendarMonthView() {
        if (mWeekViewType != 4) {

            // The calendar view is looked up again before being configured.
            calendarView = null;
            calendarView = findViewById(R.id.calendar_view);
            isMonthView = true;
            mWeekView.setVisibility(View.GONE);
            calendarView.setVisibility(View.VISIBLE);
            // Weeks in the month grid start on Monday.
            calendarView.setStartDayOfTheWeek(Calendar.MONDAY);
            // Cell factory, listeners and event provider must be installed before selectDate and
            // the refresh calls, which draw with them.
            setAndInitCalendar();
            mWeekViewType = 4;
            calendarView.selectDate(currentLoadedMonth);

            oneDayButton.setImageResource(R.drawable.one_day_view_button);
            threeDayButton.setImageResource(R.drawable.three_day_view_button);
            weekViewButton.setImageResource(R.drawable.seven_day_view_button);
            monthViewButton.setImageResource(R.drawable.month_view_selected);

            calendarView.refreshDrawableState();
            calendarView.refresh();
            calendarView.notifyDatasetChanged();
        }
    }

    /**
     * Installs the cell factory, the listeners and the event data provider on the month grid. For
     * each date the provider builds a Calendar for that day, runs loadEvents on it and returns the
     * resulting dot colours.
     */
    public void setAndInitCalendar() {
        calendarView.setCalendarView(new FlexibleCalendarView.CalendarView() {
            @Override
            public BaseCellView getCellView(int position, View convertView, ViewGroup parent, int cellType) {

                // convertView is either a recycled cell or null; only freshly inflated cells get
                // the one-time setup below.
                cellView = (ExampleCellView) convertView;

                // The week view's measured height is used to size the month cells.
                calendarHeight = mWeekView.getMeasuredHeight();

                if (cellView == null) {
                    // Each newly inflated cell turns off the grid's automatic date selection
                    // before it is sized.
                    calendarView.setDisableAutoDateSelection(true);
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    cellView = (ExampleCellView) inflater.inflate(R.layout.calendar1_date_cell_view, null);
                    screenHeight = metrics.heightPixels;
                    int weekdayRowHeight = convertDpToPixels(30, getResources());
                    // Six rows cover any month layout; e.g. a measured height of 1230 px with a 30
                    // dp weekday row of 90 px at density 3 gives (1230 - 90) / 6 = 190 px per
                    // cell.
                    int cellViewHeight = (calendarHeight - weekdayRowHeight) / 6;
                    cellView.setHeight(cellViewHeight);
                }

                // Today's cell is drawn bold in dark green on a light background; every other cell
                // gets grey text.
                if (cellType == BaseCellView.TODAY) {
                    cellView.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    cellView.setTypeface(cellView.getTypeface(), Typeface.BOLD);
                    cellView.setBackgroundColor(getResources().getColor(R.color.md_blue_grey_50));
                } else {
                    cellView.setTextColor(getResources().getColor(R.color.material_grey_800));
                }
                // This check runs after the TODAY check, so for OUTSIDE_MONTH this colour
                // replaces the one set above.
                if (cellType == BaseCellView.OUTSIDE_MONTH) {
                    cellView.setTextColor(getResources().getColor(R.color.textPrimary));
                }
                // Set once the month grid has built at least one day cell.
                isMonthViewLoaded = true;

                return cellView;
            }

            @Override
            public BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent) {
                BaseCellView cellView = (BaseCellView) convertView;
                if (cellView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    cellView = (BaseCellView) inflater.inflate(R.layout.calendar1_week_cell_view, null);
                    // Same 30 dp height that getCellView subtracts, so the weekday row and six
                    // date rows share the week view's height.
                    int weekdayRowHeight = convertDpToPixels(30, getResources());
                    cellView.setHeight(weekdayRowHeight);
                }
                return cellView;
            }

            @Override
            public String getDayOfWeekDisplayValue(int dayOfWeek, String shortWeekdayName) {
                // Single-letter weekday headers, e.g. "Mon" becomes "M"; an empty short name would
                // throw.
                return String.valueOf(shortWeekdayName.charAt(0));
            }
        });


        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnDateClickListener(this);

        // Called per date; loadEvents replaces eventColors, so each call returns a new list for
        // that day. The month value is set directly as Calendar.MONTH, so it is zero-based,
        // matching the comparison in loadOtherEvents.
        calendarView.setEventDataProvider((year, month, day) -> {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.set(Calendar.YEAR, year);
            currentCalendar.set(Calendar.MONTH, month);
            currentCalendar.set(Calendar.DAY_OF_MONTH, day);
            loadEvents(currentCalendar, year, month);
            return eventColors;
        });
    }

    /**
     * Collects dot colours for one date from eventScheduleList. School events (type 1) repeat
     * weekly on their start weekday, filtered by shift and week parity; types 2 to 5 go through
     * loadOtherEvents by their repeat rule. A type's filter flag must be on, and loadedEvents
     * allows one dot per type.
     */
    public void loadEvents(Calendar calendar, int year, int month) {
        eventColors = new ArrayList<>();
        loadedEvents = new ArrayList<>();
        eventYear = 0;
        eventMonth = 0;
        eventDay = 0;
        // start_time is expected as year-month-day followed by hours, minutes and seconds.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        eventDate = Calendar.getInstance().getTime();
        eventDayTime = Calendar.getInstance();

        for (int i = 0; i < eventScheduleList.size(); i++) {
            EventSchedule eventSchedule = eventScheduleList.get(i);

            try {
                eventDate = simpleDateFormat.parse(eventSchedule.getEventStartTime());
                eventDayTime.setTime(eventDate);
            } catch (ParseException e) {
                getLogger().withCause(e);
            }

            // With the school filter off, type 1 events match neither branch and add no dot.
            if (loadSchoolEvents && eventSchedule.getEventType() == 1) {

                eventDay = eventDayTime.get(Calendar.DAY_OF_WEEK);
                eventMonth = eventDayTime.get(Calendar.MONTH);
                eventYear = eventDayTime.get(Calendar.YEAR);

                int calendarDay = calendar.get(Calendar.DAY_OF_WEEK);

                // Shift 3 appears every week on the event's weekday, whatever the week parity.
                if (eventSchedule.getEventShift() == 3) {

                    if (calendarDay == eventDay) {
                        if (!loadedEvents.contains(eventSchedule.getEventType())) {
                            loadedEvents.add(eventSchedule.getEventType());
                            loadEventDotColor(eventSchedule);
                        }
                    }

                } else if (eventSchedule.getEventShift() != 3 && weekSwitchState == 0) {

                    // Shift 1 is shown on odd weeks of the year, shift 2 on even ones, as in the
                    // week view; the switched branch below swaps them
                    int weeksOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

                    // For example, with week_switch 0 a Tuesday event on shift 1 marks the
                    // Tuesdays of weeks 5, 7 and 9 but not week 6.
                    if (eventSchedule.getEventShift() == 1 && weeksOfYear % 2 != 0 && calendarDay == eventDay) {
                        if (!loadedEvents.contains(eventSchedule.getEventType())) {
                            loadedEvents.add(eventSchedule.getEventType());
                            loadEventDotColor(eventSchedule);
                        }
                    } else if (eventSchedule.getEventShift() == 2 && weeksOfYear % 2 == 0 && calendarDay == eventDay) {

                        if (!loadedEvents.contains(eventSchedule.getEventType())) {
                            loadedEvents.add(eventSchedule.getEventType());
                            loadEventDotColor(eventSchedule);
                        }
                    }


                } else if (eventSchedule.getEventShift() != 3 && weekSwitchState == 1) {

                    // With week_switch 1 the parity is swapped: shift 1 on even weeks and shift 2
                    // on odd ones, so week 6 now shows the shift 1 event.
                    int weeksOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
                    if (eventSchedule.getEventShift() == 1 && weeksOfYear % 2 == 0 && calendarDay == eventDay) {
                        if (!loadedEvents.contains(eventSchedule.getEventType())) {
                            loadedEvents.add(eventSchedule.getEventType());
                            loadEventDotColor(eventSchedule);
                        }
                    } else if (eventSchedule.getEventShift() == 2 && weeksOfYear % 2 != 0 && calendarDay == eventDay) {
                        if (!loadedEvents.contains(eventSchedule.getEventType())) {
                            loadedEvents.add(eventSchedule.getEventType());
                            loadEventDotColor(eventSchedule);
                        }
                    }
                }
            } else if (eventSchedule.getEventType() != 1) {

                // Non-school types reach loadOtherEvents only when their own flag is on; type
                // numbers outside 2 to 5 are ignored.
                if (loadHomeWorkEvents && eventSchedule.getEventType() == 2) {
                    loadOtherEvents(year, month, calendar, eventSchedule);
                } else if (loadActivitiesEvents && eventSchedule.getEventType() == 3) {
                    loadOtherEvents(year, month, calendar, eventSchedule);
                } else if (loadReminderEvents && eventSchedule.getEventType() == 4) {
                    loadOtherEvents(year, month, calendar, eventSchedule);
                } else if (loadSleepEvents && eventSchedule.getEventType() == 5) {
                    loadOtherEvents(year, month, calendar, eventSchedule);
                }
            }
        }
    }

    /**
     * Matches a non-school event to the date being drawn by its repeat value: 2 matches every
     * date, 3 the same weekday, 4 the same day of month, and any other value only the exact start
     * date. It reads eventDayTime, which loadEvents has just set to this event's start, so it must
     * be called from there.
     */
    public void loadOtherEvents(int year, int month, Calendar calendar, EventSchedule eventSchedule) {

        eventDay = eventDayTime.get(Calendar.DAY_OF_MONTH);
        eventMonth = eventDayTime.get(Calendar.MONTH);
        eventYear = eventDayTime.get(Calendar.YEAR);

        // Repeat 2 has no date test, so its dot appears on every cell, including dates outside the
        // displayed month.
        if (eventSchedule.getEventRepeat() == 2) {
            if (!loadedEvents.contains(eventSchedule.getEventType())) {
                loadedEvents.add(eventSchedule.getEventType());
                loadEventDotColor(eventSchedule);
            }
        } else if (eventSchedule.getEventRepeat() == 3) {
            eventDay = eventDayTime.get(Calendar.DAY_OF_WEEK);
            int calendarDayWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (calendarDayWeek == eventDay) {
                if (!loadedEvents.contains(eventSchedule.getEventType())) {
                    loadedEvents.add(eventSchedule.getEventType());
                    loadEventDotColor(eventSchedule);
                }
            }
        } else if (eventSchedule.getEventRepeat() == 4) {
            // For example, an event starting on the 15th with repeat 4 marks the 15th of every
            // month; a start on the 31st marks only months that have a 31st.
            eventDay = eventDayTime.get(Calendar.DAY_OF_MONTH);
            int calendarDayMonth = calendar.get(Calendar.DAY_OF_MONTH);
            if (calendarDayMonth == eventDay) {
                if (!loadedEvents.contains(eventSchedule.getEventType())) {
                    loadedEvents.add(eventSchedule.getEventType());
                    loadEventDotColor(eventSchedule);
                }
            }
        } else {
            // For one-off events year, month and day of year must all match, so the same day
            // number in another year shows nothing.
            eventDay = eventDayTime.get(Calendar.DAY_OF_YEAR);
            int calendarDayYear = calendar.get(Calendar.DAY_OF_YEAR);

            if (year == eventYear && month == eventMonth && calendarDayYear == eventDay) {
                if (!loadedEvents.contains(eventSchedule.getEventType())) {
                    loadedEvents.add(eventSchedule.getEventType());
                    loadEventDotColor(eventSchedule);
                }
            }
        }
    }

    /**
     * Maps the event type to its colour resource; types outside 1 to 5 add no dot.
     */
    public void loadEventDotColor(EventSchedule eventSchedule) {
        if (eventSchedule.getEventType() == 1) {
            eventColors.add(new CalendarEvent(R.color.school_button_color));
        } else if (eventSchedule.getEventType() == 4) {
            eventColors.add(new CalendarEvent(R.color.reminder_button_color));
        } else if (eventSchedule.getEventType() == 3) {
            eventColors.add(new CalendarEvent(R.color.activity_button_color));
        } else if (eventSchedule.getEventType() == 5) {
            eventColors.add(new CalendarEvent(R.color.sleep_button_color));
        } else if (eventSchedule.getEventType() == 2) {
            eventColors.add(new CalendarEvent(R.color.home_work_button_color));
        }
    }

    /**
     * In time-grid modes, jumps the week view to the 1st of the month after the first visible day
     * and updates the month label; in month mode the month grid moves itself.
     */
    public void goToNextMonth() {
        if (!isMonthView) {
            Calendar calendarNextMonth = Calendar.getInstance();
            SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM, yyyy", DateHelper.getLocaleBasedOnProductFlavors());
            // Setting the day to 1 keeps, e.g., a 31st from spilling past a shorter target month.
            calendarNextMonth.set(Calendar.DAY_OF_MONTH, 1);
            // Month 11 plus 1 gives 12, which the lenient Calendar turns into January of the
            // following year, so the year set next needs no adjustment.
            calendarNextMonth.set(Calendar.MONTH, mWeekView.getFirstVisibleDay().get(Calendar.MONTH) + 1);
            calendarNextMonth.set(Calendar.YEAR, mWeekView.getFirstVisibleDay().get(Calendar.YEAR));
            mWeekView.goToDate(calendarNextMonth);
            // The label shows the full month name and four-digit year in the flavour locale.
            monthNameView.setText(monthNameFormat.format(calendarNextMonth.getTime().getTime()));
        } else {
            calendarView.moveToNextMonth();
        }
    }

    public void goToPreviousMonth() {
        if (!isMonthView) {
            Calendar calendarPreviousMonth = Calendar.getInstance();
            SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM, yyyy", DateHelper.getLocaleBasedOnProductFlavors());
            calendarPreviousMonth.set(Calendar.DAY_OF_MONTH, 1);
            // From January, month 0 minus 1 gives -1, which the lenient Calendar resolves to
            // December of the previous year.
            calendarPreviousMonth.set(Calendar.MONTH, mWeekView.getFirstVisibleDay().get(Calendar.MONTH) - 1);
            calendarPreviousMonth.set(Calendar.YEAR, mWeekView.getFirstVisibleDay().get(Calendar.YEAR));

            mWeekView.goToDate(calendarPreviousMonth);
            monthNameView.setText(monthNameFormat.format(calendarPreviousMonth.getTime().getTime()));
        } else {
            calendarView.moveToPreviousMonth();
        }
    }

    /**
     * Returns the title unchanged; subclasses can override it to change how event titles read.
     */
    protected String getEventTitle(String title) {
        return title;
    }

    /**
     * Installs header and hour labels on the week view. A date reads as the day number with a dot
     * followed by the weekday from the " EEE." pattern in the flavour locale, e.g. "5." and "
     * Mon."; with shortDate only the first character of that weekday string is kept.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat dayNumberFormat = new SimpleDateFormat("d.", DateHelper.getLocaleBasedOnProductFlavors());
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat(" EEE.", DateHelper.getLocaleBasedOnProductFlavors());
                String weekDay = weekdayNameFormat.format(date.getTime());
                String shortDay;

                if (shortDate) {
                    shortDay = String.valueOf(weekDay.charAt(0));
                } else {
                    shortDay = weekDay;
                }

                return dayNumberFormat.format(date.getTime()) + shortDay;
            }

            @Override
            public String interpretTime(int hour) {

                // Hour 24 is shown as 0; hours are not zero-padded, so 7 gives "7:00" and 13 gives
                // "13:00".
                if (hour == 24) {
                    hour = 0;
                }

                return hour + ":00";
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so an open drawer closes before the screen is
        // left; the drawer menu item opens the right-hand drawer.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.drawer){
            result.openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise leaves the screen.
        if (result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Reacts to the filter checkboxes by comparing the item's displayed name with the same string
     * resources used to build those items in initDrawer; a match sets that type's load flag to the
     * checked state and redraws. A name matching no resource changes nothing.
     */
    private OnCheckedChangeListener onCheckedChangeListener = (drawerItem, buttonView, isChecked) -> {
        if (drawerItem instanceof Nameable) {
            Nameable nameable = (Nameable) drawerItem;
            if (nameable.getName().toString().equals(getString(R.string.school)) && !isChecked) {
                loadSchoolEvents = false;
                refreshEventsView();
            } else if (nameable.getName().toString().equals(getResources().getString(R.string.school)) && isChecked) {
                loadSchoolEvents = true;
                refreshEventsView();
            } else if (nameable.getName().toString().equals(getResources().getString(R.string.home_work)) && !isChecked) {
                loadHomeWorkEvents = false;
                refreshEventsView();
            } else if (nameable.getName().toString().equals(getResources().getString(R.string.home_work)) && isChecked) {
                loadHomeWorkEvents = true;
                refreshEventsView();
            } else if (nameable.getName().toString().equals(getResources().getString(R.string.activity)) && !isChecked) {
                loadActivitiesEvents = false;
                refreshEventsView();
            } else if (nameable.getName().toString().equals(getResources().getString(R.string.activity)) && isChecked) {
                loadActivitiesEvents = true;
                refreshEventsView();
            } else if (nameable.getName().toString().equals(getResources().getString(R.string.reminder)) && !isChecked) {
                loadReminderEvents = false;
                refreshEventsView();
            } else if (nameable.getName().toString().equals(getResources().getString(R.string.reminder)) && isChecked) {
                loadReminderEvents = true;
                refreshEventsView();
            } else if (nameable.getName().toString().equals(getResources().getString(R.string.sleeping)) && !isChecked) {
                loadSleepEvents = false;
                refreshEventsView();
            } else if (nameable.getName().toString().equals(getResources().getString(R.string.sleeping)) && isChecked) {
                loadSleepEvents = true;
                refreshEventsView();
            }
        }
    };

    /**
     * Builds the right-hand drawer: a section of view-mode items with identifiers 1 to 4, then a
     * filter section of checkbox items 5 to 9 carrying event types 1 to 5, all initially checked.
     * Stable ids let the rest of the class find, select and deselect items by identifier.
     */
    public void initDrawer(Bundle savedInstanceState) {
        result = new DrawerBuilder()
                .withActivity(this)
                .withDrawerGravity(Gravity.RIGHT)
                .withHasStableIds(true)
                .withDrawerGravity(Gravity.RIGHT)
                .addDrawerItems(new SectionDrawerItem()
                        .withIdentifier(13L)
                        .withName(getString(R.string.calendar_filter_section))
                        .withTextColorRes(R.color.drawer_icon_default)
                        .withTextColor(ContextCompat.getColor(this, R.color.drawer_icon_default)),
                        new PrimaryDrawerItem().withName(R.string.action_day_view).withIcon(R.drawable.one_day_view_button).withIdentifier(1L).withSelectable(true)
                                .withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                                .withIconTintingEnabled(true)
                                .withSelectedColor(ContextCompat.getColor(this, R.color.drawer_item_selected))
                                .withIconColor(ContextCompat.getColor(this, R.color.drawer_icon_default))
                                .withSelectedIcon(R.drawable.one_day_view_selected)
                                .withSelectedIconColorRes(R.color.colorAccent),
                        new PrimaryDrawerItem().withName(R.string.action_three_day_view).withIcon(R.drawable.three_day_view_button).withIdentifier(2L).withSelectable(true)
                                .withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                                .withIconTintingEnabled(true)
                                .withSelectedColor(ContextCompat.getColor(this, R.color.drawer_item_selected))
                                .withIconColor(ContextCompat.getColor(this, R.color.drawer_icon_default))
                                .withSelectedIcon(R.drawable.three_day_view_selected)
                                .withSelectedIconColorRes(R.color.colorAccent),
                        new PrimaryDrawerItem().withName(R.string.action_week_view).withIcon(R.drawable.seven_day_view_button).withIdentifier(3L).withSelectable(true)
                                .withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                                .withIconTintingEnabled(true)
                                .withSelectedColor(ContextCompat.getColor(this, R.color.drawer_item_selected))
                                .withIconColor(ContextCompat.getColor(this, R.color.drawer_icon_default))
                                .withSelectedIcon(R.drawable.seven_day_view_selected)
                                .withSelectedIconColorRes(R.color.colorAccent),
                        new PrimaryDrawerItem().withName(R.string.action_month).withIcon(R.drawable.month_view_button).withIdentifier(4L).withTextColor(ContextCompat.getColor(this, R.color.textPrimary)).withSelectable(true)
                                .withIconTintingEnabled(true)
                                .withSelectedColor(ContextCompat.getColor(this, R.color.drawer_item_selected))
                                .withIconColor(ContextCompat.getColor(this, R.color.drawer_icon_default))
                                .withSelectedIcon(R.drawable.month_view_selected)
                                .withSelectedIconColorRes(R.color.colorAccent),
                        new SectionDrawerItem()
                                .withName(getString(R.string.event_filter_section))
                                .withIdentifier(14L)
                                .withTextColorRes(R.color.drawer_icon_default)
                                .withTextColor(ContextCompat.getColor(this, R.color.drawer_icon_default)),
                        new CheckBoxDrawer()
                                .withName(getResources().getString(R.string.school))
                                .withDescription(getString(R.string.school_subtitle))
                                .withIdentifier(5L)
                                .withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                                .withEventType(1)
                                .withSelectable(false)
                                .withOnCheckedChangeListener(onCheckedChangeListener)
                                .withChecked(true),
                        new CheckBoxDrawer()
                                .withName(getResources().getString(R.string.home_work))
                                .withDescription(getString(R.string.homework_subtitle))
                                .withIdentifier(6L)
                                .withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                                .withEventType(2)
                                .withSelectable(false)
                                .withOnCheckedChangeListener(onCheckedChangeListener)
                                .withChecked(true),
                        new CheckBoxDrawer()
                                .withName(getResources().getString(R.string.activity))
                                .withDescription(getString(R.string.activity_subtitle))
                                .withIdentifier(7L)
                                .withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                                .withEventType(3)
                                .withSelectable(false)
                                .withOnCheckedChangeListener(onCheckedChangeListener)
                                .withChecked(true),
                        new CheckBoxDrawer()
                                .withName(getResources().getString(R.string.reminder))
                                .withDescription(getString(R.string.reminder_subtitle))
                                .withIdentifier(8L)
                                .withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                                .withEventType(4)
                                .withSelectable(false)
                                .withOnCheckedChangeListener(onCheckedChangeListener)
                                .withChecked(true),
                        new CheckBoxDrawer()
                                .withName(getResources().getString(R.string.sleeping))
                                .withDescription(getString(R.string.sleep_subtitle))
                                .withIdentifier(9L)
                                .withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
                                .withEventType(5)
                                .withCheckable(false)
                                .withOnCheckedChangeListener(onCheckedChangeListener)
                                .withChecked(true))
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    // Drawer clicks load the matching mode; section items 13 and 14 and checkbox
                    // items 5 to 9 fall through. Returning false lets the drawer carry on with its
                    // normal handling, closing after the click.
                    if (drawerItem != null) {
                        if (drawerItem.getIdentifier() == 1L) {
                            mWeekView.setVisibility(View.VISIBLE);
                            calendarView.setVisibility(View.GONE);
                            loadOneDayView();
                        } else if (drawerItem.getIdentifier() == 2L) {
                            mWeekView.setVisibility(View.VISIBLE);
                            calendarView.setVisibility(View.GONE);
                            loadThreeDaysView();
                        } else if (drawerItem.getIdentifier() == 3L) {
                            mWeekView.setVisibility(View.VISIBLE);
                            calendarView.setVisibility(View.GONE);
                            loadWeekView();
                        } else if (drawerItem.getIdentifier() == 4L) {
                            initCalendarMonthView();
                        }
                    }
                    return false;
                })
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(true)
                .build();
    }

    /**
     * Tolerates being called before any dialog was shown, which happens on the finish path and in
     * the network callbacks.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    public void showProgressDialog() {
        // Each call creates a new dialog and overwrites the field, so hideProgressDialog reaches
        // only the latest one; cancelable lets the user dismiss it with back.
        progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(true);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.show();
    }

    /**
     * Builds a dialog for a tapped week-view event with a custom title view, the event name, its
     * start and end times and a date line. The date line reads today or tomorrow from string
     * resources when the start's day of year equals today's or today's plus one, otherwise the
     * full formatted date.
     */
    public void openEventDetailsView(WeekViewEvent event) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        SimpleDateFormat dateOfEvent = new SimpleDateFormat("EEEE, dd.MMMM, yyyy", DateHelper.getLocaleBasedOnProductFlavors());
        SimpleDateFormat startHour = new SimpleDateFormat("HH:mm");
        SimpleDateFormat endHour = new SimpleDateFormat("HH:mm");

        String checkDate;
        // Times are zero-padded 24-hour values, e.g. a start at 9:05 and an end at 10:30 give
        // "09:05 - 10:30".
        String timeRange = startHour.format(event.getStartTime().getTime()) + " - " + endHour.format(event.getEndTime().getTime());

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.event_details_dialog_title, null);
        alertDialog.setCustomTitle(dialogView);

        View dialogViewBody = inflater.inflate(R.layout.event_details_dialog_body, null);

        TextView eventTitle = dialogViewBody.findViewById(R.id.event_title);
        TextView eventTime = dialogViewBody.findViewById(R.id.event_time);
        TextView eventDate = dialogViewBody.findViewById(R.id.event_date);

        eventTitle.setText(event.getName());
        eventTime.setText(timeRange);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int eventDay = event.getStartTime().get(Calendar.DAY_OF_YEAR);

        if (eventDay == today) {
            checkDate = getString(R.string.today);
            eventDate.setText(checkDate);
        } else if (eventDay == today+1) {
            checkDate = getString(R.string.tomorow);
            eventDate.setText(checkDate);
        } else {
            checkDate = dateOfEvent.format(event.getStartTime().getTime());
            eventDate.setText(checkDate);
        }

        alertDialog.setView(dialogViewBody);
        // Only a cancel button is added to the dialog.
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                getLogger().withCause(e);
            }

        });

        AlertDialog alert = alertDialog.create();
        alert.show();
        // Buttons are looked up after show because the dialog creates them only once it is shown.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);

        alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending requests registered under the schedule endpoint when the screen stops,
        // so the fetch started in onResume is dropped; the next onResume fetches again.
        ApplicationController.getInstance().cancelPendingRequests("https://api.example/prod/getschedule");
    }

}
