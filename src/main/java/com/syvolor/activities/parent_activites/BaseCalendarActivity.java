/*
 * Shows one child's schedule to a parent, either as a scrolling one-, three- or six-day WeekView
 * or as a month grid with coloured dots, and lets the user filter event types, change two school
 * settings and start creating an event. Each resume fetches the schedule from the server, parses
 * it into eventScheduleList, writes it to the memory cache and falls back to that cache after a
 * network error. refreshEventsView then redraws whichever view is active. mWeekViewType and
 * isMonthView record the active mode, and both the toolbar buttons and the right-hand drawer
 * change it through the load...View methods and initCalendarMonthView. In month mode the grid asks
 * for each date's dots, which loadEvents and loadOtherEvents derive from eventScheduleList, the
 * filter flags and weekSwitchState. The school and week-switch toggles keep pending values in the
 * ...Temp fields until the server confirms them.
 */
package com.syvolor.activities.parent_activites;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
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
import android.widget.FrameLayout;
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
import com.syvolor.helpers.Utility;
import com.syvolor.models.EventSchedule;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Showing events for parent.
 */
public abstract class BaseCalendarActivity extends BaseActivity implements WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, WeekView.EmptyViewClickListener, FlexibleCalendarView.OnMonthChangeListener, FlexibleCalendarView.OnDateClickListener, WeekView.AddEventClickListener {

