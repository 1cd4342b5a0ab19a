/*
 * Edits a usage limit for one app taken from the "app_model" intent extra. The limit is either a
 * number of hours (type 3) or a start-to-end time window (type 4), applied on the weekdays ticked
 * in a Monday-to-Sunday array. onCreate wires the views, then initState copies any saved type 3 or
 * 4 settings from the model onto the screen. Taps on day rows and the hour buttons write straight
 * into the model, while the two switches flip limitationType and show only the matching panel.
 * Time texts are edited through TimePickerFragment, which writes back into the activity's
 * TextViews and the two static calendars. Save runs isValidData and, only if it passes,
 * sendRequestTimeLimitation, whose success hands the updated model back as the activity result.
 */
package com.syvolor.activities.parent_activites;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.constants.Urls;
import com.syvolor.helpers.Utility;
import com.syvolor.models.ApplicationModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.syvolor.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own click listener for every tappable view; onClick dispatches on the view id.
 */
public class AppTimeLimitationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    FrameLayout backButton;
    public TextView hoursPick, startTimePick, endTimePick;
    SwitchCompat hoursSwitch, intervalSwitch;

    AppCompatCheckBox mondaySwitch, tuesdaySwitch, wednesdaySwitch, thursdaySwitch, fridaySwitch, saturdaySwitch, sundaySwitch;
    RelativeLayout hoursContainer, intervalContainer;
    FrameLayout increaseButton, decreaseButton;
    RelativeLayout mondayContainer, tuesdayContainer, wednesdayContainer, thursdayContainer,
            fridayContainer, saturdayContainer, sundayContainer;
    /**
     * Hours allowed per day in type 3. The plus and minus buttons keep it between 1 and 23, and
     * initState may replace it with any positive saved value.
     */
    int  hoursNumber = 1;
    /**
     * 3 means an hours-per-day limit and 4 a time window. initState adopts the model's status only
     * when it is one of these; otherwise the default 3 stays.
     */
    int limitationType = 3;
    /**
     * The order of the week day is important Monday - Sunday
     */
    Integer[]daysArray = new Integer[7];
    /**
     * Received from the intent and updated in place; it is also what is returned on success. Every
     * handler below dereferences it, so the activity expects the extra to be present.
     */
    ApplicationModel applicationModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_time_limitation);
        if (getIntent().getExtras() != null){
            applicationModel = (ApplicationModel) getIntent().getExtras().getSerializable("app_model");
        }

        backButton = findViewById(R.id.back_button);
        hoursPick = findViewById(R.id.pick_hours);
        startTimePick = findViewById(R.id.start_time);
        endTimePick = findViewById(R.id.end_time);


        TextView saveButton = findViewById(R.id.button_save);
        TextView cancelButton = findViewById(R.id.button_cancel);

        hoursSwitch = findViewById(R.id.hours_switch);
        intervalSwitch = findViewById(R.id.interval_switch);

        mondaySwitch = findViewById(R.id.monday_switch);
        tuesdaySwitch = findViewById(R.id.tuesday_switch);
        wednesdaySwitch = findViewById(R.id.wednesday_switch);
        thursdaySwitch = findViewById(R.id.thursday_switch);
        fridaySwitch = findViewById(R.id.friday_switch);
        saturdaySwitch = findViewById(R.id.saturday_switch);
        sundaySwitch = findViewById(R.id.sunday_switch);

        hoursContainer = findViewById(R.id.hours_container);
        intervalContainer = findViewById(R.id.interval_container);

        increaseButton = findViewById(R.id.increase_button);
        decreaseButton = findViewById(R.id.decrease_button);

        mondayContainer = findViewById(R.id.monday_container);
        tuesdayContainer = findViewById(R.id.tuesday_container);
        wednesdayContainer = findViewById(R.id.wednesday_container);
        thursdayContainer = findViewById(R.id.thursday_container);
        fridayContainer = findViewById(R.id.friday_container);
        saturdayContainer = findViewById(R.id.saturday_container);
        sundayContainer = findViewById(R.id.sunday_container);



        mondayContainer.setOnClickListener(this);
        tuesdayContainer.setOnClickListener(this);
        wednesdayContainer.setOnClickListener(this);
        thursdayContainer.setOnClickListener(this);
        fridayContainer.setOnClickListener(this);
        saturdayContainer.setOnClickListener(this);
        sundayContainer.setOnClickListener(this);

        hoursPick.setOnClickListener(this);
        startTimePick.setOnClickListener(this);
        endTimePick.setOnClickListener(this);
        backButton.setOnClickListener(this);
        hoursSwitch.setOnClickListener(this);
        intervalSwitch.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Returning true for move events consumes drags, so the switch thumb cannot be slid; only
        // a tap, which reaches onClick, changes it.
        hoursSwitch.setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_MOVE);

        intervalSwitch.setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_MOVE);

        // Clamped at 23: pressing plus at 23 leaves 23 but still rewrites the text and the model.
        increaseButton.setOnClickListener(v -> {
            if (hoursNumber < 23){
                hoursNumber += 1;
            }
            hoursPick.setText(""+hoursNumber);
            applicationModel.setHours(hoursNumber);
        });
        // Stops at 1, so the count never drops to zero from here.
        decreaseButton.setOnClickListener(v -> {
            if (hoursNumber > 1){
                hoursNumber -=1;
            }
            hoursPick.setText(""+hoursNumber);
            applicationModel.setHours(hoursNumber);
        });
        // Must run after all views are found, since it sets their checked and visibility state.
        initState();
    }

    /**
     * Toggles one weekday, where index 0 is Monday and 6 is Sunday. Selecting stores the day
     * number index+1 (Wednesday, index 2, stores 3) and clearing stores 0. isValidData and the URL
     * therefore see 0 for off days and null for days never touched. The whole array is pushed to
     * the model after each tap.
     */
    public void handleDays(int day, CheckBox view){
        if (view.isChecked()){
            daysArray[day] = 0;
            view.setChecked(false);
        }else{
            daysArray[day] = day+1;
            view.setChecked(true);
        }
        applicationModel.setDays(daysArray);
    }

    /**
     * The title becomes the fragment tag, which TimePickerFragment compares with "START_TIME" to
     * pick which field and calendar to edit. The time is the current text, passed as the "TIME"
     * argument to preset the picker.
     */
    private void openPickTimeDialog(String dialogTitle, String time) {
        Bundle args = new Bundle();
        args.putString("TIME", time);
        DialogFragment timePicker = new TimePickerFragment();
        timePicker.setArguments(args);
        timePicker.show(getSupportFragmentManager(), dialogTitle);
    }

    /**
     * Saved values are read only when the model's status is 3 or 4; otherwise the screen opens in
     * hours mode with one hour. A saved hours value of 0 or less keeps the default of 1. The
     * model's own days array object is adopted, so later handleDays writes go into it.
     */
    public void initState(){
        if (applicationModel.getStatus() == 3 || applicationModel.getStatus() == 4) {
            limitationType = applicationModel.getStatus();
            if (applicationModel.getDays() != null) {
                daysArray = applicationModel.getDays();
                initDays();
            }

            if (applicationModel.getStartTime() != null)
                startTimePick.setText(applicationModel.getStartTime());

            if (applicationModel.getEndTime() != null)
                endTimePick.setText(applicationModel.getEndTime());

            if (applicationModel.getHours() > 0) {
                hoursNumber = applicationModel.getHours();
            }
        }
        if (limitationType == 3) {
            hoursSwitch.setChecked(true);
            intervalSwitch.setChecked(false);
            hoursContainer.setVisibility(View.VISIBLE);
            intervalContainer.setVisibility(View.GONE);
        } else {
            hoursSwitch.setChecked(false);
            intervalSwitch.setChecked(true);
            intervalContainer.setVisibility(View.VISIBLE);
            hoursContainer.setVisibility(View.GONE);
        }

        hoursPick.setText(""+hoursNumber);
    }

    /**
     * Matches on the stored value rather than the position, so an entry of 5 ticks Friday wherever
     * it sits. Null and 0 entries tick nothing, and boxes are only ever checked here, never
     * cleared.
     */
    public void initDays(){
        for (Integer day:daysArray){
            if (day != null && day == 1) mondaySwitch.setChecked(true);
            if (day != null && day == 2) tuesdaySwitch.setChecked(true);
            if (day != null && day == 3) wednesdaySwitch.setChecked(true);
            if (day != null && day == 4) thursdaySwitch.setChecked(true);
            if (day != null && day == 5) fridaySwitch.setChecked(true);
            if (day != null && day == 6) saturdaySwitch.setChecked(true);
            if (day != null && day == 7) sundaySwitch.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.start_time) {
            openPickTimeDialog("START_TIME", startTimePick.getText().toString());
        } else if (id == R.id.end_time) {
            openPickTimeDialog("end_time", endTimePick.getText().toString());
        } else if (id == R.id.back_button) {
            finish();
        } else if (id == R.id.hours_switch) {
            // By the time onClick runs the switch has already toggled. An unchecked hours switch
            // means the user turned it off, so interval mode (4) takes over; the two switches are
            // always kept in opposite states.
            if (!hoursSwitch.isChecked()) {
                intervalSwitch.setChecked(true);
                hoursSwitch.setChecked(false);
                limitationType = 4;
                hoursContainer.setVisibility(View.GONE);
                intervalContainer.setVisibility(View.VISIBLE);

            } else {
                intervalSwitch.setChecked(false);
                hoursSwitch.setChecked(true);
                limitationType = 3;
                hoursContainer.setVisibility(View.VISIBLE);
                intervalContainer.setVisibility(View.GONE);
            }

        } else if (id == R.id.interval_switch) {
            // Mirror of the hours switch: turning interval off falls back to hours mode 3.
            if (!intervalSwitch.isChecked()) {
                intervalSwitch.setChecked(false);
                hoursSwitch.setChecked(true);
                limitationType = 3;
                hoursContainer.setVisibility(View.VISIBLE);
                intervalContainer.setVisibility(View.GONE);
            } else {
                intervalSwitch.setChecked(true);
                hoursSwitch.setChecked(false);
                limitationType = 4;
                hoursContainer.setVisibility(View.GONE);
                intervalContainer.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.monday_container) {
            handleDays(0, mondaySwitch);

        } else if (id == R.id.tuesday_container) {
            handleDays(1, tuesdaySwitch);

        } else if (id == R.id.wednesday_container) {
            handleDays(2, wednesdaySwitch);

        } else if (id == R.id.thursday_container) {
            handleDays(3, thursdaySwitch);

        } else if (id == R.id.friday_container) {
            handleDays(4, fridaySwitch);

        } else if (id == R.id.saturday_container) {
            handleDays(5, saturdaySwitch);

        } else if (id == R.id.sunday_container) {
            handleDays(6, sundaySwitch);
        } else if (id == R.id.button_save) {
            if (isValidData()) {
                sendRequestTimeLimitation();
            }

        } else if (id == R.id.button_cancel) {
            finish();
        }
    }
    /**
     * Needs at least one day entry above 0. In mode 4 both texts must parse as HH:mm, and the
     * start must be strictly earlier than the end on the same day, so 22:00 to 06:00 is rejected,
     * as is 09:00 to 09:00. Text that does not parse, such as an empty field, is caught and
     * reported with the same message. In mode 3 the hours must lie in 1 to 23.
     */
    public boolean isValidData(){
        boolean isValidDays = false;
        for (Integer day : daysArray) {
            if (day != null && day > 0) {
                isValidDays = true;
                break;
            }

        }
        if (!isValidDays){
            showAlertDialogMessage(getString(R.string.days_is_not_valid));
            return  false;
        }
        if (limitationType == 4) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            try {
                Date date1 = format.parse(startTimePick.getText().toString());
                Date date2 = format.parse(endTimePick.getText().toString());

                if (date1.getTime() >= date2.getTime()) {
                    showAlertDialogMessage(getString(R.string.time_is_not_vailid));
                    return false;
                }

                return  true;
            } catch (Exception e) {
                getLogger().log("when Exception occurred show message: " + getString(R.string.time_is_not_vailid)).withCause(e);
                showAlertDialogMessage(getString(R.string.time_is_not_vailid));
                e.printStackTrace();
               return false;
            }
        }else if (limitationType == 3){
            if (hoursNumber > 0 && hoursNumber < 24) {
                return  true;
            }
            showAlertDialogMessage(getString(R.string.hours_is_not_valid));
        }
        // Reached after the hours alert in mode 3, or for any other limitation type, which shows
        // no message.
        return false;
    }
    /**
     * Static so the fragment manager can recreate it with the no-argument constructor. Its state
     * comes from its arguments, its tag and the activity it is attached to.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        String myFormatTime = "HH:mm";
        Date date;
        Calendar tc;
        /**
         * Output format for the chosen time; for example, hour 7 and minute 5 become 07:05.
         */
        SimpleDateFormat sdfTime = new SimpleDateFormat(myFormatTime, Locale.getDefault());
        TextView startTimePick;
        TextView endTimePick;

        public TimePickerFragment(){}

        /**
         * Takes the fields of the activity it is shown over, also when the system recreates both.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            startTimePick = ((AppTimeLimitationActivity) requireActivity()).startTimePick;
            endTimePick = ((AppTimeLimitationActivity) requireActivity()).endTimePick;
            Logger logger = Logger.withTag(getClass().getSimpleName());
            // Parsed with the US locale so the HH:mm digits read the same whatever the device
            // locale. If parsing fails the error is only logged, date stays null and the calendar
            // keeps its previous time.
            String timeOfEvent = this.getArguments().getString("TIME");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            try {
                date = timeFormat.parse(timeOfEvent);
            } catch (ParseException e) {
                logger.withCause(e);
            }

            // Any tag other than "START_TIME", including the "end_time" the activity uses, edits
            // the end calendar. The static calendar itself is modified, so the picker preset
            // carries over to later openings.
            if (getTag().equals("START_TIME")) {
                tc = startDateCalendar;

                if (date != null)
                    tc.setTime(this.date);
            } else {
                tc = endDateCalendar;

                if (date != null)
                    tc.setTime(this.date);
            }

            // When no time could be parsed, these come from the calendar, which starts at the time
            // the class was loaded.
            final int hour = tc.get(Calendar.HOUR_OF_DAY);
            final int minute = tc.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour, minute, true);
            // Only relabels the buttons. Passing the dialog as its own listener keeps the built-in
            // handling, where the positive button reports the time to onTimeSet and the negative
            // one just closes.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.pick_date), dialog);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dialog);
            return dialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Seconds are zeroed so the stored calendar holds exactly the picked minute. The
            // activity's TextView then shows the HH:mm text that isValidData later parses.
            if (getTag().equals("START_TIME")) {
                tc = AppTimeLimitationActivity.startDateCalendar;
                tc.set(Calendar.HOUR_OF_DAY, hour);
                tc.set(Calendar.MINUTE, minute);
                tc.set(Calendar.SECOND, 0);
                AppTimeLimitationActivity.startDateCalendar = tc;
                startTimePick.setText(sdfTime.format(tc.getTime()));
            } else {
                tc = AppTimeLimitationActivity.endDateCalendar;
                tc.set(Calendar.HOUR_OF_DAY, hour);
                tc.set(Calendar.MINUTE, minute);
                tc.set(Calendar.SECOND, 0);
                AppTimeLimitationActivity.endDateCalendar = tc;
                endTimePick.setText(sdfTime.format(tc.getTime()));
            }
        }
    }

    /**
     * Shared by every instance of the activity and its picker fragments for the life of the
     * process, so a time picked once becomes the next default even after the activity is closed.
     */
    static Calendar startDateCalendar = Calendar.getInstance();
    static Calendar endDateCalendar = Calendar.getInstance();


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }



    /** Sends the time limitation request to the server. */
    public void sendRequestTimeLimitation(){
        // Both callbacks close the progress dialog shown before the request.
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                Utility.hideProgressDialog();
                // Only the status and, in mode 4, the two times are copied here; hours and days
                // were already written into the model as they were edited.
                applicationModel.setStatus(limitationType);
                if (limitationType == 4) {
                    applicationModel.setStartTime(startTimePick.getText().toString());
                    applicationModel.setEndTime(endTimePick.getText().toString());
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(AppTimeLimitationActivity.this);
                alert.setTitle(getString(R.string.info));
                alert.setMessage(getString(R.string.time_limit_success));
                // Not cancelable, so the result is set only through the OK button.
                alert.setCancelable(false);

                alert.setPositiveButton(getString(R.string.ok), (arg0, arg1) -> {
                    Intent returnIntent = new Intent();
                    // Returned under the same key it arrived with, so the caller can read it back
                    // the same way.
                    returnIntent.putExtra("app_model", applicationModel);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();

                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });

        // Shown before the request so it covers the whole wait, and each callback hides it. The
        // device id must be a decimal integer string because it goes through Integer.parseInt.
        // Both time texts are sent even in hours mode.
        Utility.showProgressDialog(this, getString(R.string.sending_request), false);
        restNetworkDAO.getJsonObject(Urls.generateSetTimeLimitationUrl(Integer.parseInt(applicationModel.getDeviceId()),applicationModel.getApp_package(),limitationType,daysArray, hoursNumber, startTimePick.getText().toString(), endTimePick.getText().toString()));
    }

}
