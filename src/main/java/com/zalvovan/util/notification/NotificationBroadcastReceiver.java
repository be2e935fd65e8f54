/*
 * Handles the broadcast sent by the recorder notification's action button and forwards it to
 * RecorderService as a start-service intent. A state name in the string-value extra means a state
 * change, sent as SET_RECORDER_STATUS with the original extras. A missing name means resetting the
 * audio sources to ALL, stored in preferences and sent as SET_AUDIO_SOURCES. Notifier fills that
 * extra with the next state's name, or null when there is none.
 */
package com.zalvovan.util.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalvovan.autorecorder.R;
import com.zalvovan.recorder.common.AudioSourceOption;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.common.RecorderState;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Initialised first so the failure log below also reaches Flurry.
            Analytics.init(context);

            SharedPreferences.Editor editor = context.getSharedPreferences(
                    context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS).edit();

            Intent serviceIntent = new Intent(context, RecorderService.class);
            Bundle extras = intent.getExtras();
            String stateString = extras.getString(
                    context.getString(R.string.extra_recorder_service_message_string_value));

            if (stateString != null) {
                // An unknown name throws IllegalArgumentException, and a missing extras bundle
                // gives a NullPointerException; both end in the catch below, and no service is
                // started.
                RecorderState state = RecorderState.valueOf(stateString);

                if (RecorderState.READY.equals(state)) {
                    // commit writes synchronously, so the active flag is stored before the service
                    // is started.
                    editor.putBoolean(context.getString(R.string.pref_key_active), true)
                            .commit();
                }

                serviceIntent.putExtra(context.getString(R.string.extra_recorder_service_message_type),
                        RecorderMessage.SET_RECORDER_STATUS.ordinal());
                serviceIntent.putExtras(intent.getExtras());
            } else {
                String allSourcesValue = AudioSourceOption.ALL.name();
                editor.putString(context.getString(R.string.pref_key_audio_sources), allSourcesValue)
                        .commit();

                serviceIntent.putExtra(context.getString(R.string.extra_recorder_service_message_type),
                        RecorderMessage.SET_AUDIO_SOURCES.ordinal());
                serviceIntent.putExtra(context.getString(R.string.extra_recorder_service_message_string_value),
                        allSourcesValue);
            }

            context.startService(serviceIntent);
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(context, Category.UTIL_ERROR, e);
        }
    }
}
