/*
 * Final screen of the reset flow, whose login card opens LoginActivity. finishAffinity then closes
 * this task's activities, so Back cannot return into the reset screens.
 */
package com.syvolor.activities.global_activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.utils.ExtensionsKt;

public class RestartPassActivity3 extends BaseActivity implements View.OnClickListener {

    CardView step2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();

        setContentView(R.layout.activity_reset_pass_iii);


        step2 = findViewById(R.id.cardLogin);
        step2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.cardLogin) {
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);
            finishAffinity();
        }
    }
}
