/*
 * Static helpers over the Telephony SMS content provider: insert a row into the Inbox or Sent
 * folder, read the inserted row back as a FakeMessage, log rows, and delete a row by id. The
 * fragments make this app the default SMS app before calling the write and delete helpers.
 */
package com.dordelix.faketextmessage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

public final class FakeMessageManager {

    private static final String TAG = "FakeMessageManager";

    private FakeMessageManager() {}

    /**
     * Puts only address, body and date; no type column is set, so which folder the row lands in is
     * decided by the uri passed. Returns the new row's uri, or null when the provider refuses the
     * insert.
     */
    public static Uri writeMessage(Context context, Uri type, String number, String msgBody, long scheduledDate)
    {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Telephony.TextBasedSmsColumns.ADDRESS, number);
        contentValues.put(Telephony.TextBasedSmsColumns.BODY, msgBody);
        contentValues.put(Telephony.TextBasedSmsColumns.DATE, scheduledDate);

        return contentResolver.insert(type, contentValues);
    }

    public static FakeMessage writeInboxMessage(Context context, String number, String msgBody, long scheduledDate)
    {
        Uri uri = writeMessage(context, Telephony.Sms.Inbox.CONTENT_URI, number, msgBody, scheduledDate);
        return readMessage(context, uri);
    }

    public static FakeMessage writeSentMessage(Context context, String number, String msgBody, long scheduledDate)
    {
        Uri uri = writeMessage(context, Telephony.Sms.Sent.CONTENT_URI, number, msgBody, scheduledDate);
        return readMessage(context, uri);
    }

    /**
     * Returns the first row as a FakeMessage. Returns null when the uri is null (a refused insert)
     * or the query gives no cursor or no rows.
     */
    public static FakeMessage readMessage(Context context, Uri messageUri) {
        if (messageUri == null)
            return null;

        // Queries the single-row uri returned by the insert, with all columns.
        Cursor cursor = context.getContentResolver().query(messageUri, null, null, null, null);

        if (cursor != null) {
            // Only the first row is read: the loop returns on its first pass after closing the
            // cursor.
            while (cursor.moveToNext()) {
                FakeMessage message = new FakeMessage();
                message.id = cursor.getInt(cursor.getColumnIndex(Telephony.Sms._ID));
                message.address = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
                message.body = cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY));
                message.type = FakeMessage.convertIntToType(cursor.getInt(cursor.getColumnIndex(Telephony.Sms.TYPE)));
                message.dateMillis = cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE));

                cursor.close();
                return message;
            }
            cursor.close();
        }

        return null;
    }

    /**
     * Logs every column of every row under uri at debug level and returns nothing; a null cursor
     * ends it quietly.
     */
    public static void readMessages(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor == null)
            return;

        // iterate the rows in result
        while (cursor.moveToNext()) {
            // iterate the columns in one row
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Log.d(TAG, cursor.getColumnName(i) + ": " + cursor.getString(i));
            }
        }
        cursor.close();
    }

    /**
     * Deletes through the all-SMS uri, so inbox and sent rows alike match on _ID; the id is bound
     * as a selection argument. Returns the number of rows deleted, 0 when none matched.
     */
    public static int deleteMessage(Context context, int id)
    {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Telephony.Sms.CONTENT_URI;
        String where = Telephony.Sms._ID + " = ?";
        String[] selectionArgs = new String[] { id + "" };
        return cr.delete(uri, where, selectionArgs);
    }

}
