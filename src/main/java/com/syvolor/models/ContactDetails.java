package com.syvolor.models;

import java.io.Serializable;

/**
 * A contact from the child's phone. A contact known only by name (as in the activity log) has its
 * phone number and e-mail address set empty with setPhoneNumbers() / setEmailAddreses().
 */
public class ContactDetails implements Serializable {
    private String name;
    private String phoneNumber;
    private String emailAddress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The contact has no known phone number: it reads as "".
     */
    public void setPhoneNumbers() {
        this.phoneNumber = "";
    }

    /**
     * The contact has no known e-mail address.
     */
    public void setEmailAddreses() {
        this.emailAddress = "";
    }
}
