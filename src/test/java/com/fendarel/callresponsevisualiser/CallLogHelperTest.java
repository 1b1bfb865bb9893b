/*
 * Checks that starting the app with the call-log permission granted, then running the service it
 * requests, copies each call from the in-memory call log into the app's own table as a date string
 * and a type. Calls enter CallLogProvider through the content resolver, and Start drives the
 * import. storedCalls reads the table back through DatabaseHelper.
 */
package com.fendarel.callresponsevisualiser;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import host.CallLogProvider;
import host.Start;

@RunWith(RobolectricTestRunner.class)
public class CallLogHelperTest {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private ContentResolver resolver;

    /**
     * Runs before each test, so every test starts from an empty call log under CallLog's
     * authority, which the import queries.
     */
    @Before
    public void registerCallLog() {
        CallLogProvider.register();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void addCall(String date, int type) throws Exception {
        CallLogProvider.addCall(resolver, format.parse(date).getTime(), type);
    }

    /**
     * Joins column 1 (the stored date text) and column 2 (the type). For example, "2026-03-01
     * 09:00:00 2" is a type 2 call at that moment.
     */
    private static List<String> storedCalls() {
        List<String> calls = new ArrayList<>();
        DatabaseHelper databaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Cursor cursor = databaseHelper.returnLogTableEntries();
        while (cursor.moveToNext()) calls.add(cursor.getString(1) + " " + cursor.getInt(2));
        cursor.close();
        databaseHelper.close();
        return calls;
    }

    @Test
    public void firstImportStoresEveryCallWithDateAndType() throws Exception {
        addCall("2026-03-01 09:00:00", 2);
        addCall("2026-03-02 10:30:15", 1);
        addCall("2026-03-02 18:45:00", 3);

        Start.launchMainActivity(true);
        Start.startRequestedService();

        // The expected rows are oldest first, although the provider answers newest first.
        assertEquals(List.of("2026-03-01 09:00:00 2", "2026-03-02 10:30:15 1", "2026-03-02 18:45:00 3"), storedCalls());
    }

    @Test
    public void laterImportAppendsOnlyNewerCalls() throws Exception {
        addCall("2026-03-01 09:00:00", 2);
        addCall("2026-03-02 10:30:15", 1);
        Start.launchMainActivity(true);
        Start.startRequestedService();

        addCall("2026-03-03 08:00:00", 5);
        addCall("2026-03-04 12:00:00", 3);
        Start.launchMainActivity(true);
        Start.startRequestedService();

        // The first two calls appear only once, so a second import adds only the calls that are
        // newer than what was already stored.
        assertEquals(List.of("2026-03-01 09:00:00 2", "2026-03-02 10:30:15 1", "2026-03-03 08:00:00 5", "2026-03-04 12:00:00 3"), storedCalls());
    }
}
