package com.fendarel.callresponsevisualiser;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Settings are stored by position (spinner index, radio child index), so reordering SPINNER_ITEMS
 * or the radio buttons in the layout changes the meaning of values already saved.
 */
public class SettingsActivity extends AppCompatActivity {

    // Constants

    private static final String[] SPINNER_ITEMS = {"Seconds", "Minutes", "Hours", "Days", "Months", "Years"};
    /**
     * Index into SPINNER_ITEMS, so 3 selects "Days".
     */
    private static final int DEFAULT_AGGREGATION_INDEX = 3; // days


    // Views
    private RadioGroup rangeType;
    private Button returnButton;
    private Spinner aggregation;
    private TextView startDate, endDate;
    private Button saveButton;
    private SharedPreferences sharedPreferences;


    // Listeners
    private DatePickerDialog.OnDateSetListener startDateSetListener, endDateSetListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Assign preferences
        sharedPreferences = getSharedPreferences("com.fendarel.android.settings", MODE_PRIVATE);

        // Instantiate views
        rangeType = findViewById(R.id.radio_group_1);
        returnButton = findViewById(R.id.button_8);
        aggregation = findViewById(R.id.spinner_1);
        startDate = findViewById(R.id.text_view_5);
        endDate = findViewById(R.id.text_view_6);
        saveButton = findViewById(R.id.button_7);

        // The adapter must be set before assignSettingPreferences calls setSelection, or the
        // restored index has no items to select.
        initialiseAggregationSpinner();
        // The listener is registered before preferences are restored, so checking the saved radio
        // button also enables or disables the date fields.
        initialiseRadioGroupListener();

        initialiseStartDateListener();
        initialiseEndDateListener();

