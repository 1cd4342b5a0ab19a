/*
 * Decides where the app starts. If the memory controller holds a device model, it opens the child
 * main screen; otherwise, with a parent model, a pin or passcode setup screen; otherwise, with
 * getParentModelPerm set, the role choice. When none of these is set, the screen stays on its
 * login and register cards. Extras from a notification name a child to preselect and may ask for a
 * deactivation notice first. On Android Q and later this routing waits for the
 * ACTIVITY_RECOGNITION runtime permission, and a denial closes the screen.
 */
package com.syvolor.activities.global_activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.child_activities.MainActivityChild;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.registration.ReceiveOTPCodeActivity;
import com.syvolor.utils.ExtensionsKt;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    ApplicationController application;
    CardView loginButton;
    CardView registerButton;

    /**
     * These defaults are used when the launching intent has no extras; openPinScreen forwards them
     * to the pin screen.
     */
    String openIntent = "";
    int childId = 0;
    String childName = "";
    String deviceID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_welcome);

        application = (ApplicationController) getApplication();

        if (getIntent().getExtras() != null) {
            openIntent = getIntent().getExtras().getString("OPEN_INTENT", "");
            childId = getIntent().getExtras().getInt("CHILD_ID_THET_CONTAINS_KEYWORD", 0);
            childName = getIntent().getExtras().getString("CHILD_NAME_NOTIFICATION", "");
            deviceID = getIntent().getExtras().getString("CHILD_DEVICE_ID_NOTIFICATIONS", "");
            setChild();
            // Only the first matching case shows a dialog. The 401 and 403 cases show the server's
            // message and stay silent when it is empty.
            String str_dea_child = getIntent().getExtras().getString("DEACTIVATED", "");
            String str_dea_childs = getIntent().getExtras().getString("DEACTIVATED_CHILD", "");
            String str_msg = getIntent().getExtras().getString("DEACTIVATED_PARENT_MESSAGE", "");

            if (str_dea_child.equals("DEACTIVATED")) {
                showAlertDialogMessage(getString(R.string.app_is_successfully_deactivated));
            } else if (str_dea_childs.equals("DEACTIVATED_CHILD")) {
                showAlertDialogMessage(getString(R.string.device_is_successfully_deactivated));
            } else if (str_dea_child.equals("DEACTIVATED_PARENT_401")) {
                if (!str_msg.equals(""))
                    showAlertDialogMessage(str_msg);
            } else if (str_dea_child.equals("DEACTIVATED_PARENT_403")) {
                if (!str_msg.equals(""))
                    showAlertDialogMessage(str_msg);
            }

        }

        loginButton = findViewById(R.id.cardLogin);
        registerButton = findViewById(R.id.card_register);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // ACTIVITY_RECOGNITION became a runtime permission in Android Q, so older versions route
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACTIVITY_RECOGNITION")
                    == PackageManager.PERMISSION_GRANTED) {
                startNewScreen();
            } else {
                // Request code 111 ties this request to the matching case in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.ACTIVITY_RECOGNITION"}, 111);
            }
        } else {
            startNewScreen();
        }

    }

    private void startNewScreen() {
        application.initializeActivityRecognition();

        // The checks below give the device model priority over the parent model, and the parent
        // model priority over getParentModelPerm. With none of them set, nothing is started.
        boolean parent = ApplicationController.getInstance().getMemoryController().getParentModel() != null;
        boolean dev = ApplicationController.getInstance().getMemoryController().getDeviceModel() != null;
        boolean parent_perm = ApplicationController.getInstance().getMemoryController().getParentModelPerm() != null;


        if (dev) {
            Intent intent = new Intent(this, MainActivityChild.class);
            startActivity(intent);
            finishAffinity();
        } else if (parent) {

            // A parent without a stored passcode first sets one in PassCodeActivity, which opens
            // without finishing this screen.
            if (ApplicationController.getInstance().getMemoryController().getPassCode() == null) {
                openChangePinScreen();
            } else {
                openPinScreen();
            }

        } else if (parent_perm) {

            Intent intent = new Intent(this, ChooseRoleActivity.class);
            startActivity(intent);
            finishAffinity();
        }

    }

    public void openChangePinScreen() {
        Intent intent = new Intent(this, PassCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the notification extras on to PinCodeActivityNew and finishes, so Back does not
     * return here.
     */
    public void openPinScreen() {
        Intent intent = new Intent(this, PinCodeActivityNew.class);
        intent.putExtra("OPEN_INTENT", openIntent);
        intent.putExtra("CHILD_NAME_NOTIFICATION", childName);
        intent.putExtra("CHILD_ID_THET_CONTAINS_KEYWORD", childId);
        intent.putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", deviceID);
        setChild();
        startActivity(intent);
        finish();
    }


    /**
     * Selects the child whose name equals childName. The loop runs to the end, so when several
     * children share the name the last one wins. An empty childName leaves the selection
     * untouched.
     */
    public void setChild() {
        if (!childName.equals("")) {
            for (int i = 0; i < ApplicationController.getInstance().getMemoryController().getChildList().size(); i++) {
                if (ApplicationController.getInstance().getMemoryController().getChildList().get(i).getName().equals(childName)) {
                    ApplicationController.getInstance().getMemoryController().setSelectedChild(ApplicationController.getInstance().getMemoryController().getChildList().get(i));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardLogin:
                Intent startLogin = new Intent(this, LoginActivity.class);
                startActivity(startLogin);
                break;

            case R.id.card_register:
                Intent startRegister = new Intent(this, ReceiveOTPCodeActivity.class);
                startActivity(startRegister);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 111: {
                // An empty result, which Android gives when the request is interrupted, counts as
                // a denial and finishes the activity.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startNewScreen();
                } else {
                    finish();
                }
                return;
            }
        }
    }
}
