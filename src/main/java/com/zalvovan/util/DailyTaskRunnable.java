package com.zalvovan.util;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * Runs the task, then reposts itself to run again a fixed 24 hours after it finishes.
 */
class DailyTaskRunnable implements Runnable {
    private final DailyTask task;
    private final Handler handler;
    private final Context context;

    DailyTaskRunnable(DailyTask task, Handler handler, Context context) {
        this.task = task;
        this.handler = handler;
        this.context = context;
    }

    // Runnable
    @Override
    public void run() {
        try {
            if (task != null)
                task.execute();
            // If the task throws, this repost is skipped and the daily chain ends.
            handler.postDelayed(this, DateUtils.DAY_IN_MILLIS);
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.UTIL_ERROR, e);
        }
    }
}
