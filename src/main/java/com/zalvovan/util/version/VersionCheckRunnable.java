/*
 * Launches one version fetch: VersionCheckTask posts this runnable to VersionChecker's handler,
 * and each run creates a new VersionFetchTask, because an AsyncTask instance can execute only
 * once.
 */
package com.zalvovan.util.version;

import android.content.Context;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * Initiate a version check operation.
 */
class VersionCheckRunnable implements Runnable {
    final VersionCheckTask outer;
    private final Context context;

    VersionCheckRunnable(final VersionCheckTask outer, final Context context) {
        this.outer = outer;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            new VersionFetchTask(context).execute();
        } catch(final RuntimeException ex) {
            Analytics.logRuntimeException(context, Category.UTIL_ERROR, ex);
        }
    }
}
