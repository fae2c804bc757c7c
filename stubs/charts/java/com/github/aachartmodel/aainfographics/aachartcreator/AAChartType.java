// A small stand-in for the AAChartCore library (com.github.aachartmodel.aainfographics), written
// for this project, with only the members this app calls.
package com.github.aachartmodel.aainfographics.aachartcreator;

/**
 * The kinds of chart AAChartView can draw.
 */
public enum AAChartType {
    /**
     * Only Pie here; the library also has Column, Line and others.
     */
    Pie
}
