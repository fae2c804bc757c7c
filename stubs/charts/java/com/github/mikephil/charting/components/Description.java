// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this
// project, with only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart's description. It has no text here, so there is nothing to draw; only the switch
 * the app calls exists.
 */
public class Description {
    /**
     * The library draws a default "Description Label" text while enabled; this stub never draws
     * it.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
