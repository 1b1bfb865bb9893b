// Stand-in for MPAndroidChart 2.x's XAxis, which no registry here serves: the stand-in chart
// draws no axis, so these styling setters only keep their value.
package com.github.mikephil.charting.components;

public class XAxis {

    private boolean avoidFirstLastClipping;
    private int spaceBetweenLabels;
    private float textSize;
    private float yOffset;

    public void setAvoidFirstLastClipping(boolean enabled) { avoidFirstLastClipping = enabled; }

    public void setSpaceBetweenLabels(int characters) { spaceBetweenLabels = characters; }

    public void setTextSize(float size) { textSize = size; }

    public void setYOffset(float offset) { yOffset = offset; }
}
