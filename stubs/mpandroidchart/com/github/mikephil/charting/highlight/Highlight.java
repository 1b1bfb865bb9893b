// Stand-in for MPAndroidChart 2.x's Highlight, which no registry here serves: which bar of
// which data set a tap selected.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int xIndex;
    private final int dataSetIndex;

    /**
     * Unlike the library's Highlight, this stub has no getters for either field.
     */
    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
