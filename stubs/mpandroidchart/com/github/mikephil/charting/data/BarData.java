// Stand-in for MPAndroidChart 2.x's BarData, which no registry here serves: the x labels and
// the one data set that ChartActivity hands to the chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final BarDataSet dataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() { return xVals; }

    public BarDataSet getDataSet() { return dataSet; }
}
