/*
 * Copies the device call log into the app's SQLite table each time the service is started. Each
 * row's millisecond timestamp becomes a "yyyy-MM-dd HH:mm:ss" string. When the table is empty
 * every row is saved; otherwise only rows strictly later than the newest stored string, read
 * through DatabaseHelper, are saved. onStartCommand creates the formatter and helper before the
 * copy runs, since the other methods use both.
 */
package com.fendarel.callresponsevisualiser;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.CallLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallLogHelper extends Service {

    private SimpleDateFormat simpleDateFormat;
    private DatabaseHelper databaseHelper;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        databaseHelper = new DatabaseHelper(this);
        appendCallLogs(this);
        return Service.START_STICKY;
    }

    private void appendCallLogs(Context context) {
        boolean emptyTable = databaseHelper.isLogTableEmpty();
        // Skipped for an empty table, so isAppendAllowed is never handed a null last date.
        String checkDate = emptyTable ? null : returnCheckDate();
        Uri callLogUri = CallLog.Calls.CONTENT_URI;

        try {
            Cursor c = context.getContentResolver().query(callLogUri, null, null, null, null);
            int date = c.getColumnIndex(CallLog.Calls.DATE);
            int type = c.getColumnIndex(CallLog.Calls.TYPE);

            while (c.moveToNext()) {
                // The DATE column holds epoch milliseconds, so formatting to whole seconds gives
                // two calls in the same second equal strings.
                String callDate = simpleDateFormat.format(Long.valueOf(c.getString(date)));
                // Integers representing call types: 1: INCOMING, 2: OUTGOING, 3:MISSED
                int callType = Integer.parseInt(c.getString(type));

                if (!emptyTable) {
                    // The comparison is strict, so a log at exactly the stored newest second
                    // counts as already saved and is skipped.
                    boolean updateTable = isAppendAllowed(checkDate, callDate);
                    if (updateTable) databaseHelper.saveCallLogs(callDate, callType);
                } else {
                    databaseHelper.saveCallLogs(callDate, callType);
                }
            }
            c.close();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private boolean isAppendAllowed(String lastRecordedDate, String logDate) {
        boolean appendCallLogs = false;
        Date lastCheck = null;
        Date logCheck = null;

        try {
            lastCheck = simpleDateFormat.parse(lastRecordedDate);
            logCheck = simpleDateFormat.parse(logDate);

            if (lastCheck != null) {
                appendCallLogs = lastCheck.compareTo(logCheck) < 0;
            }
        } catch (ParseException parseDates) {
            parseDates.printStackTrace();
        }

        return appendCallLogs;
    }

    private String returnCheckDate() {
        String checkDate;
        Cursor cursor = databaseHelper.returnMostRecentDate();
        // The table is known to be non-empty here, so the single-row cursor has a row to read.
        cursor.moveToNext();
        checkDate = cursor.getString(0);
        cursor.close();
        return checkDate;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
