package com.syvolor.activities.child_activities;

import android.os.Bundle;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.utils.ExtensionsKt;

/**
 * Lists the permissions the child's phone must grant; opened from the device-admin alert. For now
 * it shows only its title.
 */
public class AdvancedPermissionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_advanced_permissions);
    }
}
