/*
 * Completes the password reset: it takes the address passed in the mail extra, checks a new
 * password typed twice, and posts email, password and the token field's text to the reset
 * endpoint. A click on the send card runs validateData, which fills pass, pass_rep and str_code,
 * and only then restNetWork, which shows a progress dialog and sends the request. Success shows a
 * non-cancelable dialog whose OK opens LoginActivity, and any error shows one whose OK opens
 * WelcomeActivity. As the password field's TextWatcher, the activity also redraws a strength bar
 * and hint text on each edit, and onStop cancels the pending request and closes the dialog.
 */
package com.syvolor.activities.global_activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.syvolor.controllers.ApplicationController;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.syvolor.utils.PasswordStrength;

import java.util.HashMap;

import org.json.JSONObject;

public class RestartPassActivity2 extends BaseActivity implements View.OnClickListener, TextWatcher {
    EditText password, repeat_password, code;
    /**
     * mail comes from the launching intent. The other three are filled by validateData and sent by
     * restNetWork.
     */
    String mail, pass, pass_rep, str_code;

    TextView password_tutorial;

    CardView step2;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();

        setContentView(R.layout.activity_reset_pass_ii);

        // Without a mail extra the request cannot name the account, so the user is sent away
        // through showErrAndBackToLogin.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("mail")) {

                mail = getIntent().getExtras().getString("mail");

            } else
                showErrAndBackToLogin();
        } else
            showErrAndBackToLogin();


        password = findViewById(R.id.edit_new_password);
        repeat_password = findViewById(R.id.edit_repeat_new_password);
        code = findViewById(R.id.token);

        step2 = findViewById(R.id.card_send_mail);
        step2.setOnClickListener(this);
        password.addTextChangedListener(this);
        password_tutorial = findViewById(R.id.password_tutorial);


    }

    /**
     * Shows the reset error, clears this task's activities with finishAffinity and starts
     * WelcomeActivity.
     */
    public void showErrAndBackToLogin() {

        showAlertDialogMessage(getString(R.string.password_error_restart));

        finishAffinity();
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }

    public void restNetWork() {

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(
                new RestNetworkDaoObjectListener() {
                    @Override
                    public void onNetworkDAOSuccess(JSONObject response) {
                        hideProgressDialog();

                        // The dialog is not cancelable, so the OK button is the only way out and
                        // always leads to LoginActivity.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestartPassActivity2.this);
                        alertDialog.setTitle(getString(R.string.info));
                        alertDialog.setMessage(getString(R.string.password_successfully_changed));
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            Intent intent = new Intent(RestartPassActivity2.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        });
                        final AlertDialog dialog = alertDialog.create();
                        dialog.show();
                        // The buttons are fetched after show(), because the dialog creates them
                        // then. setAllCaps(false) keeps their labels in the case used by the
                        // string resources.
                        Button b1 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        b1.setAllCaps(false);
                        Button b2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        b2.setAllCaps(false);
                        Button b3 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        b3.setAllCaps(false);
                    }

                    @Override
                    public void onNetworkDAOError(VolleyError error) {
                        hideProgressDialog();
                        // Every failure, whatever its status or body, gets the same message and
                        // leads to WelcomeActivity.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RestartPassActivity2.this);
                        alertDialog.setTitle(getString(R.string.info));
                        alertDialog.setMessage(getString(R.string.password_error_restart));
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            Intent intent = new Intent(RestartPassActivity2.this, WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                        });
                        final AlertDialog dialog = alertDialog.create();
                        dialog.show();
                        Button b1 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        b1.setAllCaps(false);
                        Button b2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        b2.setAllCaps(false);
                        Button b3 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                        b3.setAllCaps(false);

                    }
                });

        // The token text is sent exactly as typed; only the two password fields are checked
        // beforehand.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", mail);
        params.put("password", pass);
        params.put("token", str_code);

        showProgressDialog();
        restNetworkDAO.getJsonObjectNA("https://api.example:8030/api/password/reset", params);
    }

    public boolean validateData() {

        pass = password.getText().toString();
        pass_rep = repeat_password.getText().toString();
        str_code = code.getText().toString();

        // The checks run in order and stop at the first failure: the length of the first field,
        // then the length of the repeat, then equality. For example, abcd1234 and abcd1235 both
        // pass the 8-character rule but fail the match, which focuses the repeat field.
        if (pass.length() < 8) {

            showAlertDialogMessage(getString(R.string.enter_valid_password_length));

            password.requestFocus();
            return false;
        }
        else

            if (pass_rep.length() < 8) {

                repeat_password.requestFocus();

                showAlertDialogMessage(getString(R.string.enter_valid_password_length));

                return false;

            }

            else

                if (!pass.equals(pass_rep)) {

                    repeat_password.requestFocus();

                    showAlertDialogMessage(getString(R.string.enter_valid_password_repeat));

                    return false;
                }

        
        return true;
    }


    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.card_send_mail) {

            if (validateData()) {

                restNetWork();
            }

        }
    }

    /**
     * progressDialog stays null until the first request, and onStop calls this even when nothing
     * was sent.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    public void showProgressDialog() {
        // Not cancelable, so only the network callbacks or onStop close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This is the same URL string that restNetWork sends to, so the pending reset request is
        // the one cancelled.
        ApplicationController.getInstance().cancelPendingRequests("https://api.example:8030/api/password/reset");
        // The cancelled request calls back no more, so its progress dialog is closed here.
        hideProgressDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on each edit of the password field, with the field's full new text.
        updatePasswordStrengthView(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Maps the strength label to a bar level: weak is 25, medium 50, strong 75, and any other
     * label 100. The label is matched by comparing the localized text from str.getText with the
     * string resources, so the two must stay in step.
     */
    private void updatePasswordStrengthView(String password) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView strengthView = findViewById(R.id.password_strength);
        strengthView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (strengthView.getVisibility() == View.VISIBLE) {
            // An empty field clears the label and the bar, then returns before the hint visibility
            // is touched.
            if (password.isEmpty()) {
                strengthView.setText("");
                progressBar.setProgress(0);
                return;
            }

            PasswordStrength str = PasswordStrength.calculateStrength(password);
            strengthView.setText(str.getText(this));
            strengthView.setTextColor(str.getColor());

            // SRC_IN tints the bar's drawable with the strength colour while keeping its shape.
            progressBar.getProgressDrawable().setColorFilter(str.getColor(), PorterDuff.Mode.SRC_IN);
            if (str.getText(this).equals(getString(R.string.password_strength_weak))) {
                progressBar.setProgress(25);
            } else if (str.getText(this).equals(getString(R.string.password_strength_medium))) {
                progressBar.setProgress(50);
            } else if (str.getText(this).equals(getString(R.string.password_strength_strong))) {
                progressBar.setProgress(75);
            } else {
                progressBar.setProgress(100);
            }

            // Password hints are hidden only for the strongest password
            if (progressBar.getProgress() == 100) {
                password_tutorial.setVisibility(View.GONE);
            }else{
                password_tutorial.setVisibility(View.VISIBLE);
            }

        }
    }

}
