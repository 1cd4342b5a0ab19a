/*
 * Lets the user type a code sent by SMS to the phone number passed in the launching Intent, submit
 * it, or ask for a new one. Each request method builds a RestNetworkDAO with an anonymous
 * listener, shows a blocking progress dialog, and then sends a parameter map; the listener hides
 * that dialog and shows the server's text. A successful submit stores the number in the memory
 * controller, and its OK button opens RegistrationActivity and finishes this task's activities. On
 * a submit, a 400 shows the server body, and a 405 can offer a payment dialog whose Yes button
 * repeats the request. The shared fields number and otpCode feed every request, and otpCode is
 * only set by isOTPCodeValid, so a submit has to follow a successful validation.
 */
package com.syvolor.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.AnimationHelper;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectAltListener;
import com.syvolor.utils.ExtensionsKt;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOTPCodeActivity extends BaseActivity implements View.OnClickListener {

    CardView confirmButton;
    PinEntryEditText otpCodeEdit;
    TextView otpInfoMessage;
    /**
     * Set only by isOTPCodeValid; both send methods put it into the map as "code", so it holds the
     * last entry that passed the length check.
     */
    String otpCode;
    CardView resendOTPButton;
    /**
     * Replaced in onCreate by the "NUMBER" extra; Bundle.getString gives null if that key is
     * absent, so the empty default does not survive creation.
     */
    String number = "";
    /**
     * Each showProgressDialog call replaces this reference, so hideProgressDialog and onDestroy
     * act only on the most recently created dialog.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so any resource change it makes is already in place when the
        // layout is inflated.
        ExtensionsKt.updateResources();

        setContentView(R.layout.activity_send_otp_code);

        confirmButton = findViewById(R.id.confirm_otp_send_button);
        resendOTPButton = findViewById(R.id.resend_otp_button);
        otpCodeEdit = findViewById(R.id.edit_otp);
        otpInfoMessage = findViewById(R.id.otp_send_info_message);

        // With no extras at all, this throws NullPointerException during creation instead of
        // failing later at the getString call.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        number = bundle.getString("NUMBER");

        confirmButton.setOnClickListener(this);
        resendOTPButton.setOnClickListener(this);
        // The pin field also routes clicks here, but onClick has no case for its id, so tapping it
        // only plays the animation.
        otpCodeEdit.setOnClickListener(this);

        // Number placed between two string resources; with number "5551234" the text is prefix, a
        // space, the number, then the suffix with no space before it.
        otpInfoMessage.setText(getString(R.string.sms_info_prefix) + " " + number + getString(R.string.sms_info_sufix));
    }

    /**
     * Both submit error handlers call this so that a rejected code has to be typed again; the
     * resend path leaves the field as it is.
     */
    public void resetNumbers() {
        otpCodeEdit.setText("");
    }

    /**
     * The check is on length only: "123" shows the enter_valid_otp alert and returns false, while
     * "1234" or anything longer is copied into otpCode and returns true.
     */
    public boolean isOTPCodeValid() {
        if (otpCodeEdit.getText() == null || otpCodeEdit.getText().toString().length() < 4) {
            showAlertDialogMessage(getString(R.string.enter_valid_otp));
            return false;
        }

        otpCode = otpCodeEdit.getText().toString();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is animated before the id is checked, so the animation plays for every
        // registered view.
        AnimationHelper.startAnimation(v);
        switch (v.getId()) {
            case R.id.confirm_otp_send_button:
                if (isOTPCodeValid())
                    sendOTPCodeRequest();
                break;
            case R.id.resend_otp_button:
                resendOTPCodeRequest();
                break;
        }
    }

    /**
     * Submits number and otpCode; the success dialog leads to RegistrationActivity, and a 405
     * response can chain into sendOTPCodeRequestAccepted through the payment dialog.
     */
    public void sendOTPCodeRequest() {
        RestNetworkDAO rest = new RestNetworkDAO(new RestNetworkDaoObjectAltListener() {
            @Override
            public void onNetworkDAOSuccess(String success) {
                hideProgressDialog();
                try {
                    // The number is saved before the dialog is built, so it stays stored even if
                    // building the dialog later throws.
                    ApplicationController.getInstance().getMemoryController().setPhoneNumber(number);

                    // String.getBytes uses the platform default charset, which on Android is
                    // UTF-8, so decoding as UTF-8 gives back the same text.
                    String successTxt = new String(success.getBytes(), StandardCharsets.UTF_8);
                    String decodedString = removeFirstAndLAstQuotes(successTxt);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SendOTPCodeActivity.this);

                    builder.setTitle(getString(R.string.info));
                    builder.setMessage(decodedString);
                    // Not cancellable, so the OK button is the only way out and leaving always
                    // passes through the navigation below.
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            getString(R.string.ok),
                            (dialog, which) -> {
                                Intent intent = new Intent(SendOTPCodeActivity.this, RegistrationActivity.class);
                                startActivity(intent);
                                // Finishes this activity and the ones below it in the same task
                                // affinity, so Back from RegistrationActivity does not return to
                                // the code screen.
                                finishAffinity();
                            });

                    AlertDialog alert11 = builder.create();

                    alert11.show();
                    // Button views exist only after show(), which is why all-caps is switched off
                    // after the dialog appears.
                    alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                    alert11.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                    alert11.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    showAlertDialogMessage(getString(R.string.error_login));
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                // The digits are cleared before the status code is checked, so every failed submit
                // empties the field.
                resetNumbers();
                // Stays false when there is no networkResponse (for example, no connection), for
                // any status other than 400 or 405, or for a 400 with no body; in those cases only
                // error_login is shown at the end.
                boolean handled = false;
                error.printStackTrace();
                hideProgressDialog();

                try {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                        if (error.networkResponse.data != null) {
                            String error_massage = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            String message = removeFirstAndLAstQuotes(error_massage);
                            handled = true;
                                showAlertDialogMessage(message);
                        }
                    } else if (error.networkResponse != null && error.networkResponse.statusCode == 405) {
                        // 405 carries a payment offer in its "message" field
                        if (error.networkResponse.data == null) {
                            // handled is not set on this path, so a 405 without a body shows
                            // trial_version_exceded and then error_login as well.
                            showAlertDialogMessage(getString(R.string.trial_version_exceded));
                        } else {
                            String error_massage = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            String message = removeFirstAndLAstQuotes(error_massage);
                            handled = true;
                            try {
                                // A body such as {"message":"Pay to continue?"} puts "Pay to
                                // continue?" in the payment dialog. Invalid JSON or a missing
                                // "message" key throws JSONException, which leads to the trial
                                // alert instead; handled is already true, so no second alert
                                // follows.
                                JSONObject obj = new JSONObject(message);
                                String finalMessage = obj.getString("message");
                                showPaymentDialog(finalMessage);
                            } catch (JSONException e) {
                                showAlertDialogMessage(getString(R.string.trial_version_exceded));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!handled) {
                    showAlertDialogMessage(getString(R.string.error_login));
                }
            }

            // Yes calls sendOTPCodeRequestAccepted, which sends the same number and code with
            // is_accepted set. No only dismisses the dialog. The dialog keeps the default
            // cancellable behaviour.
            private void showPaymentDialog(String message) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SendOTPCodeActivity.this);

                builder.setTitle(getString(R.string.payment_title));
                builder.setMessage(message);

                builder.setPositiveButton(
                        getString(R.string.yes),
                        (dialog, which) -> sendOTPCodeRequestAccepted());

                builder.setNegativeButton(
                        getString(R.string.no),
                        (dialog, which) -> dialog.dismiss());

                AlertDialog alert11 = builder.create();
                alert11.show();
                alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                alert11.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                alert11.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
            }

        });

        // otpCode is whatever isOTPCodeValid last stored; onClick only reaches this method after
        // that check returns true.
        HashMap<String, String> params = new HashMap<>();
        params.put("number", number);
        params.put("code", otpCode);

        // Shown before the request is sent; each listener callback hides it, whether the request
        // succeeds or fails.
        showProgressDialog();

        rest.getJsonString("https://otp-api.example:8030/api/send_otp", params);
    }

    /**
     * The same submit as sendOTPCodeRequest with is_accepted set to "1"; the success and error
     * handling match that method step for step.
     */
    public void sendOTPCodeRequestAccepted() {
        RestNetworkDAO rest = new RestNetworkDAO(new RestNetworkDaoObjectAltListener() {
            @Override
            public void onNetworkDAOSuccess(String success) {
                hideProgressDialog();
                try {
                    ApplicationController.getInstance().getMemoryController().setPhoneNumber(number);

                    String successTxt = new String(success.getBytes(), StandardCharsets.UTF_8);
                    String decodedString = removeFirstAndLAstQuotes(successTxt);

                    AlertDialog.Builder builder = new AlertDialog.Builder(SendOTPCodeActivity.this);

                    builder.setTitle(getString(R.string.info));
                    builder.setMessage(decodedString);
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            getString(R.string.ok),
                            (dialog, which) -> {
                                Intent intent = new Intent(SendOTPCodeActivity.this, RegistrationActivity.class);
                                startActivity(intent);
                                finishAffinity();
                            });

                    AlertDialog alert11 = builder.create();

                    alert11.show();
                    alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                    alert11.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                    alert11.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    showAlertDialogMessage(getString(R.string.error_login));
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                resetNumbers();
                boolean handled = false;
                error.printStackTrace();
                hideProgressDialog();

                try {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                        if (error.networkResponse.data != null) {
                            String error_massage = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            String message = removeFirstAndLAstQuotes(error_massage);
                            handled = true;
                                showAlertDialogMessage(message);
                        }
                    } else if (error.networkResponse != null && error.networkResponse.statusCode == 405) {
                        // 405 carries a payment offer in its "message" field
                        if (error.networkResponse.data == null) {
                            showAlertDialogMessage(getString(R.string.trial_version_exceded));
                        } else {
                            String error_massage = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            String message = removeFirstAndLAstQuotes(error_massage);
                            handled = true;
                            try {
                                JSONObject obj = new JSONObject(message);
                                String finalMessage = obj.getString("message");
                                showPaymentDialog(finalMessage);
                            } catch (JSONException e) {
                                showAlertDialogMessage(getString(R.string.trial_version_exceded));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!handled) {
                    showAlertDialogMessage(getString(R.string.error_login));
                }
            }

            private void showPaymentDialog(String message) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SendOTPCodeActivity.this);

                builder.setTitle(getString(R.string.payment_title));
                builder.setMessage(message);

                // In this listener, Yes calls sendOTPCodeRequest, which sends number and code
                // without the is_accepted entry.
                builder.setPositiveButton(
                        getString(R.string.yes),
                        (dialog, which) -> sendOTPCodeRequest());

                builder.setNegativeButton(
                        getString(R.string.no),
                        (dialog, which) -> dialog.dismiss());

                AlertDialog alert11 = builder.create();
                alert11.show();
                alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                alert11.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                alert11.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
            }

        });

        HashMap<String, String> params = new HashMap<>();
        params.put("number", number);
        params.put("code", otpCode);
        // The only parameter that sets this request apart from sendOTPCodeRequest.
        params.put("is_accepted", "1");

        showProgressDialog();

        rest.getJsonString("https://otp-api.example:8030/api/send_otp", params);
    }

    /**
     * Asks for a new code using only the number. On success the server text appears in a plain
     * alert, with no navigation and no change to the pin field.
     */
    public void resendOTPCodeRequest() {
        RestNetworkDAO rest = new RestNetworkDAO(new RestNetworkDaoObjectAltListener() {
            @Override
            public void onNetworkDAOSuccess(String success) {
                hideProgressDialog();

                try {
                    String successTxt = new String(success.getBytes(), StandardCharsets.UTF_8);
                    String decodedString = removeFirstAndLAstQuotes(successTxt);

                    showAlertDialogMessage(decodedString);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    showAlertDialogMessage(getString(R.string.error_login));
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                // Only a 400 response with a body is shown as the server text; every other
                // failure, including 405, ends in error_login.
                boolean handled = false;
                error.printStackTrace();
                hideProgressDialog();
                try {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                        if (error.networkResponse.data != null) {
                            String error_massage = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            String message = removeFirstAndLAstQuotes(error_massage);
                            handled = true;
                            // An exception while showing the alert is logged here, and handled
                            // stays true, so the generic alert is not added.
                            try {
                                showAlertDialogMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!handled) {
                    showAlertDialogMessage(getString(R.string.error_login));
                }
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("number", number);

        showProgressDialog();

        rest.getJsonString("https://otp-api.example:8030/api/resend_otp", params);
    }

    /**
     * The null check covers a call made before any request has created a dialog; dismiss and then
     * cancel are both called on the same instance.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    public void showProgressDialog() {
        // A new dialog is created on every call and cannot be cancelled, so the screen stays
        // blocked until a listener callback hides it.
        progressDialog = new ProgressDialog(SendOTPCodeActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.show();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Asks ApplicationController to cancel pending requests queued under this tag whenever the
        // activity stops.
        ApplicationController.getInstance().cancelPendingRequests("https://login-api.example/prod/login");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a progress dialog that is still showing, so its window is not left attached to
        // the destroyed activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }


}
