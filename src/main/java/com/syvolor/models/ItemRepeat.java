package com.syvolor.models;

import java.io.Serializable;

/**
 * A repetition choice in the event editor (no repetition, every day, week or month).
 */
public class ItemRepeat implements Serializable {
    private final String name;

    public ItemRepeat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
