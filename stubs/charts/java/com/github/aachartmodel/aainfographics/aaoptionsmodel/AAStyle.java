// A small stand-in for the AAChartCore library (com.github.aachartmodel.aainfographics), written
// for this project, with only the members this app calls.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

/**
 * Text style of the data labels: colour ("#RRGGBB") and font size in sp.
 */
public class AAStyle {
    private String color;
    private double fontSize;

    public AAStyle color(String color) {
        this.color = color;
        return this;
    }

    public AAStyle fontSize(double fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public String getColor() {
        return color;
    }

    public double getFontSize() {
        return fontSize;
    }
}
