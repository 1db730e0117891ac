package com.dordelix.faketextmessage.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared only so that Android offers this app as the default SMS app; see SmsDeliverReceiver.
 */
public class WapPushDeliverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
