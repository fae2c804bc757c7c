// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project, with only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * A y axis: whether its line is drawn, and an optional fixed minimum for the value range.
 */
public class YAxis {
    private boolean enabled = true;
    private Float axisMinimum;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /**
     * Null when no minimum was set.
     */
    public Float getAxisMinimum() {
        // Null when unset here; the library returns a float.
        return axisMinimum;
    }
}
