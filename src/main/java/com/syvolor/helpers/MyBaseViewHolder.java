package com.syvolor.helpers;

import android.view.View;

import com.mikepenz.materialdrawer.model.BaseViewHolder;

/**
 * Holder base of the app's drawer rows. The library holder looks up material_drawer_icon,
 * material_drawer_name and material_drawer_description, which bindViewHelper fills, so every
 * row layout must contain them.
 */
public class MyBaseViewHolder extends BaseViewHolder {

    public MyBaseViewHolder(View view) {
        super(view);
    }
}
