package com.dordelix.faketextmessage.fakemessagehistory;

import com.dordelix.faketextmessage.FakeMessageHistory;

/**
 * Told whenever a message is added to or removed from the history.
 */
public interface OnHistoryChangedListener {
    void onHistoryChanged(FakeMessageHistory history);
}
