// A small stand-in for the AAChartCore library (com.github.aachartmodel.aainfographics), written
// for this project, with only the members this app calls.
package com.github.aachartmodel.aainfographics.aachartcreator;

/**
 * One series of a chart. For a pie, data holds {label, number} rows, size is the pie's diameter
 * and innerSize the hole's, both as a percentage such as "80%".
 */
public class AASeriesElement {
    private String size;
    private String innerSize;
    private Object[][] data = new Object[0][];

    public AASeriesElement name(String name) {
        // AAChartView draws no series name.
        return this;
    }

    public AASeriesElement size(String size) {
        this.size = size;
        return this;
    }

    public AASeriesElement innerSize(String innerSize) {
        this.innerSize = innerSize;
        return this;
    }

    public AASeriesElement allowPointSelect(boolean allow) {
        // AAChartView has no touch handling, so there is nothing to select.
        return this;
    }

    public AASeriesElement data(Object[][] data) {
        this.data = data;
        return this;
    }

    public String getSize() {
        return size;
    }

    public String getInnerSize() {
        return innerSize;
    }

    public Object[][] getData() {
        return data;
    }
}
