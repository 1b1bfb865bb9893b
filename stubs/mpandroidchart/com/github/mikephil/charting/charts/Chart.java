// Stand-in for MPAndroidChart 2.x's Chart, which no registry here serves: with BarChart it
// draws plain bars and reports taps; only the members that ChartActivity calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class Chart extends View {

    public static final int PAINT_INFO = 7;
    protected final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String noDataText = "";
    protected boolean touchEnabled;
    protected OnChartValueSelectedListener selectionListener;
    private final XAxis xAxis = new XAxis();
    /**
     * These four flags are only stored and nothing here reads them, unlike MPAndroidChart, where
     * they switch double-tap zoom, the highlight arrow, pinch zoom and dragging.
     */
    private boolean doubleTapToZoomEnabled;
    private boolean drawHighlightArrow;
    private boolean scaleEnabled;
    private boolean dragEnabled;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getPaint(int which) {
        return which == PAINT_INFO ? infoPaint : null;
    }

    public XAxis getXAxis() { return xAxis; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }

    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoomEnabled = enabled; }

    public void setDrawHighlightArrow(boolean enabled) { drawHighlightArrow = enabled; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
}
