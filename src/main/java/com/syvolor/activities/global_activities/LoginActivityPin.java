/*
 * Shows a login screen with email and password fields, a login card and a forgot-password link,
 * both sent to one click handler. Every click is animated, and the forgot-password link opens
 * RestartPassActivity1. A progress dialog is kept in a shared field so the show and hide methods
 * act on the same instance, and pending requests for the login endpoint are cancelled when the
 * screen stops.
 */
package com.syvolor.activities.global_activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.AnimationHelper;
import com.syvolor.utils.ExtensionsKt;

public class LoginActivityPin extends BaseActivity implements View.OnClickListener {

    CardView login;
    TextView forgetPass;
    EditText emailEditText;
    EditText passwordEditText;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_login_pin);
        login = findViewById(R.id.cardLogin);
        forgetPass = findViewById(R.id.text_forgot);
        emailEditText = findViewById(R.id.text_login_cardMail);
        passwordEditText = findViewById(R.id.text_login_cardPassword);
        login.setOnClickListener(this);
        forgetPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AnimationHelper.startAnimation(v);
        // Only the forgot-password id leads to navigation here.
        if (v.getId() == R.id.text_forgot) {
            Intent intent = new Intent(this, RestartPassActivity1.class);
            startActivity(intent);
        }

    }

    public void hideProgressDialog() {
        // The guard lets hide be called before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Asks the application controller to drop pending requests for the login endpoint once the
        // screen is no longer visible.
        ApplicationController.getInstance().cancelPendingRequests("https://api.service.example/prod/login");
    }
}
