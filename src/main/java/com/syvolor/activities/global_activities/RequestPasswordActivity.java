/*
 * Asks the parent to re-enter their password before a protected action, then runs the action
 * chosen by the REQUEST_ACCESS_CODE extra. The email is prefilled from the stored parent model, or
 * from the child's parent mail, and locked, so only the password is typed. Pressing continue runs
 * isUserDataValid, which copies both fields into email and password. sendLoginParamsForDeactivate
 * then posts them to the login endpoint behind a progress dialog. A successful reply hands
 * requestKey to handleRequest; a failed one shows a status-specific message and, for 403 and 405,
 * logs the user out.
 */
package com.syvolor.activities.global_activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.admin.ParentalAdmin;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.controllers.MemoryController;
import com.syvolor.helpers.Utility;
import com.syvolor.models.ChildModel;
import com.syvolor.models.ParentModel;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.syvolor.utils.FileLogger;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPasswordActivity extends BaseActivity {

    Toolbar toolbar;
    TextView toolbar_title;
    CardView continueButton;
    EditText emailEditText, passwordEditText;
    TextView requestPasswordMessage;
    String email, password;

    /**
     * Values expected in the REQUEST_ACCESS_CODE extra; they pick the message shown in onCreate
     * and the branch taken in handleRequest.
     */
    public static final int REQUEST_CODE_ADMIN = 1;
    public static final int REQUEST_CODE_ACCESSIBILITY = 2;
    public static final int REQUEST_CODE_TURN_OFF_PROTECTION = 3;
    public static final int REQUEST_CODE_FACTORY_RESET = 4;
    public static final int REQUEST_CODE_DEACTIVATION = 5;
    public static final int REQUEST_CODE_REMOVE_DEVICE = 6;

    ProgressDialog progressDialog;
    Context context;
    /**
     * Stays 0 when the extra is absent, which leaves the layout's own message text and sends
     * handleRequest to its final branch.
     */
    int requestKey = 0;
    DevicePolicyManager deviceManger;
    ActivityManager activityManager;
    ComponentName compName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_request_password);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.security_check);

        continueButton = findViewById(R.id.continue_button);
        emailEditText = findViewById(R.id.email_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        requestPasswordMessage = findViewById(R.id.request_password_message);
        MemoryController memoryController = ApplicationController.getInstance().getMemoryController();

        ParentModel parentModel = memoryController.getParentModelTemp();
        ChildModel childModel = memoryController.getChildModel();
        // This local shadows the email field; the field is only filled by isUserDataValid, which
        // must therefore run before the login request is built.
        String email = "";
        // The parent model takes precedence; if neither model exists the field stays empty and the
        // email check in isUserDataValid decides.
        if (parentModel != null) {
            email = parentModel.getEmail();
            emailEditText.setText("" +email);
        } else if (childModel != null){
            email = childModel.getParentMail();
            emailEditText.setText("" +email);
        }

        // The email cannot be edited, so focus goes straight to the password.
        emailEditText.setEnabled(false);
        passwordEditText.requestFocus();

        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("REQUEST_ACCESS_CODE")) {
            requestKey = getIntent().getExtras().getInt("REQUEST_ACCESS_CODE");
            // Deactivation and device removal get the from-parent wording; every other key,
            // unknown ones included, gets the restricted-area text.
            if (requestKey == REQUEST_CODE_DEACTIVATION || requestKey == REQUEST_CODE_REMOVE_DEVICE) {
                requestPasswordMessage.setText(getString(R.string.request_pass_message_from_parent));
            } else {
                requestPasswordMessage.setText(getString(R.string.restricted_area_text));
            }
        }

        // The request is only sent after both fields pass validation.
        continueButton.setOnClickListener(v -> {
            if (isUserDataValid()) {
                sendLoginParamsForDeactivate();
            }
        });
    }


    /*
     * Sending login params to server
     * */
    public void sendLoginParamsForDeactivate() {

        // Both callbacks hide the progress dialog first, so it is gone before any alert or screen
        // change.
        RestNetworkDAO networkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObjectResponse) {
                hideProgressDialog();
                // An exception from handleRequest is logged and shown as a login error instead of
                // escaping the callback.
                try {
                    handleRequest(requestKey);
                } catch (Exception e) {
                    getLogger().log("when Exception occurred show message: " + getString(R.string.error_login)).withCause(e);
                    hideProgressDialog();
                    showAlertDialogMessage(getString(R.string.error_login));
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                error.printStackTrace();
                hideProgressDialog();
                boolean errorHandled = false;
                try {
                    // 403 and 405 try to show the server's own message: the body is decoded as
                    // UTF-8, passed through removeFirstAndLAstQuotes and parsed for a "message"
                    // key. If parsing fails or the body is absent, a fixed string is shown
                    // instead. Either way the user is then logged out.
                    if(error.networkResponse != null && error.networkResponse.statusCode == 403) {
                        errorHandled = true;
                        if(error.networkResponse.data!=null) {
                            String data = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            String replacedString = removeFirstAndLAstQuotes(data);
                            try {
                                JSONObject jsonObject = new JSONObject(replacedString);
                                String message = jsonObject.getString("message");
                                showAlertDialogMessage(message);
                            } catch (JSONException e) {
                                getLogger().log("when JSONException occurred show message: " + getString(R.string.user_suspened)).withCause(e);
                                showAlertDialogMessage(getString(R.string.user_suspened));
                            }
                        } else {
                            showAlertDialogMessage(getString(R.string.user_suspened));
                        }
                        FileLogger.Companion.log("Logging out due to sendlogingparamsfordeactivate1 error");
                        ApplicationController.logout();
                    } else if (error.networkResponse != null && error.networkResponse.statusCode == 405) {
                        errorHandled = true;
                        if(error.networkResponse.data!=null) {
                            String data = new String(error.networkResponse.data,StandardCharsets.UTF_8);
                            String replacedString = removeFirstAndLAstQuotes(data);
                            try {
                                JSONObject jsonObject = new JSONObject(replacedString);
                                String message = jsonObject.getString("message");
                                showAlertDialogMessage(message);
                            } catch (JSONException e) {
                                getLogger().log("when JSONException occurred show message: " + getString(R.string.user_suspened)).withCause(e);
                                showAlertDialogMessage(getString(R.string.trial_version_exceded));
                            }
                        } else {
                            showAlertDialogMessage(getString(R.string.trial_version_exceded));
                        }
                        FileLogger.Companion.log("Logging out due to sendlogingparamsfordeactivate2 error");
                        ApplicationController.logout();
                    } else if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        errorHandled = true;
                        showAlertDialogMessage(getString(R.string.network_error_credencial_401));
                    }
                } catch (Exception e){
                    getLogger().withCause(e);
                }

                // Reached for any other status, or when networkResponse is null because no
                // response came back.
                if(!errorHandled) {
                    showAlertDialogMessage(getString(R.string.network_error));
                }
            }
        });
        // Reads the fields set by isUserDataValid; both are null until it has run.
        HashMap<String, String> jsonParams = new HashMap<>();
        jsonParams.put("email", email);
        jsonParams.put("password", password);
        // The dialog is shown before the request starts and is not cancelable, so the user cannot
        // act again until a callback hides it.
        showProgressDialog();
        networkDAO.getJsonObjectNA("https://api.parental-service.example:8030/api/login", jsonParams);
    }

    /**
     * Sets the accessibility state in the memory controller for every key, then branches. Keys 1
     * and 2 leave through their launch methods, and 4 just finishes. Key 3 returns RESULT_OK with
     * CHILD_MODEL set to "OK". Keys 5, 6 and any other value return RESULT_OK with an empty
     * intent. Each path ends in finish.
     */
    public void handleRequest(int requestKey) {
        ApplicationController.getInstance().getMemoryController().setAccessibilityState(true);
        if(requestKey == REQUEST_CODE_ACCESSIBILITY){
            launchAccessibilitySettings();
        } else if(requestKey == REQUEST_CODE_ADMIN){
            launchAdminAccessibility();
        } else if(requestKey == REQUEST_CODE_TURN_OFF_PROTECTION){
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("CHILD_MODEL", "OK");
            returnIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else if(requestKey == REQUEST_CODE_FACTORY_RESET){
            launchFactoryReset();
        } else if(requestKey == REQUEST_CODE_DEACTIVATION){
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * A negative request code means no result is delivered back, and finish closes this screen
     * right after the settings screen starts.
     */
    public void launchAccessibilitySettings(){
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent,-1);
        finish();
    }

    /**
     * Only closes this screen; nothing else is started here.
     */
    public void launchFactoryReset(){
        finish();
    }

    /**
     * Opens the system prompt to activate ParentalAdmin as a device admin, then closes this
     * screen. As above, the negative request code means no result is delivered.
     */
    public void launchAdminAccessibility(){
        deviceManger = (DevicePolicyManager)getSystemService(  Context.DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager)getSystemService( Context.ACTIVITY_SERVICE );
        compName = new ComponentName( this, ParentalAdmin.class );
        Intent intent = new Intent(  DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN );
        intent.putExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName );
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Additional text explaining why this needs to be added." );
        startActivityForResult( intent, -1);
        finish();
    }

    /*
     * Checking that user entered correct data (mail, password)
     * */
    public boolean isUserDataValid() {

        // The email is checked first, so a bad email hides any password problem. Passwords need at
        // least eight characters: "abc12345" passes and "abc1234" fails. On failure the offending
        // field gets focus and an alert explains why.
        email = emailEditText.getText().toString();
        password = passwordEditText.getText().toString();

        if (!Utility.isValidEmail(email)) {
            emailEditText.requestFocus();
            showAlertDialogMessage(getString(R.string.enter_valid_email));
            return false;
        } else if (password.length() < 8) {
            passwordEditText.requestFocus();
            showAlertDialogMessage(getString(R.string.enter_valid_password_length));
            return false;
        }

        return true;
    }

    /**
     * Hiding the progress dialog.
     */
    public void hideProgressDialog() {
        // Does nothing when no dialog was ever shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();

        }
    }

    /**
     * showing progress dialog
     */
    public void showProgressDialog() {

        // Each call builds a new dialog and replaces the stored reference.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate behaves like back.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Whenever the screen stops, asks ApplicationController to cancel pending requests for the
        // key passed here.
        ApplicationController.getInstance().cancelPendingRequests("https://login-gateway.example/prod/login");
    }
}
