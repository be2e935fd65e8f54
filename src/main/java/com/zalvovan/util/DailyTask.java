package com.zalvovan.util;

/**
 * Work run by DailyTaskScheduler at local midnight, then daily.
 */
public interface DailyTask {
    void execute();
}
