// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project, with only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The x axis. LineChart draws it along the bottom, the only position there is.
 */
public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * BOTTOM by default here; the library defaults to TOP.
     */
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
