/*
 * Holds the parent's id, names, contact details and children as plain fields behind accessors.
 * Nothing is checked, copied or derived here: each getter returns whatever its setter last stored.
 */
package com.syvolor.models;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in parent, as read from the login and sync responses. Email and password are the
 * ones typed at login; the server does not send them back.
 */
public class ParentModel implements Serializable {
    private String parentId;
    private String name;
    private String surname;
    private String email;
    private String password;
    private String phoneNumber;
    private int isStartedCharging;
    /**
     * Stays null until set, since no list is created here, so readers must check for null before
     * iterating.
     */
    private List<ChildModel> childModelList;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setIsStartedCharging(int isStartedCharging) {
        this.isStartedCharging = isStartedCharging;
    }

    public List<ChildModel> getChildModelList() {
        return childModelList;
    }

    public void setChildModelList(List<ChildModel> childModelList) {
        this.childModelList = childModelList;
    }
}
