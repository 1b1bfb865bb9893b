/*
 * Checks the settings screen, which saves the chart's start date, end date, grouping unit and
 * range choice to the com.fendarel.android.settings preferences. Dates are set through the pickers
 * the fields open, or by setting the fields' text. Pressing button_7 saves them only when the end
 * date is after the start date. The tests also cover the defaults shown when nothing is saved,
 * reloading saved values, the range radio buttons enabling the date fields, and the buttons'
 * navigation and press feedback.
 */
package com.fendarel.callresponsevisualiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Uses the same file and keys that ChartActivityTest writes directly for the chart to read.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.fendarel.android.settings", Context.MODE_PRIVATE);
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Clicking the field opens a DatePickerDialog whose month is zero-based, so (2025, 0, 5) saves
     * "2025-01-05". Idling the main looper runs whatever the OK click posted before the field is
     * read.
     */
    private static void pickDate(TextView field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int toastColour() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getCurrentTextColor();
    }

    @Test
    public void saveStoresPickedDatesUnitAndRange() {
        SettingsActivity settings = open();
        pickDate(settings.findViewById(R.id.text_view_5), 2025, 0, 5);
        // Month 10 is November, which gives "2025-11-20".
        pickDate(settings.findViewById(R.id.text_view_6), 2025, 10, 20);
        ((Spinner) settings.findViewById(R.id.spinner_1)).setSelection(4);
        ((RadioButton) settings.findViewById(R.id.radio_button_2)).setChecked(true);
        // Spinner position 4 is saved as AGGREGATION_KEY 4, and radio_button_2 is saved as
        // RANGE_KEY 1.
        settings.findViewById(R.id.button_7).performClick();

        SharedPreferences saved = preferences();
        assertEquals("2025-01-05", saved.getString("START_DATE_KEY", null));
        assertEquals("2025-11-20", saved.getString("END_DATE_KEY", null));
        assertEquals(4, saved.getInt("AGGREGATION_KEY", -1));
        assertEquals(1, saved.getInt("RANGE_KEY", -1));
        assertEquals("Chart Settings Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(settings.getResources().getColor(R.color.toast_text_success), toastColour());
    }

    @Test
    public void endDateNotAfterStartIsRefused() {
        SettingsActivity settings = open();
        ((TextView) settings.findViewById(R.id.text_view_5)).setText("2025-06-10");
        ((TextView) settings.findViewById(R.id.text_view_6)).setText("2025-06-10");
        // Equal dates are also refused, so the end must be strictly later than the start. The
        // empty preferences show that nothing was written.
        settings.findViewById(R.id.button_7).performClick();

        assertTrue(preferences().getAll().isEmpty());
        assertEquals("Settings Not Saved\n\n(end date before start date)", ShadowToast.getTextOfLatestToast());
        assertEquals(settings.getResources().getColor(R.color.toast_text_fail), toastColour());
    }

    @Test
    public void rangeChoiceEnablesOrDisablesTheDates() {
        SettingsActivity settings = open();
        TextView start = settings.findViewById(R.id.text_view_5);
        TextView end = settings.findViewById(R.id.text_view_6);

        ((RadioButton) settings.findViewById(R.id.radio_button_2)).setChecked(true);
        // radio_button_2, saved as range 1, under which the chart ignores the dates, disables both
        // date fields. radio_button_1 enables them again.
        assertFalse(start.isEnabled() || end.isEnabled());
        ((RadioButton) settings.findViewById(R.id.radio_button_1)).setChecked(true);
        assertTrue(start.isEnabled() && end.isEnabled());
    }

    @Test
    public void showsDefaultsThenWhatWasSaved() {
        SettingsActivity settings = open();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar yearAgo = Calendar.getInstance();
        // Today is formatted before the same Calendar is moved back one year, which gives the
        // default end and start dates.
        String today = format.format(yearAgo.getTime());
        yearAgo.add(Calendar.YEAR, -1);
        assertEquals(format.format(yearAgo.getTime()), ((TextView) settings.findViewById(R.id.text_view_5)).getText().toString());
        assertEquals(today, ((TextView) settings.findViewById(R.id.text_view_6)).getText().toString());
        assertEquals(3, ((Spinner) settings.findViewById(R.id.spinner_1)).getSelectedItemPosition());
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_button_1)).isChecked());

        // These values are written after the first screen opened, and a second open() shows they
        // are read when the screen is created.
        preferences().edit().putString("START_DATE_KEY", "2024-02-01").putString("END_DATE_KEY", "2024-03-01")
                .putInt("AGGREGATION_KEY", 1).putInt("RANGE_KEY", 1).commit();
        settings = open();
        assertEquals("2024-02-01", ((TextView) settings.findViewById(R.id.text_view_5)).getText().toString());
        assertEquals("2024-03-01", ((TextView) settings.findViewById(R.id.text_view_6)).getText().toString());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinner_1)).getSelectedItemPosition());
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_button_2)).isChecked());
        // RANGE_KEY 1 restores radio_button_2, so the start field comes back disabled.
        assertFalse(settings.findViewById(R.id.text_view_5).isEnabled());
    }

    @Test
    public void returnButtonOpensMainScreen() {
        open().findViewById(R.id.button_8).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pressedSaveTextShrinksByOneSize() {
        Button save = open().findViewById(R.id.button_7);
        long now = SystemClock.uptimeMillis();
        save.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The save button's text size is 15 at rest and 14 while pressed.
        assertEquals(14f, save.getTextSize(), 0.01f);
        save.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(15f, save.getTextSize(), 0.01f);
    }
}
