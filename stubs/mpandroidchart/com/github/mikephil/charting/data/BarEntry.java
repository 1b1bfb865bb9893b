// Stand-in for MPAndroidChart 2.x's BarEntry, which no registry here serves: one bar's value.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
