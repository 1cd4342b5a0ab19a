/*
 * Callback given an app, its category name and whether that category is disabled.
 */
package com.syvolor.interfaces;

import com.syvolor.models.ApplicationModel;

public interface OnCategoryItemClickListener {
    void onChildClicked(ApplicationModel applicationModel, String categoryName, boolean isCategoryDisabled);
}
