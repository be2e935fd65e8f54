package com.zalvovan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * Starts RecorderService, with no extras, when this broadcast arrives.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Initialised first so the catch below can log a failure.
            Analytics.init(context);

            context.startService(new Intent(context, RecorderService.class));
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.UTIL_ERROR, e);
        }
    }
}
