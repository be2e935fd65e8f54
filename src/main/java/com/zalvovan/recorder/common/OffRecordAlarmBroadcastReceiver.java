package com.zalvovan.recorder.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalvovan.autorecorder.R;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * Schedules a one-shot wakeup alarm; when it fires, RecorderService is told to return the recorder
 * to READY.
 */
public class OffRecordAlarmBroadcastReceiver extends BroadcastReceiver {

  private boolean offRecordActive;

  public void startOffRecordTimer(Context context) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, OffRecordAlarmBroadcastReceiver.class);
    // Same target class and request code 0 as in cancelOffRecordTimer, so both resolve to the same
    // PendingIntent and cancel can match this alarm.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

    SharedPreferences settings = context.getSharedPreferences(
        context.getString(R.string.shared_preferences), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    int minutesSetting = settings.getInt(context.getString(R.string.pref_key_off_record_timer), 30);
    // Minutes to milliseconds; the default of 30 gives 1,800,000 ms.
    int millisSetting = minutesSetting * 60 * 1000;

    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisSetting, pendingIntent);
    offRecordActive = true;
  }

  public void cancelOffRecordTimer(Context context) {
    Intent intent = new Intent(context, OffRecordAlarmBroadcastReceiver.class);
    // Must equal the PendingIntent built in startOffRecordTimer, or cancel matches nothing.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
    offRecordActive = false;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      Analytics.init(context);
      Intent serviceStartIntent = new Intent(context, RecorderService.class);
      // The type travels as the enum ordinal, so reordering RecorderMessage changes what the
      // service decodes.
      serviceStartIntent.putExtra(context.getString(R.string.extra_recorder_service_message_type),
          RecorderMessage.SET_RECORDER_STATUS.ordinal());
      serviceStartIntent.putExtra(context.getString(R.string.extra_recorder_service_message_string_value),
          RecorderState.READY.name());
      context.startService(serviceStartIntent);
      offRecordActive = false;
    } catch (RuntimeException e) {
      Analytics.logRuntimeException(context, Category.RECORDER_ERROR, e);
    }
  }
}
