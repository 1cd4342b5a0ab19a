/*
 * Logs a parent in by validating the typed email and password, sending them to the login endpoint
 * and turning the JSON reply into a ParentModel with its children and their devices. That model is
 * stored through the memory controller before ChooseRoleActivity opens. Error replies are sorted
 * by HTTP status: 403 shows the server's message, 405 offers a payment dialog whose Yes button
 * sends a pay request, and 401 shows the body text. A successful payment shows a confirmation
 * whose OK button repeats the login. The email, password and phone fields are shared between
 * steps, so isUserDataValid must fill email and password before sendLoginParams runs, and phone is
 * only set by a 405 reply.
 */
package com.syvolor.activities.global_activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.AnimationHelper;
import com.syvolor.helpers.DateHelper;
import com.syvolor.helpers.Utility;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.ParentModel;
import com.syvolor.registration.ReceiveOTPCodeActivity;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectAltListener;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.BillingPurchasesHelper;
import com.syvolor.utils.ExtensionsKt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    /** A message for the user from the screen that sent them here to log in again. */
    public static final String MESSAGE = "MESSAGE";

    CardView login;
    EditText emailEditText;
    EditText passwordEditText;
    TextView forgetPass;
    TextView registerNow;
    /**
     * Copied from the edit texts by isUserDataValid and read later by sendLoginParams, including
     * on the repeat login after a payment.
     */
    String email;
    String password;
    /**
     * Replaced by a new dialog on every showProgressDialog call; hideProgressDialog and onDestroy
     * act only when it is non-null.
     */
    ProgressDialog progressDialog;
    /**
     * Empty until a 405 reply with a parseable body supplies a phone value, which
     * initPaymentRequestForApiPay sends as the number parameter.
     */
    String phone = "";

    private BillingPurchasesHelper billingPurchasesHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_login);
        login = findViewById(R.id.cardLogin);
        forgetPass = findViewById(R.id.text_forgot);
        emailEditText = findViewById(R.id.text_login_cardMail);
        passwordEditText = findViewById(R.id.text_login_cardPassword);
        registerNow = findViewById(R.id.text_register);


        login.setOnClickListener(this);
        forgetPass.setOnClickListener(this);
        registerNow.setOnClickListener(this);

        // A message handed over by the caller is shown in a dialog as soon as the screen is built.
        if (getIntent().hasExtra(MESSAGE))
            showAlertDialogMessage(getIntent().getStringExtra(MESSAGE));
    }


    /**
     * Checks run in order and stop at the first failure, so at most one message is shown, and the
     * result is true only when all of them pass. For example, a valid email with an empty password
     * focuses the password field, shows the empty-password message and returns false without
     * checking the network.
     */
    public boolean isUserDataValid() {
        boolean isValid = true;

         email = emailEditText.getText().toString();
         password = passwordEditText.getText().toString();

        if(!Utility.isValidEmail(email)) {

            emailEditText.requestFocus();
            showAlertDialogMessage(getString(R.string.enter_valid_email));
            isValid = false;
        }
        else if(password.length() <1) {

            passwordEditText.requestFocus();
            showAlertDialogMessage(getString(R.string.entered_empty_password));
            isValid = false;
        }
        else if(!isNetworkConnected()) {

            showAlertDialogMessage(getString(R.string.no_internet_connection));
            isValid = false;
        }

        return isValid;
    }



    @Override
    public void onClick(View view) {
        // The click animation runs for every registered view before the id is dispatched.
        AnimationHelper.startAnimation(view);

        switch (view.getId()){

            case R.id.cardLogin:
                // The request is sent only after validation, which is also what fills the email
                // and password fields it uses.
                if(isUserDataValid()) {
                    sendLoginParams();
                }
                break;
            case R.id.text_forgot:
                Intent intent = new Intent(LoginActivity.this,RestartPassActivity1.class);
                startActivity(intent);
                break;
            case R.id.text_register:
                Intent intent1 = new Intent(LoginActivity.this, ReceiveOTPCodeActivity.class);
                startActivity(intent1);
                break;



        }



    }



    //Helper methods
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
    }


    /**
     * Builds the reply handlers first, then the email and password parameters. It shows the
     * activity's own progress dialog and sends the request; the handlers run when the reply
     * arrives and each one hides that dialog.
     */
    public void sendLoginParams(){

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                // The progress dialog is dismissed before any parsing, so every dialog shown later
                // appears without it.
                hideProgressDialog();
                try {
                    // Each flag is read in its own try, so a missing deactivated or
                    // fire_notification key is only logged and leaves that flag untouched while
                    // the login continues; a deactivated value of 1 sets the flag, any other
                    // number clears it.
                    int state = response.getInt("deactivated");
                    if(state ==1){
                        ApplicationController.getInstance().getMemoryController().setShowDeactivationMessage(true);
                    }else{
                        ApplicationController.getInstance().getMemoryController().setShowDeactivationMessage(false);
                    }
                }catch (JSONException e){
                    getLogger().withCause(e);

                }

                try{
                    boolean fire_notification = response.getBoolean("fire_notification");
                    ApplicationController.getInstance().getMemoryController().setIsAccountExpiring(fire_notification);
                }catch(JSONException e){
                    getLogger().withCause(e);
                }

                try{


                    // The token is stored with the Bearer prefix. If token, id, name, surname or
                    // children is missing, a JSONException jumps to the catch below, so no parent
                    // model is saved, but flags already set above remain.
                    ApplicationController.getInstance().getMemoryController().setAccessToken("Bearer " + response.getString("token"));
                    ParentModel parentModel = new ParentModel();

                    parentModel.setParentId(response.getString("id"));
                    parentModel.setName(response.getString("name"));
                    parentModel.setSurname(response.getString("surname"));


                    // The email is the one the user typed, not a value from the reply.
                    parentModel.setEmail(email);

                    // The password is read again from the edit text rather than from the field
                    // captured at validation.
                    parentModel.setPassword(passwordEditText.getText().toString());

                    // The charging state is copied only when present and non-null; a value of 1
                    // marks the user as a subscriber, and any other value leaves the subscriber
                    // flag as it was.
                    if(!response.isNull("is_started_charging")){
                        parentModel.setIsStartedCharging(response.getInt("is_started_charging"));
                        if(response.getInt("is_started_charging")==1){
                            ApplicationController.getInstance().getMemoryController().setIsSubscriber(true);
                        }
                    }

                    if(!response.isNull("phone_number")){
                        parentModel.setPhoneNumber(response.getString("phone_number"));
                        ApplicationController.getInstance().getMemoryController().setPhoneNumber(parentModel.getPhoneNumber());
                    }

                    JSONArray childModelJsonArray = response.getJSONArray("children");

                    // With no children the parent is saved both temporarily and permanently before
                    // the role screen opens. finishAffinity drops the login screen and everything
                    // below it from the task.
                    if(childModelJsonArray.length()==0) {
                        ApplicationController.getInstance().getMemoryController().saveParentModelTemp(parentModel);
                        ApplicationController.getInstance().getMemoryController().saveParentModelPerm(parentModel);

                        Intent intent = new Intent(LoginActivity.this, ChooseRoleActivity.class);
                        startActivity(intent);
                        finishAffinity();
                    }else {


                        List<ChildModel> childModelList = new ArrayList<>();

                        for (int i = 0 ; i < childModelJsonArray.length() ; i++) {

                            JSONObject childModelJson = childModelJsonArray.getJSONObject(i);

                            ChildModel childModel = new ChildModel();

                            childModel.setName(childModelJson.getString("name"));
                            // Children take the parent's surname, since only a name is read from
                            // each child object.
                            childModel.setSurname(parentModel.getSurname());
                            childModel.setChildId(childModelJson.getString("id"));
                            childModel.setParentId(childModelJson.getString("parent_id"));


                            JSONArray jsonDevices = childModelJson.getJSONArray("devices");
                            // A child whose devices array is empty gets no device list and is
                            // never made the selected child.
                            if (jsonDevices.length()>0) {
                                List<DeviceModel> deviceModelList = new ArrayList<>();

                                for (int j = 0; j < jsonDevices.length(); j++) {
                                    JSONObject deviceJson = jsonDevices.getJSONObject(j);
                                    DeviceModel deviceModel = new DeviceModel();

                                    // The child's id, kept as a string, is parsed to int for each
                                    // of its devices.
                                    deviceModel.setChildId(Integer.parseInt(childModel.getChildId()));
                                    deviceModel.setName(deviceJson.getString("name"));
                                    deviceModel.setDeviceId(deviceJson.getInt("id"));
                                    deviceModel.setDeviceNativeId(deviceJson.getString("device_id"));


                                    deviceModel.setBatteryStatus(deviceJson.getString("battery_status"));

                                    // With both last_sync and timezone present, the server's zone
                                    // is used. With last_sync alone, the device's current zone is
                                    // used. Without last_sync, no date is set.
                                    if(!deviceJson.isNull("last_sync") && !deviceJson.isNull("timezone")) {
                                        deviceModel.setSynchronizationDate(deviceJson.getString("last_sync"), deviceJson.getString("timezone"));
                                    } else if(!deviceJson.isNull("last_sync")) {
                                        deviceModel.setSynchronizationDate(deviceJson.getString("last_sync"), DateHelper.getCurrentTimeZoneId());
                                    }


                                    // Optional device fields are set only when present and
                                    // non-null, so absent ones keep the model's defaults.
                                    if(!deviceJson.isNull("location_sensor"))
                                        deviceModel.setLocationStatus(deviceJson.getInt("location_sensor"));

                                    if(!deviceJson.isNull("security_status"))
                                        deviceModel.setSecurtyStatus(deviceJson.getBoolean("security_status"));

                                    deviceModelList.add(deviceModel);
                                }
                                childModel.setDeviceModelList(deviceModelList);

                                //save initial selected child
                                ApplicationController.getInstance().getMemoryController().setSelectedChild(childModel);
                            }
                            childModelList.add(childModel);
                        }
                        parentModel.setChildModelList(childModelList);
                        // The child list is saved on its own as well as inside the parent model,
                        // which is then saved both temporarily and permanently.
                        ApplicationController.getInstance().getMemoryController().saveChildsList(childModelList);
                        ApplicationController.getInstance().getMemoryController().saveParentModelTemp(parentModel);
                        ApplicationController.getInstance().getMemoryController().saveParentModelPerm(parentModel);


                        Intent intent = new Intent(LoginActivity.this, ChooseRoleActivity.class);
                        startActivity(intent);
                        finishAffinity();

                }

                }
                catch (JSONException e){
                    // Any missing or mistyped field in the reply ends here with the generic login
                    // error, and no navigation happens.
                    String error_message = getString(R.string.error_login);
                    getLogger().log("when JSONException occurren show message: " + error_message).withCause(e);
                    hideProgressDialog();
                    showAlertDialogMessage(error_message);
                }

            }

            // isTrialExceded works as a handled flag: it starts true, and only when it ends false
            // is the generic login error shown at the end. For example, a 500 reply, or an error
            // without any network response, takes the last else branch and gets only that generic
            // message.
            @Override
            public void onNetworkDAOError(VolleyError response) {
                response.printStackTrace();
                hideProgressDialog();
                boolean isTrialExceded = true;
                try {
                    NetworkResponse networkResponse = response.networkResponse;
                    // On 403, the body is decoded as UTF-8, passed through
                    // removeFirstAndLAstQuotes and parsed as JSON, and its message is shown; an
                    // unparseable or missing body shows the suspended-user text instead.
                    if(networkResponse!=null && networkResponse.statusCode == 403){

                        if(networkResponse.data != null) {
                            String firstDataParam = new String(networkResponse.data, StandardCharsets.UTF_8);
                            String data = removeFirstAndLAstQuotes(firstDataParam);
                            try {
                                String message = new JSONObject(data).getString("message");
                                showAlertDialogMessage(message);
                            }catch (JSONException jsonException){
                                String error_message = getString(R.string.user_suspened);
                                getLogger().log("when JSONException occurren show message: " + error_message).withCause(jsonException);
                                showAlertDialogMessage(error_message);
                            }
                        } else {
                            showAlertDialogMessage(getString(R.string.user_suspened));
                        }

                    }else if(networkResponse!= null && networkResponse.statusCode == 405){

                        // A 405 body with phone and message stores the phone for the pay request
                        // and opens the payment dialog. A body that does not parse shows the
                        // trial-exceeded text and still counts as handled.
                        if(response.networkResponse.data != null )
                        {
                            String firstDataParam = new String(response.networkResponse.data, StandardCharsets.UTF_8);
                            // a body that cannot be unquoted counts as an unhandled error
                            isTrialExceded = false;
                            String data = removeFirstAndLAstQuotes(firstDataParam);
                            isTrialExceded = true;
                            try {
                                JSONObject res = new JSONObject(data);
                                phone = res.getString("phone");
                                String message = res.getString("message");
                                showPaymentDialog(message);
                            }catch (JSONException jsonException){
                                String error_message = getString(R.string.trial_version_exceded);
                                getLogger().log("when JSONException occurred show message: " + error_message).withCause(jsonException);
                                showAlertDialogMessage(error_message);
                            }
                        }else{
                            // A 405 without a body shows the trial-exceeded text and then clears
                            // the flag, so the generic login error is shown after it as well.
                            String error_message = getString(R.string.trial_version_exceded);
                            showAlertDialogMessage(error_message);
                            isTrialExceded = false;
                        }


                    }else if(networkResponse != null && networkResponse.statusCode == 401 && response.networkResponse.data != null){

                        String firstDataParam = new String(response.networkResponse.data, StandardCharsets.UTF_8);
                        // a body that cannot be unquoted counts as an unhandled error
                        isTrialExceded = false;
                        String data = removeFirstAndLAstQuotes(firstDataParam);
                        isTrialExceded = true;

                        try {
                            showAlertDialogMessage(data);
                        }catch (Exception e){
                            getLogger().withCause(e);
                        }

                    }else{
                        isTrialExceded = false;
                    }
                }catch (Exception e){
                    getLogger().withCause(e);
                }

                if(!isTrialExceded ){
                    showAlertDialogMessage(getString(R.string.error_login_2));
                }
            }
        });
        String url = "https://api.parental.example:8030/api/login";
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        // Show progress dialog
        showProgressDialog();

        // Send request
        restNetworkDAO.getJsonObjectNA(url, params);
    }


    /**
     * Yes sends the pay request with acceptance set to 1, and No only dismisses the dialog. The
     * phone used is the one stored from the 405 reply that led here.
     */
    public void showPaymentDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(getString(R.string.payment_title));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.yes), (dialogInterface, which) -> {
            //code when yes press
            initPaymentRequestForApiPay(1);
        });
        builder.setNegativeButton(getString(R.string.no), (dialogInterface, which) -> {
            //code when no press
            dialogInterface.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // AlertDialog creates its buttons during show, so their caps setting can only be changed
        // afterwards.
        Button btN = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btN.setAllCaps(false);
        Button btP = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btP.setAllCaps(false);
        Button btNu = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        btNu.setAllCaps(false);




    }

    /**
     * Sends the stored phone as number and the acceptance flag as a decimal string. It uses
     * Utility's progress dialog rather than the activity's progressDialog field, and both reply
     * handlers hide it through Utility.
     */
    public void initPaymentRequestForApiPay(int is_accept) {
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectAltListener() {
            @Override
            public void onNetworkDAOSuccess(String response) {

                Utility.hideProgressDialog();

                String data = response;
                try{
                    data = response;
                    // Replies beginning with this prefix are passed through
                    // removeFirstAndLAstQuotes before display; all other replies are used exactly
                    // as received.
                    if(data.startsWith("Broj je ve")){
                        data = removeFirstAndLAstQuotes(data);
                    }

                } catch (ClassCastException exc){
                    getLogger().withCause(exc);
                    data = response;
                }

                // An empty reply body means the payment went through and opens the success dialog;
                // any other text is shown to the user as a message.
                if(data.equals("")){
                    showSuccessPaymentDialog();

                }else{
                    showAlertDialogMessage(data);
                }

            }


            @Override
            public void onNetworkDAOError(VolleyError response) {
                // Every transport or HTTP error gets the same payment error text, whatever the
                // status.
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.payment_error));
            }
        });

        String url = "https://api.parental.example:8030/api/pay";
        HashMap<String, String> params = new HashMap<>();
        params.put("number",  phone);
        params.put("is_accept",  String.valueOf(is_accept));

        Utility.showProgressDialog(LoginActivity.this,getString(R.string.sending_request), false);

        restNetworkDAO.getJsonString(url, params);
    }

    public void hideProgressDialog() {
        // The field is null until the first showProgressDialog call, so hiding before any request
        // does nothing.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled by the user, so it stays up until a reply handler or
        // onDestroy dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.show();
    }

    public void showSuccessPaymentDialog(){
        // Clears the subscriber flag, then shows a confirmation that cannot be cancelled. Its OK
        // button calls sendLoginParams again with the email and password kept from the last
        // validation, so the new login reply decides the next screen.
        ApplicationController.getInstance().getMemoryController().setIsSubscriber(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(getString(R.string.info));
        builder.setMessage(getString(R.string.payment_success));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> sendLoginParams());

        AlertDialog dialog = builder.create();
        dialog.show();

        Button btN = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btN.setAllCaps(false);
        Button btP = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btP.setAllCaps(false);
        Button btNu = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        btNu.setAllCaps(false);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // When the screen stops, the application controller is asked to cancel pending requests
        // registered under this tag.
        ApplicationController.getInstance().cancelPendingRequests("https://login.parental.example/prod/login");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A progress dialog still showing is cancelled so that it does not outlive the activity's
        // window.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
    }
}
