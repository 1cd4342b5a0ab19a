/*
 * Collects a phone number and consent to the terms, turns the number into international form, and
 * asks the server about a profile for it while a blocking progress dialog is shown. A click on the
 * code button runs isFormValid, which stores the converted number in the number field.
 * sendCheckUserProfileRequest then sends that field and shows the server's reply. Confirming a
 * success reply opens SendOTPCodeActivity with the same number. Two text labels open the terms and
 * agreement screens, and onStop and onDestroy deal with pending requests and the progress dialog.
 */
package com.syvolor.registration;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.global_activities.AgreementsActivity;
import com.syvolor.activities.global_activities.TermsOfUseActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.AnimationHelper;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectAltListener;
import com.syvolor.utils.ExtensionsKt;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ReceiveOTPCodeActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Tapping this card is the only path that validates the form and sends the request; the two
     * text views below only open document screens.
     */
    CardView receiveCodeButton;
    TextView termsOfUseButton;
    TextView aggreementButton;
    TextView activityReceiveOtpFreeTrailText;
    
    EditText numberEdit;
    AppCompatCheckBox checkBoxTermsOfUse;
    
    //String
    String number;
    
    //ProgressDialog
    ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any resource change made by ExtensionsKt.updateResources
        // applies to the layout inflated next.
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_receive_otp_code);
        
        //View init
        receiveCodeButton = findViewById(R.id.receive_code_button);
        termsOfUseButton = findViewById(R.id.terms_of_use_button);
        // The agreement label has the id terms_of_use_button1, and that id is what onClick matches
        // to open AgreementsActivity.
        aggreementButton = findViewById(R.id.terms_of_use_button1);
        numberEdit = findViewById(R.id.edit_number);
        checkBoxTermsOfUse = findViewById(R.id.checkbox_confirm_terms);
        activityReceiveOtpFreeTrailText = findViewById(R.id.activityReceiveOtpFreeTrailText);
        
        //Click listeners
        receiveCodeButton.setOnClickListener(this);
        termsOfUseButton.setOnClickListener(this);
        aggreementButton.setOnClickListener(this);
        
        // Underlines each occurrence of the agreement string inside the label's current text; if
        // the label text does not contain it, nothing is underlined.
        setUnderLineText(aggreementButton, getString(R.string.izjava_o_pristanku_na_obradu_podataka_o_li_nosti));
        // Html.fromHtml turns the appended anchor into a link span; without the LinkMovementMethod
        // set next, the link would show but not respond to taps.
        activityReceiveOtpFreeTrailText.setText(Html.fromHtml(getString(R.string.trial_text) + " <a href=\"https://operator.example/apps/family-app\"><strong>Family App</strong></a>"));
        activityReceiveOtpFreeTrailText.setMovementMethod(LinkMovementMethod.getInstance());
        activityReceiveOtpFreeTrailText.setLinkTextColor(ContextCompat.getColor(this, R.color.accent));
    }
    
    /**
     * Builds the SpannableString from getText() rather than the plain string, so spans already on
     * the text are kept and the new UnderlineSpans are added beside them.
     */
    public void setUnderLineText(TextView textView, String stringToUnderline) {
        String s = textView.getText().toString();
        
        int startIndex = s.indexOf(stringToUnderline, 0);
        SpannableString spannableString = new SpannableString(textView.getText());
        
        int lastUnderlineStartIndex = 0;
        // The loop bound only caps the passes at the text length; the real exit is the -1 check.
        // Example: underlining "ab" in "abab" finds 0, then 2, then -1, giving two spans.
        for (int i = 0; i < s.length(); i++) {
            startIndex = s.indexOf(stringToUnderline, lastUnderlineStartIndex);
            
            if (startIndex == -1) {
                break;
            }
            
            // A span marks one range only, so each occurrence gets its own.
            spannableString.setSpan(new UnderlineSpan(), startIndex, startIndex + stringToUnderline.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Setting the text again after each span makes the view show it; if no occurrence is
            // found, the view's text is never replaced.
            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
            
            // Searching again from one past the match start, not its end, lets overlapping
            // occurrences match: "aa" in "aaa" is underlined at 0 and at 1.
            lastUnderlineStartIndex = startIndex + 1;
        }
    }
    
    /**
     * Checks consent before the number, so a missing tick is reported even when the number is also
     * bad; the number field is overwritten only when both checks pass.
     */
    public boolean isFormValid() {
        
        if (!checkBoxTermsOfUse.isChecked()) {
            showAlertDialogMessage(getString(R.string.accept_terms_of_use));
            return false;
        }
        
        // Accepts any text of at least five characters that begins with 06; the remaining
        // characters are not checked.
        if ((numberEdit.getText() == null || numberEdit.getText().length() < 5 || !numberEdit.getText().toString().startsWith("06"))) {
            numberEdit.requestFocus();
            showAlertDialogMessage(getString(R.string.number_is_not_valid));
            return false;
        }
        else {
            // Converts the local form to an international one by dropping the first 0 and
            // prefixing 381: 0641234567 becomes 641234567, then 381641234567. The startsWith check
            // above guarantees that the removed zero is the first character.
            number = numberEdit.getText().toString();
            number = number.replaceFirst("0","");
            number = "381" + number;
        }
        
        return true;
    }
    
    @Override
    public void onClick(View v) {
        // Every click passes its view to AnimationHelper before the id is dispatched.
        AnimationHelper.startAnimation(v);
        
        switch (v.getId()) {
            case R.id.receive_code_button: {
                if (isFormValid()) {
                    sendCheckUserProfileRequest();
                }
                break;
            }
            
            case R.id.terms_of_use_button: {
                startActivity(new Intent(this, TermsOfUseActivity.class));
                break;
            }
            
            case R.id.terms_of_use_button1: {
                startActivity(new Intent(this, AgreementsActivity.class));
                break;
            }
            
            default: {
                break;
            }
        }
        
    }
    
    /**
     * Expects number to have been set by a successful isFormValid call. Both callbacks run later
     * and hide the progress dialog shown below before showing any other dialog.
     */
    public void sendCheckUserProfileRequest() {
        
        //Create the req listener
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectAltListener() {
            @Override
            public void onNetworkDAOSuccess(String response) {
                hideProgressDialog();
                try {
                    // Encodes the reply with the platform default charset and decodes it as UTF-8;
                    // removeFirstAndLAstQuotes is applied before the prefix test sees the text.
                    String message = new String(response.getBytes(), StandardCharsets.UTF_8);
                    message = removeFirstAndLAstQuotes(message);
                    
                    // Any reply starting with this fixed prefix is replaced by one fixed sentence;
                    // other replies are shown as received.
                    if(message.startsWith("Aktivacioni kod je poslat")) {
                        message = "Aktivacioni kod je poslat na Vaš broj telefona";
                    }

                    //Show success message
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReceiveOTPCodeActivity.this);
                    builder.setTitle(ReceiveOTPCodeActivity.this.getString(R.string.info));
                    builder.setMessage(message);
                    // Not cancelable, so OK is the only exit; it opens SendOTPCodeActivity with
                    // the converted number under the NUMBER key, and this activity stays on the
                    // back stack.
                    builder.setCancelable(false);
                    builder.setPositiveButton(ReceiveOTPCodeActivity.this.getString(R.string.ok), (dialog, which) -> {
                        Intent intent = new Intent(ReceiveOTPCodeActivity.this, SendOTPCodeActivity.class);
                        intent.putExtra("NUMBER", number);
                        startActivity(intent);
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                    // The buttons are fetched after show() because the dialog creates them when it
                    // is shown.
                    Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button buttonNeutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
                    buttonNeutral.setAllCaps(false);
                    buttonPositive.setAllCaps(false);
                    buttonNegative.setAllCaps(false);

                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    showAlertDialogMessage(getString(R.string.error_login));
                }
    
            }
            
            @Override
            public void onNetworkDAOError(VolleyError error) {
                //Hide the progress dialog
                error.printStackTrace();
                hideProgressDialog();
               
                
                //error
                boolean errorFound = false;
                try {
                    NetworkResponse response  = error.networkResponse;
                    // Only a 400 reply with a body is shown as the server's message; replies
                    // without a networkResponse, other statuses and empty bodies fall through to
                    // the generic error.
                    if (response != null && response.statusCode == 400 && response.data != null) {
                        String message = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        message = removeFirstAndLAstQuotes(message);
                        // The flag is set before the dialog is shown, so even if showing it
                        // throws, the generic error is not shown on top of it.
                        errorFound = true;
                        try {
                            showAlertDialogMessage(message);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (!errorFound) {
                    showAlertDialogMessage(getString(R.string.error_login));
                }
            }
        });
        
        HashMap<String, String> params = new HashMap<>();
        params.put("number", number);
        
        showProgressDialog();
        // The progress dialog is shown before the request starts, so it covers the whole wait.
        restNetworkDAO.getJsonString("https://api.operator.example:8030/api/check_user_profile", params);
    }
    
    public void hideProgressDialog() {
        // The null check covers a call made before any request was sent.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }
    
    public void showProgressDialog() {
        // Each request gets a new dialog stored in the field; it is not cancelable, so the user
        // cannot back out while the request runs.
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
        ApplicationController.getInstance().cancelPendingRequests("https://login-gateway.example/prod/login");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a progress dialog that is still showing so it does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
