/*
 * Mutable holder for one pause schedule. Every field starts at zero, an empty string or false, and
 * changes only through its setter. No setter checks that the times are well formed or that the
 * indices are in range, so any such checks must happen before the values are set.
 */
package com.Altabex.altabex.vigormesh;

/**
 * One pause schedule of a client group: the schedule profile index it is stored at, the group
 * index it belongs to, its name, start and end time ("HH:mm") and the week days it runs on.
 */
public class PauseScheduleItem {

    /**
     * Both indices default to 0, so an item whose indices were never set points at index 0 rather
     * than at no index.
     */
    private int scheduleIndex = 0;
    private int groupIndex = 0;
    private String name = "";
    /**
     * Start and end times are stored as plain text, exactly as given to the setters; an empty
     * string means the time was never set.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * Seven independent day flags, Sunday first. An item with all seven left false runs on no day.
     */
    private boolean sun = false;
    private boolean mon = false;
    private boolean tue = false;
    private boolean wed = false;
    private boolean thur = false;
    private boolean fri = false;
    private boolean sat = false;

    public int getScheduleIndex() {
        return scheduleIndex;
    }

    public void setScheduleIndex(int scheduleIndex) {
        this.scheduleIndex = scheduleIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isSun() {
        return sun;
    }

    public void setSun(boolean sun) {
        this.sun = sun;
    }

    public boolean isMon() {
        return mon;
    }

    public void setMon(boolean mon) {
        this.mon = mon;
    }

    public boolean isTue() {
        return tue;
    }

    public void setTue(boolean tue) {
        this.tue = tue;
    }

    public boolean isWed() {
        return wed;
    }

    public void setWed(boolean wed) {
        this.wed = wed;
    }

    public boolean isThur() {
        return thur;
    }

    public void setThur(boolean thur) {
        this.thur = thur;
    }

    public boolean isFri() {
        return fri;
    }

    public void setFri(boolean fri) {
        this.fri = fri;
    }

    public boolean isSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }
}
