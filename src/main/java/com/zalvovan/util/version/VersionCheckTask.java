/*
 * Timer callback scheduled by VersionChecker.start; the Timer calls it on its own thread, so each
 * run posts a VersionCheckRunnable to the handler created in start, moving the fetch launch onto
 * that handler's thread.
 */
package com.zalvovan.util.version;

import android.content.Context;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.util.TimerTask;

/**
 * Queue up a version check on the UI thread.
 */
class VersionCheckTask extends TimerTask {
    private final Context context;

    VersionCheckTask(final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            VersionChecker.handler.post(new VersionCheckRunnable(this, context));
        } catch(final RuntimeException ex) {
            Analytics.logRuntimeException(context, Category.UTIL_ERROR, ex);
        }
    }
}
