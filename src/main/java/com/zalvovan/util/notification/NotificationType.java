/*
 * Describes each app notification by its title resource, an optional preference key resource that
 * lets the user turn it off, and the activity opened when it is tapped. Notifier.showNotification
 * posts a type only if isEnabled is true, and uses the target class as the tap destination. A null
 * target gives a notification that opens nothing.
 */
package com.zalvovan.util.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.authenticator_activity.AuthenticatorActivity;
import com.zalvovan.gui.settings_activity.SettingsActivity;

public enum NotificationType {
    LOW_BATTERY(R.string.notification_low_battery, R.string.pref_key_notification_low_battery, null) {},
    NOT_RECORDING_TALK(R.string.notification_not_recording_talk, R.string.pref_key_notification_not_recording, SettingsActivity.class) {},
    /**
     * Shares its preference key with NOT_RECORDING_TALK, so one setting switches both.
     */
    NOT_RECORDING_CALL(R.string.notification_not_recording_call, R.string.pref_key_notification_not_recording, SettingsActivity.class) {},
    DATABASE_FAILURE(R.string.notification_database_failure, -1, null) {},
    INTERNAL_STORAGE_FAILURE(R.string.notification_internal_storage_failure, -1, null) {},
    DEVICE_LOGGED_OUT(R.string.notification_device_logged_out, -1, AuthenticatorActivity.class);

    private int titleResId;
    private int prefKeyResId;
    private Class targetClass;

    NotificationType(int titleResId, int prefKeyResId, Class targetClass) {

        this.titleResId = titleResId;
        this.prefKeyResId = prefKeyResId;
        this.targetClass = targetClass;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean isEnabled(Context context) {
        // -1 marks types that cannot be disabled; otherwise the stored boolean defaults to true,
        // so a setting never written leaves the notification on.
        if (prefKeyResId != -1) {
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getString(R.string.shared_preferences),
                    Context.MODE_MULTI_PROCESS);

            return preferences.getBoolean(context.getString(prefKeyResId), true);
        } else {
            return true;
        }
    }

    public Class getTargetClass() {
        return targetClass;
    }
}
