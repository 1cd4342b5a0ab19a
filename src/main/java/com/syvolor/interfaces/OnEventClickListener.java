/*
 * Callback whose one method receives a ChildMainScreenModel timeline row.
 */
package com.syvolor.interfaces;

import com.syvolor.models.ChildMainScreenModel;

public interface OnEventClickListener {
    void onEventClick(ChildMainScreenModel childMainScreenModel);
}
