/*
 * Screen with a single sync control. Tapping it closes this screen, resets the shared memory
 * controller and opens the login screen with a message passed in as an intent extra.
 */
package com.syvolor.activities.parent_activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.global_activities.LoginActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.utils.ExtensionsKt;

public class NoChildActivity extends BaseActivity implements View.OnClickListener {

    TextView sync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExtensionsKt.updateResources();

        setContentView(R.layout.activity_no_children);

        sync = findViewById(R.id.sync);
        sync.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the sync view is handled. finish() comes first, then the memory reset, then the
        // login screen is started with the message as the MESSAGE extra.
        if (view.getId() == R.id.sync) {
            finish();
            ApplicationController.getInstance().getMemoryController().restartMemory();
            // The login screen shows the message: this one is gone before it could be seen.
            startActivity(new Intent(this, LoginActivity.class).putExtra(LoginActivity.MESSAGE, getString(R.string.no_child_login)));
        }
    }
}
