// Stand-in for the phone's SMS store (content://sms), which Android's telephony provider serves and
// Robolectric lacks. The launcher and the tests register it with
// Robolectric.setupContentProvider(SmsStore.class, "sms"); the app's manifest never declares it.
// It keeps the rows it is given in memory, with only the columns and calls the app uses.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SmsStore extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "address", "body", "type", "date"};

    private final List<Object[]> rows = new ArrayList<>();
    private int lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** content://sms/inbox stores type 1, content://sms/sent type 2. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int type = "sent".equals(uri.getLastPathSegment()) ? 2 : 1;
        rows.add(new Object[] {++lastId, values.getAsString("address"), values.getAsString("body"),
                type, values.getAsLong("date")});
        return Uri.parse("content://sms/" + lastId);
    }

    /** content://sms gives every row, content://sms/<id> that row. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) {
            if (uri.getPathSegments().isEmpty() || uri.getLastPathSegment().equals(row[0].toString())) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /** Takes the app's "_id = ?" selection. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        rows.removeIf(row -> row[0].toString().equals(selectionArgs[0]));
        return before - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
