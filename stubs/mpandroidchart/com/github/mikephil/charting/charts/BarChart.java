// Stand-in for MPAndroidChart 2.x's BarChart, which no registry here serves: a View that keeps
// a visible window of bars (zoom, fitScreen, moveViewToX), draws each bar in it as a plain
// rectangle scaled to the highest count, and reports a tap on a bar to the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends Chart {

    private static final float BAR_WIDTH = 0.8f; // share of its slot that a bar fills
    private final Paint barPaint = new Paint();
    private BarData data;
    private float highest;     // the highest count, which fills the view's height
    private float visibleBars; // width of the visible window, in bars
    private float windowLeft;  // x value at the window's left edge

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xFF5C9BD1);
    }

    public void setData(BarData data) {
        this.data = data;
        highest = 0;
        for (BarEntry entry : data.getDataSet().getEntries()) highest = Math.max(highest, entry.getVal());
        fitScreen();
    }

    public int getXValCount() {
        return data == null ? 0 : data.getXVals().size();
    }

    public float getXChartMin() { return -0.5f; }

    public float getXChartMax() { return getXValCount() - 0.5f; }

    public void fitScreen() {
        visibleBars = getXValCount();
        windowLeft = getXChartMin();
        invalidate();
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
        visibleBars /= scaleX;
        moveViewToX(windowLeft);
    }

    public void moveViewToX(float xValue) {
        windowLeft = Math.max(getXChartMin(), Math.min(xValue, getXChartMax() - visibleBars));
        invalidate();
    }

    private RectF barRect(BarEntry entry) {
        float slot = getWidth() / visibleBars;
        float left = (entry.getXIndex() - BAR_WIDTH / 2 - windowLeft) * slot;
        float top = highest == 0 ? getHeight() : getHeight() * (1 - entry.getVal() / highest);
        return new RectF(left, top, left + BAR_WIDTH * slot, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        for (BarEntry entry : data.getDataSet().getEntries()) {
            RectF rect = barRect(entry);
            if (rect.right > 0 && rect.left < getWidth()) canvas.drawRect(rect, barPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP && selectionListener != null) {
            for (BarEntry entry : data.getDataSet().getEntries()) {
                if (barRect(entry).contains(event.getX(), event.getY())) {
                    selectionListener.onValueSelected(entry, 0, new Highlight(entry.getXIndex(), 0));
                    return true;
                }
            }
            selectionListener.onNothingSelected();
        }
        return true;
    }
}
