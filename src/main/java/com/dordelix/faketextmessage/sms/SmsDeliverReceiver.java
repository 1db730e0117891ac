package com.dordelix.faketextmessage.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared only so that Android offers this app as the default SMS app. The app keeps that role
 * just long enough to write or delete messages, so incoming messages are left alone.
 */
public class SmsDeliverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
