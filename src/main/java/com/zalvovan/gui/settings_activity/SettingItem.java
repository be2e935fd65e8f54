/*
 * Each constant stands for one settings preference and carries its category, its key string
 * resource and its on and off summary resources; constants override click handling, summary
 * display and the step that forwards a value to the recorder service. A fragment resolves a
 * changed key with fromKey and then calls refresh. refresh updates the shown text and, only when
 * its initialized flag is true, calls applyToService. applyToService starts RecorderService with
 * an intent holding a RecorderMessage ordinal plus a value. Stored values are read from the shared
 * preferences file named by a string resource.
 */
package com.zalvovan.gui.settings_activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;

import com.zalvovan.account.api.SecurityMode;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.account.authenticator.task.ListenerTask;
import com.zalvovan.account.authenticator.task.TaskCallback;
import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.authenticator_activity.AuthType;
import com.zalvovan.gui.authenticator_activity.AuthenticatorActivity;
import com.zalvovan.gui.dialog.NumberPickerDialog;
import com.zalvovan.gui.dialog.SecurityModeDialog;
import com.zalvovan.gui.dialog.alert.AlertDialog;
import com.zalvovan.gui.dialog.alert.AlertType;
import com.zalvovan.gui.dialog.list.ListDialog;
import com.zalvovan.gui.dialog.list.ListDialogType;
import com.zalvovan.gui.dialog.progress.LogOutTaskType;
import com.zalvovan.gui.dialog.progress.ProgressDialog;
import com.zalvovan.gui.panels.PanelType;
import com.zalvovan.recorder.common.AudioSourceOption;
import com.zalvovan.recorder.common.RecorderMessage;
import com.zalvovan.recorder.common.RecorderState;
import com.zalvovan.recorder.service.RecorderService;
import com.zalvovan.util.DialogShower;

import java.util.ArrayList;
import java.util.List;

public enum SettingItem {

    /**
     * The summary slots hold title resources here: refresh sets the preference title, not its
     * summary, to the on or off text.
     */
    ACTIVATE(SettingsCategory.SETTINGS, R.string.pref_key_active, R.string.pref_title_activate_on, R.string.pref_title_activate_off) {
        @Override
        public void refresh(Context context, FragmentManager fragmentManager, Preference preference, boolean active, boolean initialized) {
            preference.setTitle(active ? summaryOnRes : summaryOffRes);
            // With initialized false, as on first display, only the title changes and no intent is
            // sent.
            if (initialized) {
                applyToService(context, active);
            }
        }

        @Override
        protected void applyToService(Context context, boolean active) {
            Intent intent = new Intent(context, RecorderService.class);
            // Checked maps to READY and unchecked to OFF; the state is sent by constant name, so
            // renaming a RecorderState constant changes the value sent.
            RecorderState state = active ? RecorderState.READY : RecorderState.OFF;
            // The message type is sent as an ordinal, so reordering RecorderMessage constants
            // changes the number the service receives.
            intent.putExtra(context.getString(R.string.extra_recorder_service_message_type), RecorderMessage.SET_RECORDER_STATUS.ordinal());
            intent.putExtra(context.getString(R.string.extra_recorder_service_message_string_value), state.name());
            context.startService(intent);
        }
    },

    /**
     * Both summary slots are -1 because this item stores an int, not a boolean, so the base
     * refresh would show nothing; this constant builds its own summary.
     */
    OFF_RECORD_TIMER(SettingsCategory.SETTINGS, R.string.pref_key_off_record_timer, -1, -1) {
        @Override
        protected void onClick(Context context, FragmentManager fragmentManager, Preference preference, boolean active) {
            // MODE_MULTI_PROCESS makes reads see values written by another process.
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);
            // Defaults to 30 when nothing is stored; the picker is seeded with the current value
            // and limited to 1 through 1440 minutes.
            int value = preferences.getInt(context.getString(R.string.pref_key_off_record_timer), 30);
            DialogShower.showDialog(context, fragmentManager,
                    new NumberPickerDialog(context, R.string.pref_title_off_record_timer, R.string.pref_key_off_record_timer, value, 1, 1440));
        }