	/**
	 * Converts density-independent pixels to whole pixels for the given display: applyDimension
	 * multiplies dp by the display density and Math.round rounds the result, so 30dp gives 60px at
	 * density 2.0 and 45px at density 1.5. The weekday header height and the month cell height
	 * both use it.
	 */
	public static int convertDpToPixels(float dp, Resources resources) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
	}

	/**
	 * Mode codes stored in mWeekViewType. Month mode uses the literal 4 in initCalendarMonthView,
	 * and loadToday treats any value other than these three as month mode.
	 */
	private static final int TYPE_DAY_VIEW = 1;
	private static final int TYPE_THREE_DAY_VIEW = 2;
	private static final int TYPE_WEEK_VIEW = 3;
	Date eventDate;
	int calendarHeight;
	Calendar eventDayTime;
	SimpleDateFormat simpleDateFormat;
	ProgressDialog progressDialog;
	ExampleCellView cellView;
	FrameLayout floatingContainer;
	RelativeLayout calendarViewContainer;
	FloatingActionMenu floatingActionMenu;
	TextView monthNameView, toolbar_title;
	FlexibleCalendarView calendarView;
	DisplayMetrics metrics;
	int screenHeight;
	public List<WeekViewEvent> events;
	ImageView monthViewButton;
	ImageView oneDayButton;
	ImageView threeDayButton;
	ImageView weekViewButton;
	/**
	 * Starts at a value equal to none of the mode codes, so the first loadThreeDaysView call from
	 * onCreate passes its "already in this mode" guard and configures the week view.
	 */
	private int mWeekViewType = 342;
	/**
	 * Built by initDrawer during onCreate. The button listeners, fetchEvents,
	 * sendSchoolSettingsParams and onBackPressed all dereference it, so none of them may run
	 * before initDrawer.
	 */
	public Drawer result = null;
	public WeekView mWeekView;
	ImageView todayButton;
	LinearLayout floatingButtonSchool, floatingButtonHomeWork, floatingButtonActivity, floatingButtonReminder, floatingButtonSleep;
	LinearLayout linearContainer;
	/**
	 * Event types that have already produced a dot for the date being evaluated. loadEvents resets
	 * it for every date, so each type adds at most one dot per cell.
	 */
	List<Integer> loadedEvents = new ArrayList<>();
	/**
	 * Per-type filter flags, flipped by the drawer check boxes and read by loadEvents. Every type
	 * is shown at start.
	 */
	boolean loadSchoolEvents = true, loadHomeWorkEvents = true, loadActivitiesEvents = true, loadReminderEvents = true, loadSleepEvents = true;
	/**
	 * Committed school and week-switch flags. They hold the values last read from the server or
	 * last confirmed by a successful settings request.
	 */
	boolean isSchoolActive = true, isShiftsChanged = false;
	/**
	 * Server codes. schoolState 0 means school is active and 1 means inactive. weekSwitchState 0
	 * or 1 decides which week parity each school shift uses in loadEvents.
	 */
	int schoolState = 0, weekSwitchState = 0;
	/**
	 * Pending values chosen in the drawer. sendSchoolSettingsParams copies them into the committed
	 * flags only when the server answers SUCCESS true.
	 */
	boolean isSchoolActiveTemp = true, isShiftsChangedTemp = false;
	/**
	 * Dot list for a single date. loadEvents replaces it with a new list on every call, and the
	 * event data provider returns that list.
	 */
	List<CalendarEvent> eventColors = new ArrayList<>();
	boolean isMonthView = false, isMonthViewLoaded = false;
	Calendar currentLoadedMonth = Calendar.getInstance();
	ImageView previousMonthButton, nextMonthButton;
	int eventYear = 0, eventMonth = 0, eventDay = 0;
	/**
	 * Schedule entries parsed from the server or read from the cache. loadEvents scans the whole
	 * list for every month cell it is asked about.
	 */
	List<EventSchedule> eventScheduleList = new ArrayList<>();
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExtensionsKt.updateResources();
		setContentView(R.layout.activity_schedule_parent);
		//Checking parent model.
		ApplicationController.getInstance().checkParentModel(this);
		//Initializing views.
		todayButton = findViewById(R.id.today_button);
		oneDayButton = findViewById(R.id.one_day_button);
		threeDayButton = findViewById(R.id.three_day_button);
		weekViewButton = findViewById(R.id.week_view_button);
		monthViewButton = findViewById(R.id.month_view_button);
		previousMonthButton = findViewById(R.id.previous_month_button);
		nextMonthButton = findViewById(R.id.next_month_button);
		monthNameView = findViewById(R.id.month_name);
		floatingActionMenu = findViewById(R.id.menu);
		floatingButtonSchool = findViewById(R.id.school_button);
		floatingButtonActivity = findViewById(R.id.activity_button);
		floatingButtonHomeWork = findViewById(R.id.homework_button);
		floatingButtonSleep = findViewById(R.id.sleeping_button);
		floatingButtonReminder = findViewById(R.id.reminder_button);
		calendarViewContainer = findViewById(R.id.calendar_view_container);
		mWeekView = findViewById(R.id.weekView);
		linearContainer = findViewById(R.id.linear_container);
		toolbar_title = findViewById(R.id.toolbar_title);
		calendarView = findViewById(R.id.calendar_view);
		floatingContainer = findViewById(R.id.floating_action_buttons);
		toolbar = findViewById(R.id.toolbar);
		// The toolbar has to be installed as the action bar before getSupportActionBar is used
		// below. Its own title is blanked because the visible title is drawn in toolbar_title.
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		toolbar_title.setText(getString(R.string.schedule_title));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		metrics = new DisplayMetrics();
		// The screen metrics filled here are read later by the month cell factory.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		calendarView.setShowDatesOutsideMonth(true);
		//Init DrawerMenu/SideMenu/
		initDrawer(savedInstanceState);
		//Button click listeners.
		todayButton.setOnClickListener(v -> loadToday());
		// Each mode button first shows the week view, then clears the other mode items in the
		// drawer, then selects its own identifier (1 day, 2 three-day, 3 week, 4 month). The
		// drawer built by initDrawer must already exist when these run.
		oneDayButton.setOnClickListener(v -> {
			mWeekView.setVisibility(View.VISIBLE);
			calendarView.setVisibility(View.GONE);
			result.deselect(2);
			result.deselect(3);
			result.deselect(4);
			result.setSelection(result.getDrawerItem(1));
			loadOneDayView();
		});
		threeDayButton.setOnClickListener(v-> {
			mWeekView.setVisibility(View.VISIBLE);
			calendarView.setVisibility(View.GONE);
			result.deselect(1);
			result.deselect(3);
			result.deselect(4);
			result.setSelection(result.getDrawerItem(2));
			loadThreeDaysView();
		});
		weekViewButton.setOnClickListener(v -> {
			mWeekView.setVisibility(View.VISIBLE);
			calendarView.setVisibility(View.GONE);
			result.deselect(1);
			result.deselect(2);
			result.deselect(4);
			result.setSelection(result.getDrawerItem(3));
			loadWeekView();
		});
		// The month button leaves visibility to initCalendarMonthView, which hides the week view
		// and shows the calendar itself.
		monthViewButton.setOnClickListener(v ->{
			result.deselect(1);
			result.deselect(2);
			result.deselect(3);
			result.setSelection(result.getDrawerItem(4));
			initCalendarMonthView();
		});
		//Closing floating menu when user is clicking anywhere else.
		calendarViewContainer.setOnTouchListener((view, motionEvent) -> {
			// Closing the menu does not consume the touch. The listener returns false, so
			// scrolling and taps still reach the calendar or the week view.
			closeFloatingMenu();
			return false;
		});
		mWeekView.setOnTouchListener((view, motionEvent) -> {
			closeFloatingMenu();
			return false;
		});
		//Floating menu options
		floatingButtonSchool.setOnClickListener(v->createEvent(1));
		// These event type codes match the drawer filter check boxes and loadEventDotColor: 1
		// school, 2 homework, 3 activity, 4 reminder, 5 sleep.
		floatingButtonSleep.setOnClickListener(v->createEvent(5));
		floatingButtonReminder.setOnClickListener(v->createEvent(4));
		floatingButtonHomeWork.setOnClickListener(v->createEvent(2));
		floatingButtonActivity.setOnClickListener(v->createEvent(3));
		previousMonthButton.setOnClickListener(v-> {
			closeFloatingMenu();
			goToPreviousMonth();
		});
		nextMonthButton.setOnClickListener(v-> {
			closeFloatingMenu();
			goToNextMonth();
		});
		events = new ArrayList<>();
		// This activity handles the week view's event clicks, month loading, add-event clicks,
		// long presses and empty-space clicks itself.
		mWeekView.setOnEventClickListener(this);
		mWeekView.setMonthChangeListener(this);
		mWeekView.setAddEventClickListener(this);
		mWeekView.setEventLongPressListener(this);
		mWeekView.setEmptyViewClickListener(this);
		mWeekView.setEmptyViewLongPressListener(this);
		// The screen opens in three-day mode. Because mWeekViewType still holds its initial value
		// here, loadThreeDaysView applies the full three-day setup.
		result.setSelection(result.getDrawerItem(2));
		loadThreeDaysView();
		// The container behind the floating buttons is visible only while the menu is open.
		floatingActionMenu.setOnMenuToggleListener(opened -> {
			if(!opened){
				floatingContainer.setVisibility(View.GONE);
			}else {
				floatingContainer.setVisibility(View.VISIBLE);
			}
		});
		floatingActionMenu.setMenuButtonLabelText("");
	}

	protected String getEventTitle(String time) {
		// Returns the given text unchanged. Subclasses can override this to build their own event
		// titles.
		return time;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ApplicationController.getInstance().checkParentModel(this);
		// The schedule reloads every time the screen comes back to the front, so events created in
		// CreateEventActivityParent appear on return. The first resume after onCreate triggers the
		// first load.
		fetchEvents();
	}

	/**
	 * Fetching child events from server. Updating local cache data
	 */
	public void fetchEvents() {
		// On success only the first entry of data.children is read, so the screen shows a single
		// child's schedule. A missing key throws JSONException out of the callback.
		RestNetworkDAO schedule = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
			@Override
			public void onNetworkDAOSuccess(JSONObject result) throws JSONException {
				hideProgressDialog();
				// The list is cleared before parsing, so entries from an earlier fetch never mix
				// with the new ones.
				eventScheduleList.clear();
				JSONObject data = result.getJSONObject("data");
				JSONArray childrens = data.getJSONArray("children");
				JSONObject child = childrens.getJSONObject(0);
				JSONArray events = child.getJSONArray("events");
				weekSwitchState = child.getInt("week_switch");
				schoolState = child.getInt("school_state");
				// A school_state other than 0 or 1 leaves both school flags as they were. The same
				// holds for week_switch below.
				if (schoolState == 0) {
					isSchoolActive = true;
					isSchoolActiveTemp = true;
				} else if (schoolState == 1) {
					isSchoolActive = false;
					isSchoolActiveTemp = false;
				}

				if (weekSwitchState == 0) {
					isShiftsChanged = false;
					isShiftsChangedTemp = false;
				} else if (weekSwitchState == 1) {
					isShiftsChanged = true;
					isShiftsChangedTemp = true;
				}
				// Identifiers 10 and 11 are the two SwitchDrawerItems built in initDrawer. The
				// casts fail if those identifiers are ever given to another item type.
				BaseCalendarActivity.this.result.updateItem(((SwitchDrawerItem) BaseCalendarActivity.this.result.getDrawerItem(10)).withChecked(isSchoolActive));
				BaseCalendarActivity.this.result.updateItem(((SwitchDrawerItem) BaseCalendarActivity.this.result.getDrawerItem(11)).withChecked(isShiftsChanged));

				for (int i = 0; i < events.length(); i++) {
					JSONObject eventJson = events.getJSONObject(i);
					EventSchedule schedule = new EventSchedule();
					schedule.setEventName(eventJson.getString("name"));
					schedule.setEventId(String.valueOf(eventJson.getInt("id")));
					schedule.setEventStartTime(eventJson.getString("start_time"));
					schedule.setEventEndTime(eventJson.getString("end_time"));
					schedule.setNotificationType(eventJson.getInt("notification_status"));
					schedule.setNotificationTime(eventJson.getString("notification_time"));
					// shift is optional. An event without it keeps whatever shift EventSchedule
					// starts with.
					if (eventJson.has("shift")) {
						schedule.setEventShift(Integer.parseInt(eventJson.getString("shift")));
					}
					// type and repeat are read as strings and parsed, so a non-numeric value
					// throws NumberFormatException and stops the loop.
					schedule.setEventType(Integer.parseInt(eventJson.getString("type")));
					schedule.setEventRepeat(Integer.parseInt(eventJson.getString("repeat")));
					eventScheduleList.add(schedule);
				}
				//Updating cache.
				ApplicationController.getInstance().getMemoryController().saveEventsList(eventScheduleList);
				// The cache is written before the redraw so that loadCachedEvents can replay this
				// exact list after a later network error.
				refreshEventsView();
			}

			@Override
			public void onNetworkDAOError(VolleyError error) {
				hideProgressDialog();
				// After a network error the last cached list is shown instead, together with an
				// error message.
				loadCachedEvents();
			}
		});
		// This dialog can't be cancelled; it is dismissed by both callbacks, and one an earlier
		// fetch still shows is dismissed here before the field is replaced.
		hideProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.loading_events));
		progressDialog.show();
		// The selected child's id is stored as a string and parsed to an int to build the request
		// address. A non-numeric id throws before any request is sent.
		String eventsGetUrl = Urls.generateUrlGetSchedule(Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId()));
		schedule.getJsonObject(eventsGetUrl);
	}

	/**
	 * Load events from the cache.
	 */
	public void loadCachedEvents() {
		// The error message is shown first. If the cache is absent or the read fails,
		// eventScheduleList stays a new empty list, so the views redraw with no events.
		showAlertDialogMessage(getString(R.string.network_error));
		eventScheduleList.clear();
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
	 * Show the Activity for creating user event.
	 * @param eventType Event type.
	 */
	public void createEvent(int eventType) {
		// Both times go to CreateEventActivityParent as "yyyy-MM-dd HH:mm:ss" strings, the same
		// pattern loadEvents uses to parse start times.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar time = getWeekView().getFirstVisibleDay();
		Calendar today = Calendar.getInstance();
		Calendar endTime = null;
		// Days up to today give a one-hour slot starting at the next full hour from now. Later days
		// give 08:00-09:00 on the first visible day.
		if (!time.after(today)) {
			time = Calendar.getInstance();
			// Example: at 14:37 the start becomes 15:00 and the end 16:00. During the 23:00 hour
			// the lenient Calendar rolls hour 24 into 00:00 of the next day.
			time.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY) + 1);
			time.set(Calendar.MINUTE, 00);
			endTime = (Calendar) time.clone();
			endTime.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY) + 1);
			endTime.set(Calendar.MINUTE, 00);
		} else {
			// The end time is cloned from the first visible day before that day's hour is changed,
			// so both times fall on the same day.
			endTime = (Calendar) time.clone();
			time.set(Calendar.HOUR_OF_DAY, 8);
			time.set(Calendar.MINUTE, 00);
			endTime.set(Calendar.HOUR_OF_DAY, 9);
			endTime.set(Calendar.MINUTE, 00);
		}

		String startTimeString = format.format(time.getTime().getTime());
		String endTimeString = format.format(endTime.getTime().getTime());
		Intent i = new Intent(this, CreateEventActivityParent.class);
		i.putExtra("START_TIME", startTimeString);
		i.putExtra("END_TIME", endTimeString);
		// eventType is one of the codes 1 to 5 passed by the floating buttons. The
		// ACTION_CREATE_FROM_MENU extra is sent on every launch from here.
		i.putExtra("eventType", eventType);
		i.putExtra("ACTION_CREATE_FROM_MENU","ACTION_CREATE_FROM_MENU");
		startActivity(i);
	}

	/**
	 * Refresh events view when state is changing.
	 */
	public void refreshEventsView() {
		// In month mode the calendar redraws its cells, which queries the event data provider
		// again and reruns loadEvents with the current filter flags. Otherwise the week view
		// reloads its events.
		if (isMonthView) {
			calendarView.notifyDatasetChanged();
			calendarView.refreshDrawableState();
			calendarView.refresh();
		} else {
			mWeekView.notifyDatasetChanged();
		}
	}

	/**
	 * Move back to current day.
	 */
	public void loadToday(){
		// Any mode code other than 1, 2 or 3 means the month calendar is showing.
		if(mWeekViewType == TYPE_DAY_VIEW || mWeekViewType == TYPE_WEEK_VIEW || mWeekViewType == TYPE_THREE_DAY_VIEW) {
			mWeekView.goToToday();
		}else{
			calendarView.goToCurrentDay();
		}
	}

	/**
	 * Load one day Calendar view.
	 */
	public void loadOneDayView(){
		// The guard makes a tap on the active mode do nothing, so the scroll position and the date
		// stay where they are.
		if (mWeekViewType != TYPE_DAY_VIEW) {
			isMonthView = false;
			oneDayButton.setImageResource(R.drawable.one_day_view_selected);
			threeDayButton.setImageResource(R.drawable.three_day_view_button);
			weekViewButton.setImageResource(R.drawable.seven_day_view_button);
			monthViewButton.setImageResource(R.drawable.month_view_button);
			// false keeps full weekday labels, since one column has room for them.
			setupDateTimeInterpreter(false);
			mWeekViewType = TYPE_DAY_VIEW;
			mWeekView.setNumberOfVisibleDays(1);
			// Each week mode scrolls to 07:00 on entry. The 8dp column gap is converted to pixels
			// and truncated to an int.
			mWeekView.goToHour(7);
			mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
			mWeekView.setEventPadding(7);
			mWeekView.setEventMarginVertical(3);
			mWeekView.setOverlappingEventGap(5);
			// Only the MONTH fields are compared. A loaded month with the same number in another
			// year therefore counts as current, and the view stays on its date.
			if(currentLoadedMonth.get(Calendar.MONTH) != (Calendar.getInstance().get(Calendar.MONTH))){
				mWeekView.goToDate(currentLoadedMonth);
			}
		}
	}

	/**
	 * Load three day Calendar view.
	 */
	public void loadThreeDaysView() {
		// Same setup as the day view, but with three columns and a narrower 4dp column gap and a
		// smaller vertical event margin.
		if (mWeekViewType != TYPE_THREE_DAY_VIEW) {
			oneDayButton.setImageResource(R.drawable.one_day_view_button);
			threeDayButton.setImageResource(R.drawable.three_day_view_selected);
			weekViewButton.setImageResource(R.drawable.seven_day_view_button);
			monthViewButton.setImageResource(R.drawable.month_view_button);
			setupDateTimeInterpreter(false);
			isMonthView = false;
			mWeekViewType = TYPE_THREE_DAY_VIEW;
			mWeekView.setNumberOfVisibleDays(3);
			mWeekView.goToHour(7);
			mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
			mWeekView.setEventPadding(7);
			mWeekView.setEventMarginVertical(2);
			mWeekView.setOverlappingEventGap(5);
			if(currentLoadedMonth.get(Calendar.MONTH) != (Calendar.getInstance().get(Calendar.MONTH))){
				mWeekView.goToDate(currentLoadedMonth);
			}
		}
	}

	/**
	 * Load six day Calendar view.
	 */
	public void loadWeekView() {
		// Despite the method's name, this shows six columns. setupDateTimeInterpreter(true)
		// shortens the weekday labels so they fit.
		if (mWeekViewType != TYPE_WEEK_VIEW) {
			oneDayButton.setImageResource(R.drawable.one_day_view_button);
			threeDayButton.setImageResource(R.drawable.three_day_view_button);
			weekViewButton.setImageResource(R.drawable.seven_day_view_selected);
			monthViewButton.setImageResource(R.drawable.month_view_button);
			setupDateTimeInterpreter(true);
			isMonthView = false;
			mWeekViewType = TYPE_WEEK_VIEW;
			mWeekView.setNumberOfVisibleDays(6);
			mWeekView.goToHour(7);
			mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
			mWeekView.setEventPadding(7);
			mWeekView.setEventMarginVertical(2);
			mWeekView.setOverlappingEventGap(5);
			if(currentLoadedMonth.get(Calendar.MONTH) != (Calendar.getInstance().get(Calendar.MONTH))){
				mWeekView.goToDate(currentLoadedMonth);
			}
		}
	}

	/**
	 * Init and setup Calendar month view
	 */
	public void initCalendarMonthView(){

		// 4 is the month mode code. The guard skips the rebuild when the month grid is already
		// showing.
		if (mWeekViewType != 4) {
			calendarView = null;
			calendarView = findViewById(R.id.calendar_view);
			isMonthView = true;
			mWeekView.setVisibility(View.GONE);
			calendarView.setVisibility(View.VISIBLE);
			calendarView.setStartDayOfTheWeek(Calendar.MONDAY);
			// The cell factory and the listeners must be installed before selectDate and the
			// refresh calls below draw any cell.
			setAndInitCalendar();
			mWeekViewType = 4;
			// Selecting currentLoadedMonth opens the grid on the month last loaded, not
			// necessarily the present one.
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
	 * Set and init new Calendar.
	 */
	public void setAndInitCalendar(){

		calendarView.setCalendarView(new FlexibleCalendarView.CalendarView() {
			@Override
			public BaseCellView getCellView(int position, View convertView, ViewGroup parent, int cellType) {
				// convertView is either a recycled cell or null. Only null triggers inflation and
				// height sizing, so a recycled cell keeps the height it got when it was first
				// made.
				cellView = (ExampleCellView) convertView;
				// The grid is sized to fill the week view's measured height.
				calendarHeight = mWeekView.getMeasuredHeight();
				// reuse the converted view or create a new one
				if (cellView == null) {
					// Automatic date selection is disabled whenever a new cell is inflated.
					calendarView.setDisableAutoDateSelection(true);
					LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
					cellView = (ExampleCellView) inflater.inflate(R.layout.calendar1_date_cell_view, null);
					screenHeight = metrics.heightPixels;
					// Each of the six rows gets the measured height minus the 30dp weekday header,
					// divided by six. Example: 1200px at density 2.0 gives (1200 - 60) / 6 = 190px
					// per cell.
					int height = (calendarHeight - convertDpToPixels(30, getResources())) / 6;
					cellView.setHeight(height);
				}
				// Today's cell gets bold green text on a blue-grey background. A cell outside the month
				// then overrides the text colour set above.
				if (cellType == BaseCellView.TODAY) {
					cellView.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
					cellView.setTypeface(cellView.getTypeface(), Typeface.BOLD);
					cellView.setBackgroundColor(getResources().getColor(R.color.md_blue_grey_50));
				} else {
					cellView.setTextColor(getResources().getColor(R.color.material_grey_800));
				}
				if (cellType == BaseCellView.OUTSIDE_MONTH) {
					cellView.setTextColor(getResources().getColor(R.color.textPrimary));
				}
				isMonthViewLoaded = true;
				return cellView;
			}

			@Override
			public BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent) {
				BaseCellView weekCellView = (BaseCellView) convertView;
				if (weekCellView == null) {
					LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
					weekCellView = (BaseCellView) inflater.inflate(R.layout.calendar1_week_cell_view, null);
					// The weekday header row is fixed at 30dp, the same amount subtracted from the
					// day cell height above.
					weekCellView.setHeight(convertDpToPixels(30, getResources()));
				}
				return weekCellView;
			}

			@Override
			public String getDayOfWeekDisplayValue(int dayOfWeek, String shortWeekDayName) {
				// Shows one letter per weekday, for example "M" for "Mon". An empty short name
				// would throw.
				return String.valueOf(shortWeekDayName.charAt(0));
			}
		});
		calendarView.setOnMonthChangeListener(this);
		calendarView.setOnDateClickListener(this);
		// The calendar calls this for every date it draws. month goes straight into
		// Calendar.MONTH, so it is treated as zero-based.
		calendarView.setEventDataProvider((year, month, day) -> {
			Calendar currentDate = Calendar.getInstance();
			currentDate.set(Calendar.YEAR, year);
			currentDate.set(Calendar.MONTH, month);
			currentDate.set(Calendar.DAY_OF_MONTH, day);
			loadEvents(currentDate, year, month);
			// loadEvents has just replaced eventColors, so the list returned here was built for
			// this date only.
			return eventColors;
		});
	}

	/**
	 * Dot calendar date adapter.
	 * @param currentDate currentDate.
	 * @param year current year.
	 * @param month current month.
	 */
	public void loadEvents(Calendar currentDate, int year, int month) {
		// Resets the shared state for one date. eventYear, eventMonth, eventDay and eventDayTime
		// are passed to loadOtherEvents through fields, not parameters.
		eventColors = new ArrayList<>();
		loadedEvents = new ArrayList<>();
		eventYear = 0;
		eventMonth = 0;
		eventDay = 0;
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		eventDate = Calendar.getInstance().getTime();
		eventDayTime = Calendar.getInstance();
		for (int i = 0; i < eventScheduleList.size(); i++) {
			EventSchedule event = eventScheduleList.get(i);
			try {
				// Each start time is parsed into eventDayTime, which loadOtherEvents then reads.
				// The pattern must match the one createEvent writes.
				eventDate = simpleDateFormat.parse(event.getEventStartTime());
				eventDayTime.setTime(eventDate);
			} catch (ParseException e) {
				getLogger().withCause(e);
			}
			// School events (type 1) repeat weekly: they match on weekday only, never on their
			// start date, and the shift decides which weeks. With the school filter off, a type 1
			// event fails both branches and adds nothing.
			if (loadSchoolEvents && event.getEventType() == 1) {
				eventMonth = eventDayTime.get(Calendar.MONTH);
				eventYear = eventDayTime.get(Calendar.YEAR);
				// In this branch eventDay holds a DAY_OF_WEEK value, not a day of the month.
				eventDay = eventDayTime.get(Calendar.DAY_OF_WEEK);
				int currentDayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
				// Shift 3 matches the event's weekday in every week, whatever weekSwitchState is.
				if (event.getEventShift() == 3) {
					if (currentDayOfWeek == eventDay) {
						if (!loadedEvents.contains(event.getEventType())) {
							loadedEvents.add(event.getEventType());
							loadEventDotColor(event);
						}
					}
				} else if (event.getEventShift() != 3 && weekSwitchState == 0) {
					int weekOfYear = currentDate.get(Calendar.WEEK_OF_YEAR);
					// Shift 1 matches only odd WEEK_OF_YEAR numbers and shift 2 only even ones, as
					// in the week view; the switched branch below swaps them. For example, week 15
					// gives 1 (shift 1) and week 14 gives 0 (shift 2). WEEK_OF_YEAR follows the
					// default Calendar's week rules.
					int weekNumber = weekOfYear % 2;
					if (event.getEventShift() == 1) {
						if (weekNumber != 0 && currentDayOfWeek == eventDay) {
							if (!loadedEvents.contains(event.getEventType())) {
								loadedEvents.add(event.getEventType());
								loadEventDotColor(event);
							}
						}
					} else if (event.getEventShift() == 2) {
						if (weekNumber == 0 && currentDayOfWeek == eventDay) {
							if (!loadedEvents.contains(event.getEventType())) {
								loadedEvents.add(event.getEventType());
								loadEventDotColor(event);
							}
						}
					}
				} else if (event.getEventShift() != 3 && weekSwitchState == 1) {
					// With the week switch on, the parities swap: shift 1 matches even weeks and
					// shift 2 odd weeks. Week 14 now shows shift 1 and week 15 shows shift 2.
					int weekOfYear = currentDate.get(Calendar.WEEK_OF_YEAR);
					int weekNumber = weekOfYear % 2;
					if (event.getEventShift() == 1) {
						if (weekNumber == 0 && currentDayOfWeek == eventDay) {
							if (!loadedEvents.contains(event.getEventType())) {
								loadedEvents.add(event.getEventType());
								loadEventDotColor(event);
							}
						}
					} else if (event.getEventShift() == 2) {
						if (weekNumber != 0 && currentDayOfWeek == eventDay) {
							if (!loadedEvents.contains(event.getEventType())) {
								loadedEvents.add(event.getEventType());
								loadEventDotColor(event);
							}
						}
					}
				}
			} else if (event.getEventType() != 1) {
				// Each other type is gated by its own filter flag and then matched by its repeat
				// rule in loadOtherEvents. Type codes outside 2 to 5 add nothing.
				if (loadHomeWorkEvents && event.getEventType() == 2) {
					loadOtherEvents(year, month, currentDate, event);
				} else if (loadActivitiesEvents && event.getEventType() == 3) {
					loadOtherEvents(year, month, currentDate, event);
				} else if (loadReminderEvents && event.getEventType() == 4) {
					loadOtherEvents(year, month, currentDate, event);
				} else if (loadSleepEvents && event.getEventType() == 5) {
					loadOtherEvents(year, month, currentDate, event);
				}
			}
		}
	}

	/**
	 *  EventType row.
	 * @param year current year.
	 * @param month current month.
	 * @param currentDate current Date.
	 * @param event event schedule.
	 */
	public void loadOtherEvents(int year, int month, Calendar currentDate, EventSchedule event) {
		// This reads eventDayTime as loadEvents set it for this same event, so it gives correct
		// results only when called from that loop right after the parse.
		eventMonth = eventDayTime.get(Calendar.MONTH);
		eventDay = eventDayTime.get(Calendar.DAY_OF_MONTH);
		eventYear = eventDayTime.get(Calendar.YEAR);
		// Repeat 2 puts a dot on every date the grid asks about. No start or end bound is checked.
		if (event.getEventRepeat() == 2) {
			if (!loadedEvents.contains(event.getEventType())) {
				loadedEvents.add(event.getEventType());
				loadEventDotColor(event);
			}
		} else if (event.getEventRepeat() == 3) {
			// Repeat 3 matches the weekday, so an event first set on a Wednesday puts a dot on
			// every Wednesday.
			eventDay = eventDayTime.get(Calendar.DAY_OF_WEEK);
			int currentDayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
			if (currentDayOfWeek == eventDay) {
				if (!loadedEvents.contains(event.getEventType())) {
					loadedEvents.add(event.getEventType());
					loadEventDotColor(event);
				}
			}
		} else if (event.getEventRepeat() == 4) {
			// Repeat 4 matches the day of the month. An event on the 15th puts a dot on the 15th
			// of every month, and an event on the 31st matches only months that have a 31st.
			eventDay = eventDayTime.get(Calendar.DAY_OF_MONTH);
			int currentDayOfMonth = currentDate.get(Calendar.DAY_OF_MONTH);
			if (currentDayOfMonth == eventDay) {
				if (!loadedEvents.contains(event.getEventType())) {
					loadedEvents.add(event.getEventType());
					loadEventDotColor(event);
				}
			}
		} else {
			// Any other repeat value is a single date. The grid's year and month must equal the
			// event's, and then the day of the year must match as well.
			eventDay = eventDayTime.get(Calendar.DAY_OF_YEAR);
			int currentDayOfYear = currentDate.get(Calendar.DAY_OF_YEAR);
			if (year == eventYear && month == eventMonth) {
				if (currentDayOfYear == eventDay) {
					if (!loadedEvents.contains(event.getEventType())) {
						loadedEvents.add(event.getEventType());
						loadEventDotColor(event);
					}
				}
			}
		}
	}

	/**
	 * Load Colored dot on the Date.
	 * @param event
	 */
	public void loadEventDotColor(EventSchedule event) {
		// Adds one dot coloured by event type. The argument is a colour resource id, not a colour
		// value. Unknown types add nothing.
		if (event.getEventType() == 1) {
			eventColors.add(new CalendarEvent(R.color.school_button_color));
		} else if (event.getEventType() == 4) {
			eventColors.add(new CalendarEvent(R.color.reminder_button_color));
		} else if (event.getEventType() == 3) {
			eventColors.add(new CalendarEvent(R.color.activity_button_color));
		} else if (event.getEventType() == 5) {
			eventColors.add(new CalendarEvent(R.color.sleep_button_color));
		} else if (event.getEventType() == 2) {
			eventColors.add(new CalendarEvent(R.color.home_work_button_color));
		}
	}

	/**
	 * @param eventType Switch state or School events state.
	 * @param state ture or false.
	 */
	public void showSchoolStateDialog(String eventType, boolean state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close the dialog.
		builder.setCancelable(false);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramsMessage = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsMessage.setMargins(80, 0, 80, 0);
		// Both codes are first reset from the committed flags, and then only the toggled one is
		// overridden below. The request therefore carries the unchanged setting at its committed
		// value. Example: turning the week switch on while school is active sends SCHOOL_STATE 0
		// and WEEK_SWITCH 1.
		if (isSchoolActive) {
			schoolState = 0;
		} else {
			schoolState = 1;
		}
		if (!isShiftsChanged) {
			weekSwitchState = 0;
		} else {
			weekSwitchState = 1;
		}
		// The title, the message and the requested code come from the setting being changed and
		// its new switch position.
		if (eventType.equals("SCHOOL_STATE") && state) {
			builder.setTitle(getResources().getString(R.string.school_state_turn_on));
			builder.setMessage(getResources().getString(R.string.school_state_turn_on_description));
			schoolState = 0;
		} else if (eventType.equals("SCHOOL_STATE")) {
			builder.setTitle(getResources().getString(R.string.school_state_turn_off));
			builder.setMessage(getResources().getString(R.string.school_state_turn_off_description));
			schoolState = 1;
		}
		if (eventType.equals("WEEK_SWITCH") && state) {
			builder.setTitle(getResources().getString(R.string.week_switch_turn_on));
			builder.setMessage(getResources().getString(R.string.week_switch_turn_on_description));
			weekSwitchState = 1;
		} else if (eventType.equals("WEEK_SWITCH")) {
			builder.setTitle(getResources().getString(R.string.week_switch_turn_off));
			builder.setMessage(getResources().getString(R.string.week_switch_turn_off_description));
			weekSwitchState = 0;
		}
		builder.setView(layout);
		// Confirm shows a cancelable progress dialog and sends both codes. The drawer listener
		// sets the pending values it later commits right after this method returns, before the
		// user can tap.
		builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
			showProgressDialog();
			sendSchoolSettingsParams();
		});
		// Cancel only closes the dialog. Neither the committed flags nor the pending values are
		// applied.
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The button captions keep their own letter case.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
	}

	/**
	 * Sending/Requesting school settings profile set.
	 */
	public void sendSchoolSettingsParams() {
		RestNetworkDAO schoolSettings = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
			@Override
			public void onNetworkDAOSuccess(JSONObject result) {
				hideProgressDialog();
				try {
					// Only SUCCESS true commits the pending flags. A false or missing SUCCESS
					// shows the update error and leaves the committed flags unchanged.
					if (result.has("SUCCESS")) {
						if (result.getBoolean("SUCCESS")) {
							isSchoolActive = isSchoolActiveTemp;
							isShiftsChanged = isShiftsChangedTemp;
							// On success the week view reloads, the drawer closes and a
							// confirmation message is shown.
							mWeekView.notifyDatasetChanged();
							BaseCalendarActivity.this.result.closeDrawer();
							showAlertDialogMessage(getString(R.string.school_settings_updated));
						} else {
							showAlertDialogMessage(getString(R.string.event_update_error));
						}
					} else {
						showAlertDialogMessage(getString(R.string.event_update_error));
					}
					// ERROR_ID is handled whether or not SUCCESS was true.
					if (result.has("ERROR_ID")) {
						Utility.handleErrors(getApplicationContext(), result.getString("ERROR_ID"));
					}
				} catch (JSONException e) {
					getLogger().log("when JSONException occurred show message: " + getString(R.string.event_update_error)).withCause(e);
					showAlertDialogMessage(getString(R.string.event_update_error));
				}
			}

			@Override
			public void onNetworkDAOError(VolleyError error) {
				hideProgressDialog();
				showAlertDialogMessage(getString(R.string.network_error));
			}
		});
		// Both codes are sent as the strings "0" or "1", together with the child and parent ids
		// from the memory controller.
		HashMap<String, String> params = new HashMap<>();
		params.put("TOKEN", "YOUR_API_TOKEN");
		params.put("CHILD_UNIQUE_ID", ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId());
		params.put("PARENT_UNIQUE_ID", ApplicationController.getInstance().getMemoryController().getParentModel().getParentId());
		params.put("SCHOOL_STATE", Integer.toString(schoolState));
		params.put("WEEK_SWITCH", Integer.toString(weekSwitchState));
		String schoolSettingsUrl = "https://settings-api.example/prod/schedulesettings";
		schoolSettings.getJsonObject(schoolSettingsUrl, params);
	}

	/**
	 * Close Floating menu.
	 */
	public void closeFloatingMenu() {
		// Animates the menu shut. Does nothing when it is already closed.
		if (floatingActionMenu.isOpened()) {
			floatingActionMenu.close(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The schedule menu holds the drawer item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.schedule_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home goes through onBackPressed, so an open menu or drawer is closed before the
				// screen is left.
				onBackPressed();
				return true;
			case R.id.drawer:
				result.openDrawer();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Go to next month.
	 */
	public void goToNextMonth(){
		// In the week modes this jumps to the first day of the month after the month of the first
		// visible day.
		if(!isMonthView) {
			Calendar newCalendar;
			newCalendar = Calendar.getInstance();
			SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("EEEE, MMMM, yyyy", DateHelper.getLocaleBasedOnProductFlavors());
			newCalendar.set(Calendar.DAY_OF_MONTH, 1);
			// The lenient Calendar handles overflow. From December, MONTH 11 + 1 = 12 becomes
			// January of the following year, because YEAR is set to the visible year.
			newCalendar.set(Calendar.MONTH, mWeekView.getFirstVisibleDay().get(Calendar.MONTH) + 1);
			newCalendar.set(Calendar.YEAR, mWeekView.getFirstVisibleDay().get(Calendar.YEAR));
			mWeekView.goToDate(newCalendar);
			// The header shows the full weekday, month and year of that first day.
			monthNameView.setText(dateFormatForMonth.format(newCalendar.getTime().getTime()));
		}else{
			// In month mode the calendar changes month itself and reports the change to this
			// activity, registered in setAndInitCalendar.
			calendarView.moveToNextMonth();
		}
	}

	/**
	 * Go to previous month.
	 */
	public void goToPreviousMonth(){
		if(!isMonthView) {
			Calendar prevCalendar;
			prevCalendar = Calendar.getInstance();
			SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("EEEE MMMM, yyyy", DateHelper.getLocaleBasedOnProductFlavors());
			prevCalendar.set(Calendar.DAY_OF_MONTH, 1);
			// From January, MONTH 0 - 1 = -1 rolls back to December of the previous year.
			prevCalendar.set(Calendar.MONTH, mWeekView.getFirstVisibleDay().get(Calendar.MONTH) - 1);
			prevCalendar.set(Calendar.YEAR, mWeekView.getFirstVisibleDay().get(Calendar.YEAR));
			mWeekView.goToDate(prevCalendar);
			monthNameView.setText(dateFormatForMonth.format(prevCalendar.getTime().getTime()));
		}else{
			calendarView.moveToPreviousMonth();
		}
	}

	/**
	 * Set up a date time interpreter which will show short date labels, when in week view mode.
	 */
	private void setupDateTimeInterpreter(final boolean shortDate) {
		// A new interpreter is installed on every mode switch, and the anonymous class captures
		// shortDate.
		mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
			@Override
			public String interpretDate(Calendar date) {
				String dayFormat, weekday, shortWeekday;
				// The label is the day number with a dot, followed by the weekday abbreviation,
				// both in the locale from DateHelper. With shortDate only the first character of
				// the weekday string is kept.
				dayFormat = new SimpleDateFormat("d.", DateHelper.getLocaleBasedOnProductFlavors()).format(date.getTime());
				weekday = new SimpleDateFormat(" EEE.", DateHelper.getLocaleBasedOnProductFlavors()).format(date.getTime());
				shortWeekday = weekday;
				if (shortDate)
					shortWeekday = String.valueOf(weekday.charAt(0));
				return dayFormat + shortWeekday;
			}

			@Override
			public String interpretTime(int hour) {
				// Hour 24 prints as "0:00". Hours are not zero-padded, so 7 gives "7:00".
				if (hour == 24) {
					hour = 0;
				}
				return hour + ":00";
			}
		});
	}

	/**
	 * Long presses on empty space and on events are ignored.
	 */
	@Override
	public void onEmptyViewLongPress(Calendar time) {
	}

	@Override
	public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
	}

	/**
	 * OnBack pressed
	 */
	@Override
	public void onBackPressed() {
		// Back closes the floating menu first, then the drawer, and leaves the screen only when
		// neither is open.
		if (floatingActionMenu.isOpened()) {
			closeFloatingMenu();
		} else if (result.isDrawerOpen()) {
			result.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}
	public void initDrawer(Bundle savedInstanceState) {
		// Opens from the right, and stable ids let items be found later with getDrawerItem and
		// deselect. Identifiers 1 to 4 are the view modes, 5 to 9 the filters for event types 1 to
		// 5, 10 the school switch, 11 the week switch, and 13 and 14 the headers. fetchEvents and
		// the mode buttons rely on these numbers.
		result = new DrawerBuilder().withActivity(this).withDrawerGravity(Gravity.RIGHT).withHasStableIds(true).withDrawerGravity(Gravity.RIGHT)
				.addDrawerItems(
						new SectionDrawerItem()
								.withIdentifier(13)
								.withName(getString(R.string.calendar_filter_section))
								.withTextColorRes(R.color.drawer_icon_default)
								.withTextColor(ContextCompat.getColor(this, R.color.drawer_icon_default)),
						new PrimaryDrawerItem().withName(R.string.action_day_view).withIcon(R.drawable.one_day_view_button).withIdentifier(1)
								.withSelectable(true).withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
								.withIconTintingEnabled(true).withSelectedColor(ContextCompat.getColor(this,R.color.drawer_item_selected))
								.withIconColor(ContextCompat.getColor(this,R.color.drawer_icon_default)).withSelectedIcon(R.drawable.one_day_view_selected)
								.withSelectedIconColorRes(R.color.colorAccent),
						new PrimaryDrawerItem().withName(R.string.action_three_day_view).withIcon(R.drawable.three_day_view_button).withIdentifier(2)
								.withSelectable(true).withTextColor(ContextCompat.getColor(this, R.color.textPrimary)).withIconTintingEnabled(true)
								.withSelectedColor(ContextCompat.getColor(this,R.color.drawer_item_selected)).withIconColor(ContextCompat.getColor(this,R.color.drawer_icon_default)).withSelectedIcon(R.drawable.three_day_view_selected)
								.withSelectedIconColorRes(R.color.colorAccent),
						new PrimaryDrawerItem().withName(R.string.action_week_view).withIcon(R.drawable.seven_day_view_button).withIdentifier(3)
								.withSelectable(true).withTextColor(ContextCompat.getColor(this, R.color.textPrimary)).withIconTintingEnabled(true)
								.withSelectedColor(ContextCompat.getColor(this,R.color.drawer_item_selected)).withIconColor(ContextCompat.getColor(this,R.color.drawer_icon_default)).withSelectedIcon(R.drawable.seven_day_view_selected)
								.withSelectedIconColorRes(R.color.colorAccent),
						new PrimaryDrawerItem().withName(R.string.action_month).withIcon(R.drawable.month_view_button).withIdentifier(4).withTextColor(ContextCompat.getColor(this, R.color.textPrimary)).withSelectable(true)
								.withIconTintingEnabled(true).withSelectedColor(ContextCompat.getColor(this,R.color.drawer_item_selected)).withIconColor(ContextCompat.getColor(this,R.color.drawer_icon_default)).withSelectedIcon(R.drawable.month_view_selected)
								.withSelectedIconColorRes(R.color.colorAccent),

						// Add the section header here
						new SectionDrawerItem().withName(getString(R.string.event_filter_section)).withIdentifier(14).
								withTextColorRes(R.color.drawer_icon_default).withTextColor(ContextCompat.getColor(this, R.color.drawer_icon_default)),
						new CheckBoxDrawer().withName(getResources().getString(R.string.school))
								.withDescription(getString(R.string.school_subtitle)).withIdentifier(5)
								.withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
								.withEventType(1).withSelectable(false)
								.withOnCheckedChangeListener(onCheckedChangeListener).withChecked(true),
						new CheckBoxDrawer().withName(getResources().getString(R.string.home_work))
								.withDescription(getString(R.string.homework_subtitle)).withIdentifier(6)
								.withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
								.withEventType(2).withSelectable(false)
								.withOnCheckedChangeListener(onCheckedChangeListener).withChecked(true),
						new CheckBoxDrawer().withName(getResources().getString(R.string.activity))
								.withDescription(getString(R.string.activity_subtitle)).withIdentifier(7)
								.withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
								.withEventType(3).withSelectable(false)
								.withOnCheckedChangeListener(onCheckedChangeListener).withChecked(true),
						new CheckBoxDrawer().withName(getResources().getString(R.string.reminder))
								.withDescription(getString(R.string.reminder_subtitle)).withIdentifier(8)
								.withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
								.withEventType(4).withSelectable(false)
								.withOnCheckedChangeListener(onCheckedChangeListener).withChecked(true),
						new CheckBoxDrawer().withName(getResources().getString(R.string.sleeping))
								.withDescription(getString(R.string.sleep_subtitle)).withIdentifier(9)
								.withTextColor(ContextCompat.getColor(this, R.color.textPrimary))
								.withEventType(5).withCheckable(false)
								.withOnCheckedChangeListener(onCheckedChangeListener).withChecked(true),
						new SwitchDrawerItem().withName(getString(R.string.toogle_school)).withIdentifier(10).withSelectable(false).withChecked(true).withOnCheckedChangeListener(onCheckedChangeListener),
						new SwitchDrawerItem().withName(getString(R.string.toogle_shifts)).withIdentifier(11).withSelectable(false).withOnCheckedChangeListener(onCheckedChangeListener)
						).withOnDrawerItemClickListener((view, i, drawerItem) -> {
					// Only identifiers 1 to 4 switch modes. Clicks on headers, filters and
					// switches fall through, and returning false keeps the drawer's own click
					// handling.
					if (drawerItem != null) {
						if (drawerItem.getIdentifier() == 1) {
							mWeekView.setVisibility(View.VISIBLE);
							calendarView.setVisibility(View.GONE);
							loadOneDayView();
						} else if (drawerItem.getIdentifier() == 2) {
							mWeekView.setVisibility(View.VISIBLE);
							calendarView.setVisibility(View.GONE);
							loadThreeDaysView();
						} else if (drawerItem.getIdentifier() == 3) {
							mWeekView.setVisibility(View.VISIBLE);
							calendarView.setVisibility(View.GONE);
							loadWeekView();
						} else if (drawerItem.getIdentifier() == 4) {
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
	 * Field initializers run before onCreate, so this listener already exists when initDrawer
	 * attaches it. Items are told apart by their displayed name compared with string resources, so
	 * renaming a resource or giving two items the same text changes which branch runs.
	 */
	private OnCheckedChangeListener onCheckedChangeListener = (drawerItem, buttonView, isChecked) -> {
		if (drawerItem instanceof Nameable) {
			// Each filter branch sets its flag from the check state and redraws. loadEvents reads
			// the flags on the next draw.
			if (((Nameable) drawerItem).getName().toString().equals(getString(R.string.school)) && !isChecked) {
				loadSchoolEvents = false;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.school)) && isChecked) {
				loadSchoolEvents = true;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.home_work)) && !isChecked) {
				loadHomeWorkEvents = false;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.home_work)) && isChecked) {
				loadHomeWorkEvents = true;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.activity)) && !isChecked) {
				loadActivitiesEvents = false;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.activity)) && isChecked) {
				loadActivitiesEvents = true;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.reminder)) && !isChecked) {
				loadReminderEvents = false;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.reminder)) && isChecked) {
				loadReminderEvents = true;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.sleeping)) && !isChecked) {
				loadSleepEvents = false;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.sleeping)) && isChecked) {
				loadSleepEvents = true;
				refreshEventsView();
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.toogle_school))) {
				showSchoolStateDialog("SCHOOL_STATE", isChecked);
				isSchoolActiveTemp = isChecked;
				isShiftsChangedTemp = isShiftsChanged;
			} else if (((Nameable) drawerItem).getName().toString().equals(getResources().getString(R.string.toogle_shifts))) {
				showSchoolStateDialog("WEEK_SWITCH", isChecked);
				isShiftsChangedTemp = isChecked;
				isSchoolActiveTemp = isSchoolActive;
			}
		}
	};
	public void hideProgressDialog() {
		// Does nothing before any dialog has been created. The field is shared by the loading and
		// sending dialogs, so either request's callbacks hide whichever dialog is current.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}
	public void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		// Unlike the loading dialog in fetchEvents, the user can cancel this one.
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getResources().getString(R.string.sending_request));
		progressDialog.show();
	}
	public WeekView getWeekView() {
		// createEvent uses this to read the first visible day.
		return mWeekView;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels requests still queued under these three tags, and the last
		// tag is the address sendSchoolSettingsParams posts to. Their callbacks then no longer run
		// against a stopped screen.
		ApplicationController.getInstance().cancelPendingRequests("https://schedule-api.example/prod/getschedule");
		ApplicationController.getInstance().cancelPendingRequests("https://sync-api.example/prod/sync-child-v2");
		ApplicationController.getInstance().cancelPendingRequests("https://settings-api.example/prod/schedulesettings");
	}
}
