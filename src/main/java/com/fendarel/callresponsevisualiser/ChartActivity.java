/*
 * Draws a bar chart of stored calls of one category, grouped by a date/time prefix. The category
 * comes from the numeric extra message sent by MainActivity. onCreate must read the saved settings
 * and the message before renderResponseChart, since the filter, grouping and title depend on them.
 * renderResponseChart walks the table rows oldest first, keeps those in the date scope and
 * category, and lets populateLists merge runs of equal labels into one bar. showVisualisationChart
 * then configures the chart and hands it the two lists, and two seek bars later zoom and pan it.
 */
package com.fendarel.callresponsevisualiser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChartActivity extends AppCompatActivity {

    /**
     * Initial pan position; the zoom bar moves the view back here until the drag bar is first
     * used.
     */
    private static final float START_CHART_DRAG_OFFSET = -0.5f;
    private static final String DEFAULT_START_DATE = SettingsActivity.returnDefaultDate(SettingsActivity.DefaultDateReturn.START_DATE);
    private static final String DEFAULT_END_DATE = SettingsActivity.returnDefaultDate(SettingsActivity.DefaultDateReturn.END_DATE);
    /**
     * Index 3 maps to DAYS in initialiseGroupType.
     */
    private static final int DEFAULT_AGGREGATION_INDEX = 3;
    /**
     * 0 means the start and end dates filter records; any value above 0 makes isDateWithinScope
     * accept every date.
     */
    private static final int DEFAULT_RANGE_SETTING = 0;
    private SharedPreferences sharedPreferences;
    private String message;
    private TextView freqCount;
    private TextView chartTitle;
    private Button returnButton;
    private BarChart barChart;
    private SeekBar seekBarZoom;
    private SeekBar seekBarDrag;
    /**
     * Parallel lists: the label at index i names bar i in barEntries.
     */
    ArrayList<String> labelDateTimes = new ArrayList<String>();
    ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
    /**
     * Holds the record count of the group that is still open; it is written out as a bar only when
     * the label changes or rendering ends.
     */
    private int frequencyCount;
    private int entryCount;
    private Float chartDrag;
    /**
     * The declaration order matches initialiseGroupType's indexes 0 to 5.
     */
    private enum Aggregate {SECONDS, MINUTES, HOURS, DAYS, MONTHS, YEARS}
    private Aggregate groupType;
    private String startDate;
    private String endDate;
    private int rangeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        sharedPreferences = getSharedPreferences("com.fendarel.android.settings", MODE_PRIVATE);

        seekBarZoom = findViewById(R.id.seek_bar_1);
        seekBarDrag = findViewById(R.id.seek_bar_2);
        seekBarZoom.setOnSeekBarChangeListener(seekBarZoomListener);
        seekBarDrag.setOnSeekBarChangeListener(seekBarDragListener);

        freqCount = findViewById(R.id.text_view_10);
        chartTitle = findViewById(R.id.text_view_8);
        returnButton = findViewById(R.id.button_9);
        chartDrag = START_CHART_DRAG_OFFSET;

        initialiseSettingPreferences();
        initialiseIntentMessage();
        renderResponseChart();
        setTouchListener();
    }

    public void launchMainActivity(View view) {
        startActivity(new Intent(this, MainActivity.class));
    }

    SeekBar.OnSeekBarChangeListener seekBarZoomListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fitScreen resets the scale first, so the factor is applied from 1x rather
                    // than multiplied onto the previous zoom.
                    barChart.fitScreen();
                    barChart.zoom(returnZoomFactor(progress),0,0,0);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Re-applies the last pan position, because fitScreen also reset the viewport.
                    barChart.moveViewToX(chartDrag);
                }
            };

    SeekBar.OnSeekBarChangeListener seekBarDragListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored so the zoom bar can restore this position when its drag ends.
                chartDrag = returnDragFactor(progress);
                barChart.moveViewToX(chartDrag);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    private void addSelectedBarListener(BarChart barChart) {
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // A bar's value is the record count of its group, shown as an integer after the
                // selected-bar prefix.
                String selectedCountString = Integer.toString((int)e.getVal());
                String selectedString = getString(R.string.selected_bar_text);
                String finalString = String.format("%s %s", selectedString, selectedCountString);
                freqCount.setText(finalString);
            }

            @Override
            public void onNothingSelected() { }
        });
    }

    private boolean isDateWithinScope(Date date) {
        boolean acceptDate = false;

        // Records and bounds both go through parseDate, which ignores text after yyyy-MM-dd, so
        // comparison is by day and both bounds include their whole day.
        Date startDateParse = parseDate(startDate);
        Date endDateParse = parseDate(endDate);

        if (date.compareTo(startDateParse) >= 0 && date.compareTo(endDateParse) <= 0) acceptDate = true;
        // A range setting above 0 overrides the bounds and accepts every record.
        if (rangeType > 0) acceptDate = true;

        return acceptDate;
    }

    private void renderResponseChart() {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        Cursor cursor = databaseHelper.returnLogTableEntries();
        // Counters that track the current date group and its bar index
        frequencyCount = 0;
        entryCount = 0;

        // Rows arrive sorted ascending by call_date_time, which keeps records with equal labels
        // adjacent; populateLists relies on this to form one bar per label.
        while (cursor.moveToNext()) {
            boolean acceptData = false;
            String dateTime = cursor.getString(1);
            String responseType = cursor.getString(2);

            Date date = parseDate(dateTime);
            acceptData = isDateWithinScope(date);

            if (acceptData) {
                // Message values 0 to 4 select outgoing, incoming, accepted, rejected and missed,
                // the same indexes createChartTitle uses.
                switch (Integer.parseInt(message)) {
                    case 0:
                        if (isOutgoingType(responseType)) populateLists(dateTime);
                        break;
                    case 1:
                        if (isIncomingType(responseType)) populateLists(dateTime);
                        break;
                    case 2:
                        if (isAcceptedType(responseType)) populateLists(dateTime);
                        break;
                    case 3:
                        if (isRejectedType(responseType)) populateLists(dateTime);
                        break;
                    case 4:
                        if (isMissedType(responseType)) populateLists(dateTime);
                        break;
                }
            }
        }

        cursor.close();
        // Flushes the last open group, which populateLists never writes out itself.
        barEntries.add(new BarEntry(frequencyCount, entryCount));

        showVisualisationChart();
    }

    /**
     * Example with DAYS: three records on day A, then one on day B. Calls 1 to 3 add label A and
     * count up to 3. Call 4 adds BarEntry(3, 0) and label B, resets the count to 0, sets
     * entryCount to 1 and counts 1. renderResponseChart then adds BarEntry(1, 1).
     */
    private void populateLists(String dateTime) {
        String finalString = returnDateTimeLabel(dateTime, groupType);

        if (!labelDateTimes.isEmpty()) {
            int lastIndex = labelDateTimes.size() - 1;

            // A new label closes the previous group: its count becomes a bar at the current index
            // before the counters move on.
            if (!labelDateTimes.get(lastIndex).equals(finalString)) {
                barEntries.add(new BarEntry(frequencyCount, entryCount));
                labelDateTimes.add(finalString);
                frequencyCount = 0;
                entryCount++;
            }
        } else {
            labelDateTimes.add(finalString);
        }

        frequencyCount++;
    }

    // Result option after index 0 and 1 click which splits Outgoing and Incoming calls from database
    private boolean isOutgoingType(String responseType) {
        String outgoing = Integer.toString(CallLog.Calls.OUTGOING_TYPE);
        return outgoing.equals(responseType);
    }
    /**
     * Incoming here covers the incoming, rejected and missed codes together, so option 1 counts
     * what options 2 to 4 count separately.
     */
    private boolean isIncomingType(String responseType) {
        String accepted = Integer.toString(CallLog.Calls.INCOMING_TYPE);
        String rejected = Integer.toString(CallLog.Calls.REJECTED_TYPE);
        String missed = Integer.toString(CallLog.Calls.MISSED_TYPE);

        return accepted.equals(responseType) ||
               rejected.equals(responseType) ||
               missed.equals(responseType);
    }
    // Result option after index 2, 3 and 4 click which splits Accepted, Rejected and Missed calls from database
    private boolean isAcceptedType(String responseType) {
        // Accepted calls are the ones logged with INCOMING_TYPE.
        String accepted = Integer.toString(CallLog.Calls.INCOMING_TYPE);
        return accepted.equals(responseType);
    }
    private boolean isRejectedType(String responseType) {
        String rejected = Integer.toString(CallLog.Calls.REJECTED_TYPE);
        return rejected.equals(responseType);
    }
    private boolean isMissedType(String responseType) {
        String missed = Integer.toString(CallLog.Calls.MISSED_TYPE);
        return missed.equals(responseType);
    }

    private void createChartTitle() {
        switch (Integer.parseInt(message)) {
            case 0:
                chartTitle.setText(getResources().getString(R.string.outgoing_title));
                break;
            case 1:
                chartTitle.setText(getResources().getString(R.string.incoming_title));
                break;
            case 2:
                chartTitle.setText(getResources().getString(R.string.accepted_title));
                break;
            case 3:
                chartTitle.setText(getResources().getString(R.string.rejected_title));
                break;
            case 4:
                chartTitle.setText(getResources().getString(R.string.missed_title));
                break;
        }
    }

    /*
    Truncates the stored date/time string to the prefix that matches the aggregation type,
    so entries sharing the same label are grouped into one bar.
     */
    private String returnDateTimeLabel(String dateTime, Aggregate type) {
        String seconds = null;
        String minutes = null;
        String hours = null;
        String days = null;
        String months = null;
        String years = null;

        // Lengths follow the yyyy-MM-dd HH:mm:ss layout: 4 keeps yyyy, 7 yyyy-MM, 10 yyyy-MM-dd,
        // 13 through HH, 16 through mm and 19 the whole string.
        if (Aggregate.YEARS.equals(type)) years = dateTime.substring(0, 4);
        if (Aggregate.MONTHS.equals(type)) months = dateTime.substring(0, 7);
        if (Aggregate.DAYS.equals(type)) days = dateTime.substring(0, 10);
        if (Aggregate.HOURS.equals(type)) hours = dateTime.substring(0, 13);
        if (Aggregate.MINUTES.equals(type)) minutes = dateTime.substring(0, 16);
        if (Aggregate.SECONDS.equals(type)) seconds = dateTime.substring(0, 19);

        // Only the branch for the given type sets a value, so the chain returns that one; a null
        // type yields null.
        return seconds != null ? seconds :
               minutes != null ? minutes :
               hours != null ? hours :
               days != null ? days :
               months != null ? months :
               years != null ? years :
               null;
    }

    // Initialise date and grouping settings defaults if stored preferences not found
    private void initialiseSettingPreferences() {
        int aggregateIndex = DEFAULT_AGGREGATION_INDEX;
        if (sharedPreferences.contains("AGGREGATION_KEY")) {
            aggregateIndex = sharedPreferences.getInt("AGGREGATION_KEY", 0);
        }

        if (sharedPreferences.contains("START_DATE_KEY")) {
            startDate = sharedPreferences.getString("START_DATE_KEY", "");
        } else {
            startDate = DEFAULT_START_DATE;
        }

        if (sharedPreferences.contains("END_DATE_KEY")) {
            endDate = sharedPreferences.getString("END_DATE_KEY", "");
        } else {
            endDate = DEFAULT_END_DATE;
        }

        if (sharedPreferences.contains("RANGE_KEY")) {
            rangeType = sharedPreferences.getInt("RANGE_KEY", DEFAULT_RANGE_SETTING);
        } else {
            rangeType = DEFAULT_RANGE_SETTING;
        }

        // groupType has to be set before renderResponseChart, because populateLists labels every
        // record by it.
        initialiseGroupType(aggregateIndex);
    }

    private void initialiseGroupType(int aggregateIndex) {
        // An index outside 0 to 5 leaves groupType unchanged.
        switch (aggregateIndex) {
            case 0:
                groupType = Aggregate.SECONDS;
                break;
            case 1:
                groupType = Aggregate.MINUTES;
                break;
            case 2:
                groupType = Aggregate.HOURS;
                break;
            case 3:
                groupType = Aggregate.DAYS;
                break;
            case 4:
                groupType = Aggregate.MONTHS;
                break;
            case 5:
                groupType = Aggregate.YEARS;
                break;
        }
    }

    /**
     * Reads only the leading yyyy-MM-dd fields and returns null when they cannot be parsed.
     */
    private static Date parseDate(String dateString) {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateString);
        } catch (ParseException dateParseException) {
            dateParseException.printStackTrace();
        }
        return date;
    }

    private void setTouchListener() {
        ButtonEvent.applyTouchListener(returnButton, ButtonEvent.Size.SMALL);
    }

    private float returnZoomFactor(int progress) {
        float zoomPercent = 100f;
        float zoomValue;

        // Example: with 11 labels maxValue is 10, so progress 50 gives 1 + 0.5 × 10 = 6 and
        // progress 100 gives 11, scaling the x axis by the label count at full progress.
        int maxValue = barChart.getXValCount() - 1;
        zoomValue = progress / zoomPercent * maxValue;
        return 1 + zoomValue;
    }

    private float returnDragFactor(int progress) {
        float dragPercent = 100f;
        float chartMin = barChart.getXChartMin();
        float chartMax = barChart.getXChartMax();

        // Example: with chart min -0.5 and max 9.5, progress 50 gives -0.5 + 0.5 × 10 = 4.5, and
        // progress 0 gives the chart minimum.
        float dragValue = progress / dragPercent * ((chartMax - chartMin));

        return chartMin + dragValue;
    }

    private void addChartData() {
        // With no labels no data is set, so the chart shows its no-data text, and the count label
        // and both seek bars are turned off because they need bar data.
        if (labelDateTimes.size() > 0) {
            barChart.setData(returnBarData());
        } else {
            freqCount.setVisibility(View.INVISIBLE);
            seekBarZoom.setEnabled(false);
            seekBarDrag.setEnabled(false);
        }
    }

    private void showVisualisationChart() {
        // Applied to the info paint, which draws the no-data message.
        float xAxisTextSize = Utils.convertDpToPixel(20f);

        barChart = findViewById(R.id.bar_graph_1);
        barChart.setNoDataText("No data at this time");
        barChart.getXAxis().setAvoidFirstLastClipping(true);
        barChart.getXAxis().setSpaceBetweenLabels(8);
        barChart.getXAxis().setTextSize(11);
        barChart.getXAxis().setYOffset(20);
        barChart.getPaint(Chart.PAINT_INFO).setTextSize(xAxisTextSize);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDrawHighlightArrow(true);
        barChart.setTouchEnabled(true);
        barChart.setScaleEnabled(true);
        barChart.setDragEnabled(true);
        // The listener is attached before the data, so the first tap on a bar already updates the
        // count label.
        addSelectedBarListener(barChart);
        addChartData();
    }

    private void initialiseIntentMessage() {
        Intent intent = getIntent();
        // The extra is the tapped button's tag from MainActivity; both the render and title
        // switches parse it as an int.
        message = intent.getStringExtra(MainActivity.EXTRA_MESSAGE);
        createChartTitle();
    }

    private BarData returnBarData() {
        BarDataSet barDataSet = new BarDataSet(barEntries, "Date/Time");
        // Values are hidden on the bars; a count appears only through the selection listener.
        barDataSet.setDrawValues(false);
        // BarData pairs labelDateTimes with barEntries by index.
        return new BarData(labelDateTimes, barDataSet);
    }

}