        @Override
        public void refresh(Context context, FragmentManager fragmentManager, Preference preference, boolean active, boolean initialized) {
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);
            int value = preferences.getInt(context.getString(R.string.pref_key_off_record_timer), 30);
            // Every literal x in the summary text is replaced with the number, so with 45 stored
            // each x becomes 45, including any x inside ordinary words.
            String title = context.getString(R.string.pref_summary_off_record_timer).replace("x", String.valueOf(value));
            // Singular form: drop the last character
            if (value == 1) {
                title = title.substring(0, title.length() - 1);
            }
            preference.setSummary(title);
            if (initialized) {
                applyToService(context, active);
            }
        }
    },

    /**
     * Uses the base refresh, so the summary follows the boolean; applyToService is the base no-op,
     * so nothing is sent to the service.
     */
    NOTIFY_LOW_BATTERY(SettingsCategory.SETTINGS, R.string.pref_key_notification_low_battery, R.string.pref_summary_notification_low_battery_on, R.string.pref_summary_notification_low_battery_off) {
    },

    /**
     * Behaves like NOTIFY_LOW_BATTERY: only the summary follows the stored boolean.
     */
    NOTIFY_NOT_RECORDING(SettingsCategory.SETTINGS, R.string.pref_key_notification_not_recording, R.string.pref_summary_notification_not_recording_on, R.string.pref_summary_notification_not_recording_off) {

    },

    /**
     * Keeps the base refresh for the summary and overrides only the service step, sending the
     * checked state as a boolean extra with a KEEP_AUDIO message.
     */
    KEEP_AUDIO(SettingsCategory.SETTINGS, R.string.pref_key_keep_audio, R.string.pref_summary_keep_audio_on, R.string.pref_summary_keep_audio_off) {
        @Override
        protected void applyToService(Context context, boolean keep) {
            Intent intent = new Intent(context, RecorderService.class);
            intent.putExtra(context.getString(R.string.extra_recorder_service_message_boolean_value), keep);
            intent.putExtra(context.getString(R.string.extra_recorder_service_message_type), RecorderMessage.KEEP_AUDIO.ordinal());
            context.startService(intent);
        }
    },

    AUDIO_SOURCES(SettingsCategory.SETTINGS, R.string.pref_key_audio_sources, -1, -1) {
        @Override
        protected void onClick(Context context, FragmentManager fragmentManager, Preference preference, boolean active) {
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);
            // Defaults to ALL. valueOf throws IllegalArgumentException if the stored string is not
            // an AudioSourceOption name; the fragment's click listener catches and logs that
            // exception.
            String selectedValue = preferences.getString(context.getString(R.string.pref_key_audio_sources), AudioSourceOption.ALL.name());

            List<String> selectedItems = new ArrayList<String>();
            // The dialog is given exactly one selected item, the stored option.
            selectedItems.add(AudioSourceOption.valueOf(selectedValue).name());

            DialogShower.showDialog(context, fragmentManager, new ListDialog(context, ListDialogType.AUDIO_SOURCES, null, selectedItems));
        }

        @Override
        public void refresh(Context context, FragmentManager fragmentManager, Preference preference, boolean active, boolean initialized) {
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);
            // The summary resource comes from the option itself, so each AudioSourceOption
            // supplies its own text.
            String value = preferences.getString(context.getString(keyResId), AudioSourceOption.ALL.name());
            preference.setSummary(AudioSourceOption.valueOf(value).getSummaryResId());
            if (initialized) {
                applyToService(context, active);
            }
        }

        // Ignores the active flag, re-reads the stored option name and sends it unchanged as the
        // string value of a SET_AUDIO_SOURCES message.
        @Override
        protected void applyToService(Context context, boolean active) {
            Intent intent = new Intent(context, RecorderService.class);
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);
            String selectedValue = preferences.getString(context.getString(R.string.pref_key_audio_sources), AudioSourceOption.ALL.name());
            intent.putExtra(context.getString(R.string.extra_recorder_service_message_type), RecorderMessage.SET_AUDIO_SOURCES.ordinal());
            intent.putExtra(context.getString(R.string.extra_recorder_service_message_string_value), selectedValue);
            context.startService(intent);
        }
    },

    CHANGE_PASSWORD(SettingsCategory.ACCOUNT, R.string.pref_key_change_password, -1, -1) {
        @Override
        protected void onClick(Context context, FragmentManager fragmentManager, Preference preference, boolean active) {
            AuthType authType = AuthType.CHANGE_PASSWORD;
            Intent intent = new Intent(context, AuthenticatorActivity.class);
            // The auth type is passed as an ordinal, so its meaning depends on the declaration
            // order of AuthType.
            intent.putExtra(context.getString(R.string.extra_auth_type), authType.ordinal());
            context.startActivity(intent);
        }
    },

    PASSWORD_PROTECTION(SettingsCategory.ACCOUNT, R.string.pref_key_security_mode, -1, -1) {
        @Override
        protected void onClick(Context context, FragmentManager fragmentManager, Preference preference, boolean active) {
            DialogShower.showDialog(context, fragmentManager, new SecurityModeDialog(context, preference));
        }

        @Override
        public void refresh(Context context, FragmentManager fragmentManager, Preference preference, boolean active, boolean initialized) {
            // With no stored username nothing happens: the summary keeps whatever the layout set
            // and no service call is made.
            String username = AccountSession.getStoredUsername(context);
            if (username != null) {
                AccountSession session = new AccountSession(context, username);
                SecurityMode mode = session.getSecurityMode();
                // A null security mode leaves the summary untouched.
                if (mode != null) {
                    preference.setSummary(mode.getLabelResId());
                }
                if (initialized) {
                    applyToService(context, active);
                }
            }
        }
    },

    LOG_OUT(SettingsCategory.ACCOUNT, R.string.pref_key_log_out, -1, -1) {
        @Override
        protected void onClick(final Context context, final FragmentManager fragmentManager, Preference preference, boolean active) {
            final String username = AccountSession.getStoredUsername(context);
            // Without a stored username the click is ignored; otherwise the logout waits for the
            // user to confirm in an alert dialog.
            if (username != null) {
                AlertDialog dialog = new AlertDialog(context, AlertType.LOG_OUT, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The progress dialog is shown before the task starts, so it is visible
                        // while the task runs.
                        final ProgressDialog langoutDialog = new ProgressDialog(context, LogOutTaskType.LOG_OUT);
                        langoutDialog.show(fragmentManager, context.getString(langoutDialog.getDialogTag()));
                        ListenerTask task = LogOutTaskType.LOG_OUT.createTask(context);
                        task.setListener(new TaskCallback() {

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onResult(Boolean result) {
                                // On completion, whatever the result, the panels are refreshed and
                                // the settings screen is closed. The cast throws
                                // ClassCastException unless the context given to onClick is a
                                // SettingsActivity.
                                PanelType.refreshAll();
                                ((SettingsActivity) context).finish();
                                // Allowing state loss lets the dismissal go through even after the
                                // finishing activity has saved its state, where a plain dismiss
                                // would throw.
                                langoutDialog.dismissAllowingStateLoss();
                            }
                        });

                        // The stored username is the only task parameter.
                        task.execute(new String[]{username});
                    }
                });
                dialog.show(fragmentManager, context.getString(dialog.getDialogTag()));
            }
        }
    };

    private SettingsCategory group;
    /**
     * String resource id of the preference key; fromKey and the fragment resolve it to a string
     * before comparing it with stored keys.
     */
    protected int keyResId;
    /**
     * Resources for the on and off summaries. A value of -1 marks an item with no boolean summary,
     * and the base refresh then skips both the summary and the service step.
     */
    protected int summaryOnRes;
    protected int summaryOffRes;

    SettingItem(SettingsCategory category, int keyResId, int summaryOnRes, int summaryOffRes) {
        this.group = category;
        this.keyResId = keyResId;
        this.summaryOnRes = summaryOnRes;
        this.summaryOffRes = summaryOffRes;
    }

    /**
     * Linear scan that resolves each key resource and compares strings. Returns the first match,
     * or null for a key that no constant owns.
     */
    public static SettingItem fromKey(Context context, String key) {
        for (SettingItem setting : SettingItem.values()) {
            if (context.getString(setting.getKeyResId()).equals(key)) {
                return setting;
            }
        }
        return null;
    }

    public SettingsCategory getGroup() {
        return group;
    }

    /**
     * Does nothing by default; only items that have a click listener override it.
     */
    protected void onClick(Context context, FragmentManager fragmentManager, Preference preference, boolean active) {
    }

    public void refresh(Context context, FragmentManager fragmentManager, Preference preference, boolean active, boolean initialized) {
        // Example: KEEP_AUDIO with active true shows summaryOnRes and, when initialized, sends its
        // KEEP_AUDIO intent; CHANGE_PASSWORD has -1 in both slots, so neither step happens.
        int value = active ? summaryOnRes : summaryOffRes;
        if (value != -1) {
            preference.setSummary(value);
            if (initialized) {
                applyToService(context, active);
            }
        }
    }

    /**
     * No-op by default; constants that send messages to the recorder service override it.
     */
    protected void applyToService(Context context, boolean active) {
    }

    public int getKeyResId() {
        return keyResId;
    }
}
