package com.syvolor.activities.parent_activites;

import android.os.Bundle;

import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.utils.ExtensionsKt;

/**
 * Main screen of the parent side, opened once the PIN is set or entered. For now it shows only its
 * title.
 */
public class MainActivityParent extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_main_parent);
    }
}
