// Stand-in for MPAndroidChart 2.x's BarDataSet, which no registry here serves: the bars of one series.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getEntries() { return entries; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }
}
