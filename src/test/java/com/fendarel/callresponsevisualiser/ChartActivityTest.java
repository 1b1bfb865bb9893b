/*
 * Checks the chart screen opened by each of the main screen's five buttons: which call types it
 * counts, how it groups calls by day, hour or month, and how saved settings bound the dates. Calls
 * are written straight through DatabaseHelper, and settings go into the preferences file the app
 * reads. Each chart is built from the Intent the main screen starts. Taps and seek bar changes
 * then show which bar's count appears in the label.
 */
package com.fendarel.callresponsevisualiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import host.Start;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    private static void storeCall(String dateTime, int type) {
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        databaseHelper.saveCallLogs(dateTime, type);
        databaseHelper.close();
    }

    /**
     * Dates relative to now keep the default one-year window valid whenever the tests run.
     * daysAgo(3, "").trim() gives the bare date used by per-day labels.
     */
    private static String daysAgo(int days, String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime()) + " " + time;
    }

    /**
     * commit writes synchronously, so the chart opened next reads these values.
     */
    private static void saveSettings(String start, String end, int aggregation, int range) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.fendarel.android.settings", Context.MODE_PRIVATE).edit()
                .putString("START_DATE_KEY", start).putString("END_DATE_KEY", end)
                .putInt("AGGREGATION_KEY", aggregation).putInt("RANGE_KEY", range).commit();
    }

    /** Opens the chart as the main screen's button asks for it. */
    private static ChartActivity openChart(int buttonId) {
        // Permission is granted so the buttons are enabled. The chart is built from the exact
        // Intent the click started, so whatever the button put in it reaches ChartActivity.
        Start.launchMainActivity(true).findViewById(buttonId).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
    }

    /**
     * Writes each bar as label=count@xIndex, pairing labelDateTimes with barEntries by position.
     * For example, "2025-03=2@0".
     */
    private static List<String> bars(ChartActivity chart) {
        List<String> bars = new ArrayList<>();
        for (int i = 0; i < chart.labelDateTimes.size(); i++) {
            BarEntry entry = chart.barEntries.get(i);
            bars.add(chart.labelDateTimes.get(i) + "=" + (int) entry.getVal() + "@" + entry.getXIndex());
        }
        return bars;
    }

    /**
     * BarChart reports a selection only on ACTION_UP, and only when the point lies inside a bar's
     * rectangle.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eachButtonChartsOnlyItsResponseType() {
        String day = daysAgo(1, "10:00:00");
        storeCall(day, 2);
        for (int i = 0; i < 2; i++) storeCall(day, 1);
        for (int i = 0; i < 3; i++) storeCall(day, 3);
        for (int i = 0; i < 4; i++) storeCall(day, 5);
        int[] buttons = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5};
        int[] titles = {R.string.outgoing_title, R.string.incoming_title, R.string.accepted_title, R.string.rejected_title, R.string.missed_title};
        // The stored calls are one of type 2, two of type 1, three of type 3 and four of type 5.
        // Incoming's 9 is 2+3+4, every call not of type 2; each other button counts a single type.
        int[] counts = {1, 9, 2, 4, 3};

        for (int i = 0; i < buttons.length; i++) {
            ChartActivity chart = openChart(buttons[i]);
            assertEquals(chart.getString(titles[i]), ((TextView) chart.findViewById(R.id.text_view_8)).getText().toString());
            assertEquals(List.of(day.substring(0, 10) + "=" + counts[i] + "@0"), bars(chart));
        }
    }

    @Test
    public void callsGroupPerDayByDefaultWithinTheLastYear() {
        // The call from 400 days ago falls outside the default one-year window. The two calls from
        // three days ago merge into one bar of 2, leaving two bars in all.
        storeCall(daysAgo(400, "09:00:00"), 2);
        storeCall(daysAgo(3, "09:00:00"), 2);
        storeCall(daysAgo(3, "17:30:00"), 2);
        storeCall(daysAgo(0, "08:15:00"), 2);

        ChartActivity chart = openChart(R.id.button_1);
        assertEquals(List.of(daysAgo(3, "").trim() + "=2@0", daysAgo(0, "").trim() + "=1@1"), bars(chart));
        assertEquals(2, ((BarChart) chart.findViewById(R.id.bar_graph_1)).getXValCount());
    }

    @Test
    public void callsGroupPerSavedUnit() {
        // Aggregation 2 labels by hour ("yyyy-MM-dd HH"), so the 10:05 and 10:40 calls share the
        // 10 bar. Range 0 applies the saved dates.
        saveSettings("2026-01-01", "2026-12-31", 2, 0);
        storeCall("2026-05-04 10:05:00", 1);
        storeCall("2026-05-04 10:40:00", 1);
        storeCall("2026-05-04 11:00:00", 1);

        assertEquals(List.of("2026-05-04 10=2@0", "2026-05-04 11=1@1"), bars(openChart(R.id.button_3)));
    }

    @Test
    public void savedDateRangeBoundsTheCallsUnlessAllTimeIsChosen() {
        storeCall("2025-02-28 23:00:00", 3);
        storeCall("2025-03-01 00:00:00", 3);
        storeCall("2025-03-31 23:00:00", 3);
        storeCall("2025-04-01 00:00:00", 3);

        // Aggregation 4 groups by month. With range 0 the window runs from 00:00 on the start date
        // through 23:00 on the end date, so only the two March calls count.
        saveSettings("2025-03-01", "2025-03-31", 4, 0);
        assertEquals(List.of("2025-03=2@0"), bars(openChart(R.id.button_5)));

        // Range 1 ignores the saved dates, so the February and April calls come back as their own
        // months.
        saveSettings("2025-03-01", "2025-03-31", 4, 1);
        assertEquals(List.of("2025-02=1@0", "2025-03=2@1", "2025-04=1@2"), bars(openChart(R.id.button_5)));
    }

    @Test
    public void noMatchingCallLeavesTheChartEmpty() {
        storeCall(daysAgo(1, "10:00:00"), 2);

        ChartActivity chart = openChart(R.id.button_4);
        assertEquals(0, ((BarChart) chart.findViewById(R.id.bar_graph_1)).getXValCount());
        // With no bars, both seek bars are disabled and the count label is hidden.
        assertFalse(chart.findViewById(R.id.seek_bar_1).isEnabled());
        assertFalse(chart.findViewById(R.id.seek_bar_2).isEnabled());
        assertEquals(View.INVISIBLE, chart.findViewById(R.id.text_view_10).getVisibility());
    }

    @Test
    public void tappingABarShowsItsCount() {
        storeCall(daysAgo(2, "10:00:00"), 2);
        storeCall(daysAgo(1, "10:00:00"), 2);
        storeCall(daysAgo(1, "11:00:00"), 2);
        storeCall(daysAgo(0, "10:00:00"), 2);
        ChartActivity chart = openChart(R.id.button_1);
        BarChart barChart = chart.findViewById(R.id.bar_graph_1);
        TextView count = chart.findViewById(R.id.text_view_10);

        // With three bars fitted, each slot is width/3 and the middle bar spans 1.1 to 1.9 slots,
        // so the centre x hits it. A y of height-1 lies inside any bar with a nonzero count. The
        // middle day holds two calls.
        tap(barChart, barChart.getWidth() / 2f, barChart.getHeight() - 1);
        assertEquals(chart.getString(R.string.selected_bar_text) + " 2", count.getText().toString());
    }

    @Test
    public void zoomAndDragMoveTheVisibleBars() {
        storeCall(daysAgo(2, "10:00:00"), 2);
        storeCall(daysAgo(1, "10:00:00"), 2);
        storeCall(daysAgo(1, "11:00:00"), 2);
        for (int i = 0; i < 3; i++) storeCall(daysAgo(0, "10:00:00"), 2);
        ChartActivity chart = openChart(R.id.button_1);
        BarChart barChart = chart.findViewById(R.id.bar_graph_1);
        TextView count = chart.findViewById(R.id.text_view_10);
        SeekBar zoom = chart.findViewById(R.id.seek_bar_1);
        SeekBar drag = chart.findViewById(R.id.seek_bar_2);

        // The three days hold 1, 2 and 3 calls. At full zoom, dragging to the right end puts the
        // newest day under the centre, and dragging to 0 puts the oldest day there.
        zoom.setProgress(100);
        drag.setProgress(100);
        tap(barChart, barChart.getWidth() / 2f, barChart.getHeight() - 1);
        assertEquals(chart.getString(R.string.selected_bar_text) + " 3", count.getText().toString());
        drag.setProgress(0);
        tap(barChart, barChart.getWidth() / 2f, barChart.getHeight() - 1);
        assertEquals(chart.getString(R.string.selected_bar_text) + " 1", count.getText().toString());
    }

    @Test
    public void returnButtonOpensMainScreen() {
        openChart(R.id.button_2).findViewById(R.id.button_9).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
