package com.syvolor.activities.child_activities;

import android.os.Bundle;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.utils.ExtensionsKt;

/**
 * Registers this phone as a child's device; opened from the role choice. For now it shows only its
 * title.
 */
public class RegistrationActivityChild extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_registration_child);
    }
}
