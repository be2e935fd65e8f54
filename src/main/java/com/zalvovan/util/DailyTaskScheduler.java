package com.zalvovan.util;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each task's first run is at the next local midnight; the returned id is the handler's list
 * index.
 */
public class DailyTaskScheduler {
    private static final List<Handler> tasks = new ArrayList<>();

    public static int schedule(Context context, DailyTask task) {
        // Posts to the calling thread's Looper, so the caller needs one.
        Handler handler = new Handler();
        scheduleNextRun(context, handler, task);
        tasks.add(handler);
        return tasks.indexOf(handler);
    }

    public static void cancel(int taskId) {
        // The slot stays, so the other tasks keep their ids.
        Handler handler = tasks.set(taskId, null);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    private static void scheduleNextRun(Context context, Handler handler, DailyTask task) {
        Calendar now = Calendar.getInstance();

        Calendar next = DateUtil.clearTime(Calendar.getInstance());
        next.add(Calendar.DATE, 1);

        // Delay until tomorrow's midnight, e.g. 1.5 hours when called at 22:30.
        handler.postDelayed(new DailyTaskRunnable(task, handler, context), next.getTimeInMillis() - now.getTimeInMillis());
    }
}
