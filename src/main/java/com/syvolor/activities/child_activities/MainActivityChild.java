package com.syvolor.activities.child_activities;

import android.os.Bundle;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.utils.ExtensionsKt;

/**
 * Main screen on a child's phone, opened at start when a child device is stored. For now it shows
 * only its title.
 */
public class MainActivityChild extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_main_child);
    }
}
