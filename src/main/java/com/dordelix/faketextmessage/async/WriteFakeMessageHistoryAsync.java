/*
 * Writes a message history to the file path passed as the task's first argument on a background
 * thread, holding a ReentrantLock shared with other callers so that writes and reads using the
 * same lock never overlap.
 */
package com.dordelix.faketextmessage.async;

import android.os.AsyncTask;

import com.dordelix.faketextmessage.FakeMessageHistory;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class WriteFakeMessageHistoryAsync extends AsyncTask<String, Void, Void> {
    private static final String TAG = "WriteFakeMsgHistAsync";
    private FakeMessageHistory history;
    private ReentrantLock rwLock;

    public WriteFakeMessageHistoryAsync(FakeMessageHistory history, ReentrantLock rwLock) {
        this.history = history;
        this.rwLock = rwLock;
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            rwLock.lock();
            // At least one path argument is required. An IOException is only printed, so the
            // caller cannot tell a failed write from a successful one.
            FakeMessageHistory.WriteToFile(this.history, strings[0]);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The lock is released even when the write throws, so later loads and writes waiting
            // on it are not blocked.
            rwLock.unlock();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }
}
