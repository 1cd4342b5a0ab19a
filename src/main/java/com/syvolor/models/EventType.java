package com.syvolor.models;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A kind of schedule event as offered in the event editor: its name, a description and its icon.
 */
public class EventType implements Serializable {
    private final String name;
    private final String description;
    private final transient Drawable flag;

    public EventType(String name, String description, Drawable flag) {
        this.name = name;
        this.description = description;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getFlag() {
        return flag;
    }
}
