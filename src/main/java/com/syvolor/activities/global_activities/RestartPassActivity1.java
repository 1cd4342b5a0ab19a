/*
 * Sends a password-reset request for an email address and, when the server's reply carries no
 * error message, opens RestartPassActivity2 with that address. A click on the send card runs
 * validateData, which stores the typed text in mail, and only then restParams, which shows a
 * progress dialog and posts the address through RestNetworkDAO. Both network callbacks close the
 * dialog before they show a message or move on. onStop cancels the request still pending under the
 * endpoint URL and closes the dialog, since no callback will arrive for it.
 */
package com.syvolor.activities.global_activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.Utility;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestartPassActivity1 extends BaseActivity implements View.OnClickListener {


    CardView sendMail;
    EditText mailRequest;
    /**
     * validateData sets this, and restParams and the success callback read it later, so it must
     * hold the checked address before a request is sent.
     */
    String mail;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();

        setContentView(R.layout.activity_reset_pass_i);
        mailRequest = findViewById(R.id.token);
        sendMail = findViewById(R.id.card_send_mail);
        sendMail.setOnClickListener(this);



    }


    public void restParams() {

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(
                new RestNetworkDaoObjectListener() {
                    @Override
                    public void onNetworkDAOSuccess(JSONObject response) {
                        hideProgressDialog();
                        String messageBe = "";
                        try {

                            // A reply without an errors array throws here and leaves messageBe
                            // empty, so the flow moves on to the next step. A reply whose first
                            // error message is empty is treated the same way.
                            JSONArray errors = response.getJSONArray("errors");
                            messageBe = errors.getJSONObject(0).getString("message");
                            messageBe = removeFirstAndLAstQuotes(messageBe);
                            showAlertDialogMessage(messageBe);

                        } catch (JSONException ex) {
                            getLogger().withCause(ex);
                        }

                        // No error message in the response means the mail was accepted
                        if (messageBe.equals("")) {
                            try {

                                Intent intent = new Intent(RestartPassActivity1.this, RestartPassActivity2.class);
                                intent.putExtra("mail", mail);
                                startActivity(intent);
                                finish();

                            } catch (Exception ex) {
                                getLogger().withCause(ex);
                            }
                        }

                    }

                    @Override
                    public void onNetworkDAOError(VolleyError error) {

                        hideProgressDialog();
                        String message = "";

                        try {

                            // When networkResponse is null, as with a timeout or no connection,
                            // this line throws and the outer catch shows the generic server error.
                            // When data is null, no dialog is shown.
                            if (error.networkResponse.data != null) {
                                String errorString = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                                // The body goes through removeFirstAndLAstQuotes before parsing.
                                // If the result is not a JSON object with a message key, the
                                // generic server error is shown instead.
                                String result = removeFirstAndLAstQuotes(errorString);
                                try {
                                    JSONObject jObject = new JSONObject(result);
                                    message = jObject.getString("message");
                                    showAlertDialogMessage(message);

                                } catch (JSONException e) {
                                    getLogger().log("when JSONException occurred show message: " + getString(R.string.error_on_server)).withCause(e);
                                    showAlertDialogMessage(getString(R.string.error_on_server));
                                }
                            }
                        } catch (Exception e) {
                            getLogger().log("when Exception occurred show message: " + getString(R.string.error_on_server)).withCause(e);
                            showAlertDialogMessage(getString(R.string.error_on_server));
                        }

                    }
                });

        HashMap<String, String> params = new HashMap<>();
        params.put("email", mail);

        // The dialog is shown before sending so that the callbacks, which close it, have a dialog
        // to close.
        showProgressDialog();
        // onStop passes this same URL to cancelPendingRequests, so the two strings must stay
        // identical.
        restNetworkDAO.getJsonObjectNA("https://api.example:8030/api/password/email", params);
    }

    public boolean validateData() {

        mail = mailRequest.getText().toString();

        // An address that fails Utility.isValidEmail stops the flow before any request is sent,
        // although mail still keeps the rejected text.
        if (!Utility.isValidEmail(mail)) {

            showAlertDialogMessage(getString(R.string.enter_valid_email));
            return false;
        }

        return true;
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.card_send_mail) {
            if (validateData()) {
                restParams();
            }
        }
    }

    public void hideProgressDialog() {
        // progressDialog stays null until the first request, and onStop calls this even when
        // nothing was sent.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    public void showProgressDialog() {
        // Each request gets a new dialog that replaces the field, so only the latest one can be
        // reached for closing.
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so only the network callbacks or onStop close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationController.getInstance().cancelPendingRequests("https://api.example:8030/api/password/email");
        // The cancelled request calls back no more, so its progress dialog is closed here.
        hideProgressDialog();
    }


}
