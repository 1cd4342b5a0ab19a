/*
 * Collects an email and a password entered twice, validates them, asks the user to confirm in a
 * popup, and then sends a registration request. That request also carries a phone number read from
 * the application's memory controller. Typing in the password field drives a strength meter that
 * enables the next button only at the top level. The next button runs isUserDataValid, which
 * copies the form into fields that sendRegisterParams later reads. A successful reply leads, after
 * OK, to the login screen and closes this one; any error shows one generic message.
 */
package com.syvolor.registration;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.global_activities.LoginActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.Utility;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.syvolor.utils.PasswordStrength;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registered as a TextWatcher on the password field only, so the callbacks below react only to
 * password edits.
 */
public class RegistrationActivity extends BaseActivity implements TextWatcher {
    
    //Views
    EditText nameEditText;
    EditText surnameEditText;
    EditText emailEditText;
    EditText passwordEditText;
    EditText repeatPasswordEditText;
    CardView nextButton;
    TextView text_loginCard;
    TextView password_tutorial;
    
    /**
     * Different variables needed for registration
     */
    String name;
    /**
     * Name and surname are filled by isUserDataValid but are not among the request parameters.
     */
    String surname;
    String email;
    /**
     * These values change only when isUserDataValid runs; sendRegisterParams reads them as they
     * were at the last validation.
     */
    String password;
    String repeatPassword;
    
    
    //Progress dialogs
    ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_registration_parent);
        
        nameEditText = findViewById(R.id.name_edit_text);
        surnameEditText = findViewById(R.id.surname_edit_text);
        emailEditText = findViewById(R.id.email_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        repeatPasswordEditText = findViewById(R.id.repeat_password_edit_text);
        nextButton = findViewById(R.id.card_register_next);
        text_loginCard = findViewById(R.id.text_loginCard);
        password_tutorial = findViewById(R.id.password_tutorial);
        // Until the first password edit, updatePasswordStrengthView has not run, so the meter and
        // the next button keep their layout state.
        passwordEditText.addTextChangedListener(this);
        
        // The confirmation popup appears only after validation passes; the request itself is sent
        // from the popup's confirm card.
        nextButton.setOnClickListener(v -> {
            if (isUserDataValid()) {
                //Ask the user to confirm the entered data
               popUpDialogChecking();
            }
        });
    }
    
    /**
     * Builds a dialog from two inflated layouts, a custom header and a summary view, with its own
     * cancel and confirm cards instead of builder buttons.
     */
    public void popUpDialogChecking() {
        final AlertDialog dialog = new AlertDialog.Builder(RegistrationActivity.this).create();
        
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.custom_dialog_popup_header, null);
        TextView title_textView = view.findViewById(R.id.dialog_title);
        title_textView.setText(getString(R.string.check_for_your_inputs));
        
        View popup_view = inflater.inflate(R.layout.activity_registration_verify_popup, null);
        final TextView popUpName = popup_view.findViewById(R.id.popUpName);
        final TextView popUpSurname = popup_view.findViewById(R.id.popUpSurname);
        final TextView popUpNameText = popup_view.findViewById(R.id.popUpNameText);
        final TextView popUpSurnameText = popup_view.findViewById(R.id.popUpSurnameText);
        final TextView popUpEmail = popup_view.findViewById(R.id.popUpEmail);
        final CardView buttonCancel = popup_view.findViewById(R.id.popUpBack);
        final CardView buttonConfirm = popup_view.findViewById(R.id.popUpConfirm);
        final TextView popUpCountry = popup_view.findViewById(R.id.popUpCountry);
        final TextView popUpCountryText = popup_view.findViewById(R.id.popUpCountryText);

            // The country, name and surname rows are hidden, so only the email is visible; the
            // name and surname texts are still filled below.
            popUpCountry.setVisibility(View.GONE);
            popUpCountryText.setVisibility(View.GONE);
            popUpName.setVisibility(View.GONE);
            popUpSurname.setVisibility(View.GONE);
            popUpNameText.setVisibility(View.GONE);
            popUpSurnameText.setVisibility(View.GONE);

            popUpName.setText(nameEditText.getText().toString());
            popUpSurname.setText(surnameEditText.getText().toString());
            popUpEmail.setText(emailEditText.getText().toString());
        
        dialog.setCustomTitle(view);
        dialog.setView(popup_view);
        
        buttonCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        
        // The request starts before the popup is dismissed, and the progress dialog then covers
        // the screen.
        buttonConfirm.setOnClickListener(v -> {
            //Send network request
            sendRegisterParams();
            dialog.dismiss();
        });
        
        dialog.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button buttonNeutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        buttonNeutral.setAllCaps(false);
        buttonPositive.setAllCaps(false);
        buttonNegative.setAllCaps(false);
    }
    
    /**
     * Must follow a successful isUserDataValid, because the parameters come from the fields it
     * fills.
     */
    public void sendRegisterParams() {
        
        //Create the registration request
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                hideProgressDialog();
                
                //success
                try {
                    //Show success message
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
                    builder.setTitle(RegistrationActivity.this.getString(R.string.info));
                    builder.setMessage(RegistrationActivity.this.getString(R.string.parent_register_successfully));
                    // Not cancelable: OK is the only exit; it opens LoginActivity and finishes
                    // this screen so back does not return to the form.
                    builder.setCancelable(false);
                    builder.setPositiveButton(RegistrationActivity.this.getString(R.string.ok), (dialog, which) -> {
                        startActivity(new Intent(RegistrationActivity.this, LoginActivity.class));
                        finish();
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                    Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button buttonNeutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
                    buttonNeutral.setAllCaps(false);
                    buttonPositive.setAllCaps(false);
                    buttonNegative.setAllCaps(false);

                } catch (Exception e) {
                    hideProgressDialog();
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.error_registration));
                }
            }
            
            @Override
            public void onNetworkDAOError(VolleyError error) {
                //error
                hideProgressDialog();
                // Every error, whatever its status or body, maps to the same message.
                showAlertDialogMessage(getString(R.string.error_registration_2));
            }
        });
        
        //Create the params needed to send
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("password_confirmation", repeatPassword);
        // The phone is not taken from this form; it is whatever value the memory controller holds
        // when the request is sent.
        params.put("phone", ApplicationController.getInstance().getMemoryController().getPhoneNumber());
        
        //Show the progress dialog
        showProgressDialog();
        
        // The progress dialog is shown first so it covers the request; both listener callbacks
        // hide it.
        restNetworkDAO.getJsonObjectNA("https://api.operator.example:8030/api/register", params);
    }
    
    /**
     * Checks if the user entered data for registration is valid
     *
     * @return true if the email, password and repeated password are valid
     */
    public boolean isUserDataValid() {
        // Every call reads all five inputs into the fields again, even when validation then fails.
        name = nameEditText.getText().toString();
        surname = surnameEditText.getText().toString();
        email = emailEditText.getText().toString();
        password = passwordEditText.getText().toString();
        repeatPassword = repeatPasswordEditText.getText().toString();
        
        //Validation
            if (!Utility.isValidEmail(email)) {
                emailEditText.requestFocus();
                showAlertDialogMessage(getString(R.string.enter_valid_email));
                return false;
            } else if (!Utility.checkPassword(password)) {
                passwordEditText.requestFocus();
                showAlertDialogMessage(getString(R.string.enter_valid_complex_password));
                return false;
            } else if (!password.equals(repeatPassword)) {
                // A mismatch focuses the first password field, not the repeat field.
                passwordEditText.requestFocus();
                showAlertDialogMessage(getString(R.string.enter_valid_password_repeat));
                return false;
            } else {
                return true;
            }
    }
    
    public void hideProgressDialog() {
        // The null check covers a call made before any request was sent.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }
    
    public void showProgressDialog() {
        // Each request gets a new dialog; it is not cancelable, so the user cannot dismiss it
        // while the request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.show();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Asks the application controller to cancel pending requests filed under this tag each
        // time the screen stops.
        ApplicationController.getInstance().cancelPendingRequests("https://register-gateway.example/prod/register");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputes the meter on every change, using the full current password text.
        updatePasswordStrengthView(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updatePasswordStrengthView(String password) {
        // Both views are looked up again on every call rather than kept in fields.
        ProgressBar mProgressBar = findViewById(R.id.progressBar);
        TextView mStrengthView = findViewById(R.id.password_strength);
        mStrengthView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        if (mStrengthView.getVisibility() != View.VISIBLE)
            return;

        // Empty text clears the label and the bar and returns before the button logic, so
        // nextButton keeps whatever enabled state it had.
        if (password.isEmpty()) {
            mStrengthView.setText("");
            mProgressBar.setProgress(0);
            return;
        }
        PasswordStrength str = PasswordStrength.calculateStrength(password);
        mStrengthView.setText(str.getText(this));
        mStrengthView.setTextColor(str.getColor());

        // SRC_IN tints the bar's drawable with the strength color while keeping its shape.
        mProgressBar.getProgressDrawable().setColorFilter(str.getColor(), PorterDuff.Mode.SRC_IN);

        // The level is found by comparing the localized label with the three string resources; any
        // label other than weak, medium or strong maps to 100. Example: a medium result sets the
        // bar to 50.
        if (str.getText(this).equals(getString(R.string.password_strength_weak))) {
            mProgressBar.setProgress(25);
        } else if (str.getText(this).equals(getString(R.string.password_strength_medium))) {
            mProgressBar.setProgress(50);
        } else if (str.getText(this).equals(getString(R.string.password_strength_strong))) {
            mProgressBar.setProgress(75);
        } else {
            mProgressBar.setProgress(100);
        }

        // Only the 100 level enables the next button and hides the tutorial. At 25, 50 or 75 the
        // button is disabled and the hint is shown, and a disabled view does not pass taps to its
        // click listener.
        if (mProgressBar.getProgress() == 100) {
            nextButton.setEnabled(true);
            password_tutorial.setVisibility(View.GONE);
        } else {
            nextButton.setEnabled(false);
            password_tutorial.setVisibility(View.VISIBLE);
        }
    }
}
