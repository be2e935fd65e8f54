package com.zalvovan.recorder.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * Keep-alive: a repeating wakeup alarm that starts RecorderService again if it is not running.
 */
public class RecorderServiceAlarm extends BroadcastReceiver {

  private static final long REPEAT_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

  public static void startAlarm(Context context) {
    Analytics.logEvent(context, LoggedEvent.SERVICE_ALIVE_ON_RECORDER_ALARM);
    scheduleAlarm(context);
  }

  private static void scheduleAlarm(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, RecorderServiceAlarm.class);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

    // Clears any earlier schedule for this PendingIntent first. The first trigger is now, so it
    // fires at once.
    alarmManager.cancel(pendingIntent);
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
        REPEAT_INTERVAL, pendingIntent);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      Analytics.init(context);
      Analytics.logEvent(context, LoggedEvent.SERVICE_ALIVE_ON_RECORDER_ALARM);
      Intent serviceStartIntent = new Intent(context, RecorderService.class);
      // No message type extra, so onStartCommand treats this as a bare start.
      context.startService(serviceStartIntent);
    } catch (RuntimeException e) {
      Analytics.logRuntimeException(context, Category.RECORDER_ERROR, e);
    }
  }
}
