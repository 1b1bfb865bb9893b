// Stand-in for MPAndroidChart 2.x's Utils, which no registry here serves.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
