/*
 * Callback whose one method receives an Sms object.
 */
package com.syvolor.interfaces;

import com.syvolor.models.Sms;

public interface OnSmsItemClickListener {
    void onSmsItemClicked(Sms sms);
}
