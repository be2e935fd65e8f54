/*
 * Receives push broadcasts and hands their extras unchanged to PushNotificationsService, logging
 * any runtime failure instead of throwing.
 */
package com.zalvovan.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class PushNotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Initialised first so Flurry receives any failure logged below.
            Analytics.init(context);

            Bundle extras = intent.getExtras();
            Intent serviceIntent = new Intent(context, PushNotificationsService.class);
            // The service does all parsing; this receiver only copies the bundle.
            serviceIntent.putExtras(extras);

            context.startService(serviceIntent);
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(context, Category.UTIL_ERROR, e);
        }
    }
}
