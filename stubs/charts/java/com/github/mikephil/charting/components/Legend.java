// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project, with only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The legend: when enabled, LineChart draws each data set's label in its colour.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
