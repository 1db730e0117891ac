package com.dordelix.faketextmessage.async;

import android.os.AsyncTask;

import com.dordelix.faketextmessage.FakeMessageHistory;
import com.dordelix.faketextmessage.MainActivity;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

// Asynchronous task to load message history from persistent storage
// Uses a shared lock so that only one read or write happens at a time
public class LoadFakeMessageHistoryAsync extends AsyncTask<String, Void, FakeMessageHistory> {
    private static final String TAG = "LoadFakeMsgHistoryAsync";
    private MainActivity activity;
    private ReentrantLock rwLock;

    public LoadFakeMessageHistoryAsync(MainActivity activity, ReentrantLock rwLock) {
        this.activity = activity;
        this.rwLock = rwLock;
    }

    @Override
    protected FakeMessageHistory doInBackground(String... strings) {
        try {
            // Reads and writes only exclude each other if this task and the writer are given the
            // same lock instance.
            rwLock.lock();
            // This writes the activity's field directly from the worker thread. On IOException the
            // field keeps its previous value, and that value is returned.
            activity.history = FakeMessageHistory.LoadFromFile(strings[0]);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            rwLock.unlock();
        }

        return activity.history;
    }

    @Override
    protected void onPostExecute(FakeMessageHistory messageHistory) {
    }
}
