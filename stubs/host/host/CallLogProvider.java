// Stand-in for the phone's call log, which Robolectric lacks (its query of CallLog.Calls.CONTENT_URI
// answers null): a ContentProvider for CallLog's authority that keeps the calls inserted into it in
// memory and answers a query with their CallLog.Calls.DATE (milliseconds) and TYPE, newest first as
// a phone's call log does when no order is asked (the app asks none). It holds no call of its own.
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CallLogProvider extends ContentProvider {

    private final List<ContentValues> calls = new ArrayList<>();

    /** Registers a new, empty call log with Robolectric's content resolver. */
    public static void register() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    public static void addCall(ContentResolver resolver, long dateMillis, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.DATE, dateMillis);
        values.put(CallLog.Calls.TYPE, type);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        calls.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, calls.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls.DATE, CallLog.Calls.TYPE});
        List<ContentValues> newestFirst = new ArrayList<>(calls);
        newestFirst.sort(Comparator.comparing((ContentValues call) -> call.getAsLong(CallLog.Calls.DATE)).reversed());
        for (ContentValues call : newestFirst) {
            cursor.addRow(new Object[]{call.getAsLong(CallLog.Calls.DATE), call.getAsInteger(CallLog.Calls.TYPE)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
