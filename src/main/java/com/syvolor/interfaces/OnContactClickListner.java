/*
 * Callback whose one method hands its implementer a ContactDetails object.
 */
package com.syvolor.interfaces;

import com.syvolor.models.ContactDetails;

public interface OnContactClickListner {
    void onContactClickedListner(ContactDetails contactDetails);
}
