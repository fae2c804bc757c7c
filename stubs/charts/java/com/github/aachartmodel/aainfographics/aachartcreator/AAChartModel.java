// A small stand-in for the AAChartCore library (com.github.aachartmodel.aainfographics), written
// for this project, with only the members this app calls.
package com.github.aachartmodel.aainfographics.aachartcreator;

import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAStyle;

/**
 * What AAChartView draws: chart type, background colour, data label switch and style, series.
 */
public class AAChartModel {
    /**
     * Defaults to Pie here; the library's model defaults to a column chart.
     */
    private AAChartType chartType = AAChartType.Pie;
    private String backgroundColor;
    private boolean dataLabelsEnabled;
    private AAStyle dataLabelsStyle;
    private AASeriesElement[] series = new AASeriesElement[0];

    public AAChartModel chartType(AAChartType chartType) {
        this.chartType = chartType;
        return this;
    }

    public AAChartModel backgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public AAChartModel dataLabelsEnabled(boolean dataLabelsEnabled) {
        this.dataLabelsEnabled = dataLabelsEnabled;
        return this;
    }

    public AAChartModel dataLabelsStyle(AAStyle dataLabelsStyle) {
        this.dataLabelsStyle = dataLabelsStyle;
        return this;
    }

    public AAChartModel series(AASeriesElement[] series) {
        this.series = series;
        return this;
    }

    public AAChartType getChartType() {
        return chartType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isDataLabelsEnabled() {
        return dataLabelsEnabled;
    }

    public AAStyle getDataLabelsStyle() {
        return dataLabelsStyle;
    }

    public AASeriesElement[] getSeries() {
        return series;
    }
}
