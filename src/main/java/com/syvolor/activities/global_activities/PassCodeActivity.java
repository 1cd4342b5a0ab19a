/*
 * Collects a passcode, sends it to the server as a PIN update, then hands over to
 * MainActivityParent. When PassCodeView reports success, the passcode is stored in pinCode and
 * sendPinRequest issues the request while a progress dialog is shown. Both callbacks hide the
 * dialog first. A response containing a pin, or any network error, leads to startMainActivity,
 * which stores the PIN and an updated flag in the memory controller, starts the main screen and
 * finishes this one. Tall screens get extra padding on the message text.
 */
package com.syvolor.activities.global_activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.parent_activites.MainActivityParent;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.Utility;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassCodeActivity extends BaseActivity {

    /**
     * Name of the private preferences file; onCreate opens the same name as a literal.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    TextView messageTextView;
    String pinCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_passcode);
        messageTextView = findViewById(R.id.textView2);
        adoptScreenForLargeScreen();

        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        PassCodeView passcodeView = findViewById(R.id.passcodeView);
        passcodeView.setListener(new PassCodeView.PasscodeViewListener() {
            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(String number) {
                // The passcode is read from the view rather than the callback argument.
                // sendPinRequest and startMainActivity both read pinCode, so it must be set before
                // the request.
                pinCode = passcodeView.getLocalPasscode();
                sendPinRequest();

            }
        });
    }

    private void adoptScreenForLargeScreen() {

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int screenHeightPix = metrics.heightPixels;
        // Height is in physical pixels, so a 2400px-tall display counts as large while a 1920px
        // one does not.
        final boolean isLargeScreenDevice = screenHeightPix > 2100;
        if (isLargeScreenDevice) {

            ConstraintLayout.LayoutParams messageTextViewParams = new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    messageTextViewParams.setMargins(0, convertDpToPx(70), 0, 0);
                    messageTextView.setPadding(convertDpToPx(20), convertDpToPx(100), convertDpToPx(20), convertDpToPx(10));

        }
    }

    private int convertDpToPx(int dp) {
        // applyDimension multiplies by the display density and the cast truncates, so 70dp at
        // density 2.625 gives 183.75 and becomes 183px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * isPinUpdated is true only from a response containing a pin, and false after a network error.
     */
    public void startMainActivity(boolean isPinUpdated) {
        ApplicationController.getInstance().getMemoryController().setPassCode(pinCode);
        ApplicationController.getInstance().getMemoryController().setPinUpdateStatus(isPinUpdated);
        Intent intent = new Intent(getApplicationContext(), MainActivityParent.class);
        startActivity(intent);
        // Finishing removes the passcode screen, so back does not return to it.
        finish();
    }

    private void sendPinRequest() {

        RestNetworkDAO networkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                Utility.hideProgressDialog();
                try {
                    // A missing data or updateParentPin object throws into the catch and shows the
                    // server-error alert. Without a pin field nothing further happens, and the
                    // screen stays open.
                    JSONObject data = response.getJSONObject("data");
                    JSONObject updateParentPin = data.getJSONObject("updateParentPin");
                    if (updateParentPin.has("pin")) {
                        startMainActivity(true);
                    }
                } catch (Exception e) {
                    getLogger().log("when Exception occurred show message: " + getString(R.string.error_on_server)).withCause(e);
                    showAlertDialogMessage(getString(R.string.error_on_server));
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError volleyError) {
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
                // Even after a network error the main screen starts, with the PIN stored but
                // marked as not updated.
                startMainActivity(false);
            }
        });
        Utility.showProgressDialog(this, getString(R.string.updating_pin), false);
        // The header map is empty; the PIN travels only in the URL built by generateUrlUpdatePin.
        Map<String, String> mapHeader = new HashMap<>();
        networkDAO.getJsonObject(Urls.generateUrlUpdatePin(pinCode), mapHeader);
    }
}