        // Runs after the date listeners are set up. Their click handlers read the date-set
        // listener fields only when clicked, so those fields are filled by then.
        assignSettingPreferences();
        setTouchListener();
    }


    /**
     * Save settings and show the result in a Toast
     */
    public void saveSettingPreferences(View view) {

        int toastMsgTextColour;
        String toastMsgText;
        // Both texts are expected in "yyyy-MM-dd" form, as written by returnDefaultDate and the
        // onDateSet listeners.
        String requiredStartDate = startDate.getText().toString();
        String requiredEndDate = endDate.getText().toString();

        // Only save if startDate is before endDate
        if (isStartBeforeEnd(requiredStartDate, requiredEndDate)) {

            // Get RadioButton and Spinner details
            View selectedRadioButton = findViewById(rangeType.getCheckedRadioButtonId());
            // Stores the position of the checked button within the group, not its view id.
            // assignSettingPreferences restores it with getChildAt.
            int selectedChild = rangeType.indexOfChild(selectedRadioButton);
            int selectedAggregation = aggregation.getSelectedItemPosition();

            // Add determined to sharedPreferences
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            preferencesEditor.putString("START_DATE_KEY", requiredStartDate);
            preferencesEditor.putString("END_DATE_KEY", requiredEndDate);
            preferencesEditor.putInt("AGGREGATION_KEY", selectedAggregation);
            preferencesEditor.putInt("RANGE_KEY", selectedChild);
            // apply() writes to disk asynchronously. The in-memory values are visible to readers
            // right away.
            preferencesEditor.apply();

            // Change Toast Message Text color to green (success)
            toastMsgTextColour = getResources().getColor(R.color.toast_text_success);
            // Set Toast Text for success
            toastMsgText = "Chart Settings Saved";
        } else {

            // Change Toast Message Text color to red (fail)
            toastMsgTextColour = getResources().getColor(R.color.toast_text_fail);
            // Set Toast Text for DateTime error
            toastMsgText = "Settings Not Saved" +
                    "\n\n(end date before start date)";
        }

        // Display Toast Message
        Toast toastMessage = Toast.makeText(getApplicationContext(), toastMsgText, Toast.LENGTH_SHORT);

        // Set Toast Text color
        toastMessage.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 180);
        View toastView = toastMessage.getView();
        toastView.setBackgroundResource(R.drawable.toast_custom_color);
        TextView toastTextView = toastView.findViewById(android.R.id.message);
        toastTextView.setGravity(Gravity.CENTER);
        toastTextView.setTextSize(18);
        toastTextView.setTextColor(toastMsgTextColour);
        toastMessage.show();
    }


    /**
     * Return to the MainActivity
     */
    public void launchMainActivity(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    /**
     * Return a default date for the input field
     *
     * @param dateReturn - activity return (startDate, endDate)
     * @return date String in the format "yyyy-MM-dd"
     */
    public static String returnDefaultDate(DefaultDateReturn dateReturn) {

        // Locale.ENGLISH keeps the digits ASCII, so the text splits and parses the same way in
        // every device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        // Subtract 1 year from the current date.
        if (DefaultDateReturn.START_DATE == dateReturn) {
            // The default range is one year back to today. For example, on 2024-02-29 the start
            // becomes 2023-02-28.
            c.add(Calendar.YEAR, -1);
        }

        Date date = c.getTime();
        String formattedDate = sdf.format(date);

        return formattedDate;
    }


    /**
     * Return the value of a particular date element from a date String in the format "yyyy-MM-dd"
     *
     * @param dateString      String in the format "yyyy-MM-dd"
     * @param requiredElement DateElement enum
     * @return date element
     */
    private int returnDateElement(String dateString, DateElement requiredElement) {

        // Only the requested element is parsed. The others stay 0, so the if/else below returns
        // whichever one was set. A parsed 0 falls through to day, which is also 0.
        int year = 0, month = 0, day = 0, dateElement;

        // Expects three '-' separated numeric parts. For example, "2024-03-05" gives 2024, 3 or 5.
        // Fewer parts throw ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        String[] dateArray = dateString.split("-");

        if (requiredElement.equals(DateElement.YEAR)) {
            year = Integer.parseInt(dateArray[0]);
        } else if (requiredElement.equals(DateElement.MONTH)) {
            month = Integer.parseInt(dateArray[1]);
        } else if (requiredElement.equals(DateElement.DAY)) {
            day = Integer.parseInt(dateArray[2]);
        }

        if (year != 0) {
            dateElement = year;
        } else if (month != 0) {
            dateElement = month;
        } else {
            dateElement = day;
        }

        return dateElement;
    }


    /**
     * Initialise Spinner object and set the options
     */
    private void initialiseAggregationSpinner() {
        ArrayAdapter<String> aggregationAdapter =
                new ArrayAdapter<>(this, R.layout.spinner_style, SPINNER_ITEMS);
        aggregationAdapter.setDropDownViewResource(R.layout.spinner_style);
        aggregation.setAdapter(aggregationAdapter);
    }


    /**
     * Assign preferences from previous save, or set defaults.
     */
    private void assignSettingPreferences() {

        if (sharedPreferences.contains("START_DATE_KEY")) { // startDate
            startDate.setText(sharedPreferences.getString("START_DATE_KEY", ""));
        } else {
            startDate.setText(returnDefaultDate(DefaultDateReturn.START_DATE));
        }

        if (sharedPreferences.contains("END_DATE_KEY")) { // endDate
            endDate.setText(sharedPreferences.getString("END_DATE_KEY", ""));
        } else {
            endDate.setText(returnDefaultDate(DefaultDateReturn.END_DATE));
        }

        if (sharedPreferences.contains("AGGREGATION_KEY")) { // Aggregation
            aggregation.setSelection(sharedPreferences.getInt("AGGREGATION_KEY", 0));
        } else {
            // Set aggregation spinner to Days.
            aggregation.setSelection(DEFAULT_AGGREGATION_INDEX);
        }

        if (sharedPreferences.contains("RANGE_KEY")) { // Range Type
            int rangeType_index = sharedPreferences.getInt("RANGE_KEY", 0);
            // Relies on the group's children being in the same order as when the index was saved.
            RadioButton selectedRadioButton = (RadioButton) rangeType.getChildAt(rangeType_index);
            selectedRadioButton.setChecked(true);
        }
    }


    /**
     * Enable/disable the date setters depending on the selected RadioButton (of 2 options)
     */
    private void initialiseRadioGroupListener() {
        rangeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Enable startDate & endDate setters for the first option, disable them for the second
                if (checkedId == R.id.radio_button_1) {
                    startDate.setEnabled(true);
                    endDate.setEnabled(true);
                }

                if (checkedId == R.id.radio_button_2) {
                    startDate.setEnabled(false);
                    endDate.setEnabled(false);
                }
            }
        });
    }


    /**
     * Initialise the startDate Listener and generate a DatePickerDialog
     */
    private void initialiseStartDateListener() {

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get the date from the start date input field
                String date = startDate.getText().toString();

                // Extract date elements
                int month = returnDateElement(date, DateElement.MONTH);
                // The month is 1-based here (March is 3).
                int year = returnDateElement(date, DateElement.YEAR);
                int day = returnDateElement(date, DateElement.DAY);

                // Build datePickerDialog & set CalendarDialog background color
                DatePickerDialog datePickerDialog = new DatePickerDialog(SettingsActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        startDateSetListener,
                        year, month - 1, day);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Objects.requireNonNull(datePickerDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                datePickerDialog.show();
            }
        });

        startDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                // Format the month and day
                String monthFormatted = String.format(Locale.ENGLISH, "%02d", month + 1);
                String dayFormatted = String.format(Locale.ENGLISH, "%02d", day);
                // Date String in required format "yyyy-MM-dd"
                String startDateString = String.format(Locale.ENGLISH, "%d-%s-%s", year, monthFormatted, dayFormatted);

                startDate.setText(startDateString); // Set String to startDate view
            }
        };

    }


    /**
     * Initialise the endDate Listener and generate a DatePickerDialog
     */
    private void initialiseEndDateListener() {

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get the date from the end date input field
                String date = endDate.getText().toString();

                // Extract date elements
                int month = returnDateElement(date, DateElement.MONTH);
                int year = returnDateElement(date, DateElement.YEAR);
                int day = returnDateElement(date, DateElement.DAY);

                // Build datePickerDialog & set CalendarDialog background color
                DatePickerDialog datePickerDialog = new DatePickerDialog(SettingsActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        endDateSetListener,
                        year, month - 1, day);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Objects.requireNonNull(datePickerDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                datePickerDialog.show();
            }
        });

        endDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Format the month and day
                String monthFormatted = String.format(Locale.ENGLISH, "%02d", month + 1);
                String dayFormatted = String.format(Locale.ENGLISH, "%02d", day);
                // Date String in required format "yyyy-MM-dd"
                String endDateString = String.format(Locale.ENGLISH, "%d-%s-%s", year, monthFormatted, dayFormatted);

                endDate.setText(endDateString); // Set String to endDate view
            }
        };
    }


    /**
     * Apply the touch listener to the return and save buttons
     */
    private void setTouchListener() {
        // Return to the main activity
        ButtonEvent.applyTouchListener(returnButton, ButtonEvent.Size.SMALL);
        // Save chart settings
        ButtonEvent.applyTouchListener(saveButton, ButtonEvent.Size.SMALL);
    }


    /**
     * Check if start date is before end date
     *
     * @return boolean (true if startDate before endDate)
     */
    private boolean isStartBeforeEnd(String startDateString, String endDateString) {
        Date startDate;
        Date endDate;
        boolean startBeforeEnd = false;

        // Both dates are parsed as midnight in the default time zone, so only whole days are
        // compared.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            startDate = sdf.parse(startDateString);
            endDate = sdf.parse(endDateString);
            // The check is strict, so equal start and end dates return false and the settings are
            // not saved.
            startBeforeEnd = startDate.before(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startBeforeEnd;
    }

    enum DefaultDateReturn {
        START_DATE, END_DATE;
    }


    enum DateElement {
        YEAR, MONTH, DAY;
    }
}
