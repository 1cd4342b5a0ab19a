package com.syvolor.models;

import java.io.Serializable;

/**
 * One row of the child's home timeline: the event text, an optional description, the icon
 * (a drawable resource id) and the time ("yyyy-MM-dd HH:mm:ss").
 */
public class ChildMainScreenModel implements Serializable {
    private String childEvent;
    private String childEventDescription;
    private int smileIcon;
    private String time_child_main;

    public String getChildEvent() {
        return childEvent;
    }

    public void setChildEvent(String childEvent) {
        this.childEvent = childEvent;
    }

    public String getChildEventDescription() {
        return childEventDescription;
    }

    public void setChildEventDescription(String childEventDescription) {
        this.childEventDescription = childEventDescription;
    }

    public int getSmileIcon() {
        return smileIcon;
    }

    public void setSmileIcon(int smileIcon) {
        this.smileIcon = smileIcon;
    }

    public String getTime_child_main() {
        return time_child_main;
    }

    public void setTime_child_main(String time_child_main) {
        this.time_child_main = time_child_main;
    }
}
