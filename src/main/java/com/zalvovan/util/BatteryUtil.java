package com.zalvovan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvovan.autorecorder.R;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * Forwards battery low/okay broadcasts to RecorderService as a BATTERY_LOW message.
 */
public class BatteryUtil extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        // Each call registers a new instance, so calling it twice delivers every broadcast twice.
        context.registerReceiver(new BatteryUtil(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Analytics.init(context);

            boolean isLow;
            // Only the OKAY and LOW actions are forwarded; any other action returns without
            // starting the service.
            if (Intent.ACTION_BATTERY_OKAY.equalsIgnoreCase(intent.getAction())) {
                isLow = false;
            } else if (Intent.ACTION_BATTERY_LOW.equalsIgnoreCase(intent.getAction())) {
                isLow = true;
            } else {
                return;
            }

            Intent serviceIntent = new Intent(context, RecorderService.class);
            // Both states use the BATTERY_LOW type, sent as an ordinal, so reordering
            // RecorderMessage changes what the service reads.
            serviceIntent.putExtra(context.getString(R.string.extra_recorder_service_message_type), RecorderMessage.BATTERY_LOW.ordinal());
            serviceIntent.putExtra(context.getString(R.string.extra_recorder_service_message_boolean_value), isLow);
            context.startService(serviceIntent);
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.UTIL_ERROR, e);
        }
    }
}
