/*
 * Shows a four-digit PIN pad and, when the entered digits match the stored pass code, opens the
 * parent main screen with the notification details this screen was started with. onClick turns
 * each key into a string and hands it to handleTypedPin. handleTypedPin edits the shared input
 * buffer, calls checkPin once four digits are held, and then redraws the dots through
 * handlePinDots. The extras read in onCreate are kept in fields so that checkPin can forward them
 * unchanged. A wrong PIN clears the buffer and shows a mismatch alert, so the user starts again
 * from an empty pad.
 */
package com.syvolor.activities.global_activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.parent_activites.MainActivityParent;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.utils.ExtensionsKt;

public class PinCodeActivityNew extends BaseActivity implements View.OnClickListener {

    public static final String MyPREFERENCES = "MyPrefs";
    RelativeLayout relativeLayout;
    Button buttonNum1, buttonNum2, buttonNum3, buttonNum4, buttonNum5, buttonNum6, buttonNum7, buttonNum8, buttonNum9;
    TextView buttonNum0;
    LinearLayout buttonBackspace;
    TextView input_description;
    ImageView image_lock, image_ok;
    ImageView pinDot1,pinDot2,pinDot3,pinDot4;
    View cursor;
    /**
     * Digits typed so far; handleTypedPin keeps it between zero and four characters, and checkPin
     * empties it after a wrong attempt.
     */
    String input = "";
    String pinCode;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * These four default to empty or zero so checkPin can forward them even when no extras
     * arrived; onCreate reads them under the same keys that checkPin writes.
     */
    String openIntent = "";
    int childId = 0;
    String childName = "";
    String deviceID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_pincode_new);

        Bundle extras;

        extras = getIntent().getExtras();
        // getExtras returns null when the launching intent carried none, so the defaults above
        // stay in place.
        if (extras != null) {
            openIntent = extras.getString("OPEN_INTENT", "");
            childId = extras.getInt("CHILD_ID_THET_CONTAINS_KEYWORD", 0);
            childName = extras.getString("CHILD_NAME_NOTIFICATION", "");
            deviceID = extras.getString("CHILD_DEVICE_ID_NOTIFICATIONS","");
        }
        sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // When the memory controller holds no pass code, checkPin compares against the literal
        // below instead.
        if (ApplicationController.getInstance().getMemoryController().getPassCode() != null) {
            pinCode =  ApplicationController.getInstance().getMemoryController().getPassCode();
        }
        else {
            pinCode = "0000";
        }


        relativeLayout = findViewById(R.id.relativeLayout);
        image_lock = findViewById(R.id.iv_lock);
        image_ok = findViewById(R.id.iv_ok);
        input_description = findViewById(R.id.tv_input_tip);
        cursor = findViewById(R.id.cursor);
        buttonNum0 = findViewById(R.id.button_num_0);
        buttonNum1 = findViewById(R.id.button_num_1);
        buttonNum2 = findViewById(R.id.button_num_2);
        buttonNum3 = findViewById(R.id.button_num_3);
        buttonNum4 = findViewById(R.id.button_num_4);
        buttonNum5 = findViewById(R.id.button_num_5);
        buttonNum6 = findViewById(R.id.button_num_6);
        buttonNum7 = findViewById(R.id.button_num_7);
        buttonNum8 = findViewById(R.id.button_num_8);
        buttonNum9 = findViewById(R.id.button_num_9);
        buttonBackspace = findViewById(R.id.button_num_backspace);
        pinDot1 = findViewById(R.id.pin_dot_1);
        pinDot2 = findViewById(R.id.pin_dot_2);
        pinDot3 = findViewById(R.id.pin_dot_3);
        pinDot4 = findViewById(R.id.pin_dot_4);

        // Every key, backspace included, is routed to onClick on this activity, which tells them
        // apart by view id.
        buttonNum0.setOnClickListener(this);
        buttonNum1.setOnClickListener(this);
        buttonNum2.setOnClickListener(this);
        buttonNum3.setOnClickListener(this);
        buttonNum4.setOnClickListener(this);
        buttonNum5.setOnClickListener(this);
        buttonNum6.setOnClickListener(this);
        buttonNum7.setOnClickListener(this);
        buttonNum8.setOnClickListener(this);
        buttonNum9.setOnClickListener(this);
        buttonBackspace.setOnClickListener(this);

    }

    /**
     * Drops the final character; it throws on an empty string, which is why handleTypedPin checks
     * the length before calling it.
     */
    private static String removeLastNum(String num) {
        return num.substring(0, num.length() - 1);
    }


    /**
     * Applies one key press to input. Digits are appended only while fewer than four are held, and
     * the check runs as soon as the fourth arrives: typing 1, 2, 3, 4 gives "1234" and calls
     * checkPin on the last press. Backspace on an empty buffer does nothing. Dots are redrawn
     * afterwards in every case, including after checkPin has cleared the buffer.
     */
    public void handleTypedPin(String num) {
        // "100" stands for the backspace key
        if (num.equals("100")) {
            if (input.length() > 0)
                input = removeLastNum(input);
        } else {
            if (input.length() < 4)
                input = input + num;
            if (input.length() == 4)
                checkPin();
        }
        handlePinDots();
    }

    /**
     * Colours as many dots green as input has characters, left to right, and the rest grey; for
     * example "12" lights the first two. The final branch covers four or more characters.
     */
    public void handlePinDots(){
        if(input.length() == 0){
            pinDot1.setImageResource(R.drawable.pin_dot_grey);
            pinDot2.setImageResource(R.drawable.pin_dot_grey);
            pinDot3.setImageResource(R.drawable.pin_dot_grey);
            pinDot4.setImageResource(R.drawable.pin_dot_grey);
        } else if(input.length() == 1){
            pinDot1.setImageResource(R.drawable.pin_dot_green);
            pinDot2.setImageResource(R.drawable.pin_dot_grey);
            pinDot3.setImageResource(R.drawable.pin_dot_grey);
            pinDot4.setImageResource(R.drawable.pin_dot_grey);
        } else if(input.length() == 2){
            pinDot1.setImageResource(R.drawable.pin_dot_green);
            pinDot2.setImageResource(R.drawable.pin_dot_green);
            pinDot3.setImageResource(R.drawable.pin_dot_grey);
            pinDot4.setImageResource(R.drawable.pin_dot_grey);
        } else if(input.length() == 3){
            pinDot1.setImageResource(R.drawable.pin_dot_green);
            pinDot2.setImageResource(R.drawable.pin_dot_green);
            pinDot3.setImageResource(R.drawable.pin_dot_green);
            pinDot4.setImageResource(R.drawable.pin_dot_grey);
        } else{
            pinDot1.setImageResource(R.drawable.pin_dot_green);
            pinDot2.setImageResource(R.drawable.pin_dot_green);
            pinDot3.setImageResource(R.drawable.pin_dot_green);
            pinDot4.setImageResource(R.drawable.pin_dot_green);
        }
    }

    /**
     * On a match, marks the parent PIN state as passed in the memory controller and starts
     * MainActivityParent with the four saved extras. CLEAR_TOP with SINGLE_TOP reuses an existing
     * MainActivityParent in the task and removes the activities above it, instead of stacking a
     * new one. finish then takes this screen off the stack.
     */
    public void checkPin() {
        if (input.equals(pinCode)) {
            ApplicationController.getInstance().getMemoryController().setPinStateParent(true);
            Intent intent = new Intent(PinCodeActivityNew.this, MainActivityParent.class);
            intent.putExtra("OPEN_INTENT", openIntent);
            intent.putExtra("CHILD_NAME_NOTIFICATION", childName);
            intent.putExtra("CHILD_ID_THET_CONTAINS_KEYWORD", childId);
            intent.putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", deviceID);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            // Clearing and redrawing before the alert means the pad shows empty while the mismatch
            // message is on screen.
            input = "";
            handlePinDots();
            showAlertDialogMessage(getString(R.string.pin_mismatch));
        }
    }


    @Override
    public void onClick(View v) {

        // Clicks from a view with none of these ids are ignored.
        if (v.getId() == R.id.button_num_0) {
            handleTypedPin("0");
        } else if (v.getId() == R.id.button_num_1) {
            handleTypedPin("1");
        } else if (v.getId() == R.id.button_num_2) {
            handleTypedPin("2");
        } else if (v.getId() == R.id.button_num_3) {
            handleTypedPin("3");
        } else if (v.getId() == R.id.button_num_4) {
            handleTypedPin("4");
        } else if (v.getId() == R.id.button_num_5) {
            handleTypedPin("5");
        } else if (v.getId() == R.id.button_num_6) {
            handleTypedPin("6");
        } else if (v.getId() == R.id.button_num_7) {
            handleTypedPin("7");
        } else if (v.getId() == R.id.button_num_8) {
            handleTypedPin("8");
        } else if (v.getId() == R.id.button_num_9) {
            handleTypedPin("9");
        } else if (v.getId() == R.id.button_num_backspace) {
            handleTypedPin("100");
        }
    }


}
