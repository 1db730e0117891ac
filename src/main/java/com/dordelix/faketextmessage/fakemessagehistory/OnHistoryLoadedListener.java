package com.dordelix.faketextmessage.fakemessagehistory;

import com.dordelix.faketextmessage.FakeMessageHistory;

/**
 * Told once the saved message history has been read from its file.
 */
public interface OnHistoryLoadedListener {
    void onHistoryLoaded(FakeMessageHistory history);
}
