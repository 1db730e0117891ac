package com.dordelix.faketextmessage.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Declared only so that Android offers this app as the default SMS app; see SmsDeliverReceiver.
 */
public class RespondViaMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
