/*
 * Shows the general settings preferences from an XML resource and keeps their summaries and the
 * recorder service in step with the stored values. On creation it wires click handlers for the
 * timer and audio source rows, which pass the click to SettingItem. It then fills every summary
 * without messaging the service and starts listening for preference changes. Each change is mapped
 * back to a SettingItem and refreshed with initialized true, so the service is told. The listener
 * is registered in onCreate and removed in onDestroy, and runtime exceptions in these callbacks
 * are logged to Analytics instead of being thrown on.
 */
package com.zalvovan.gui.settings_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Passes initialized false, so only titles and summaries change and no intent reaches
     * RecorderService. Items outside the SETTINGS category, and items with no row in the layout,
     * are skipped.
     */
    public void applyAllSummaries(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);
        for (SettingItem setting : SettingItem.values()) {
            if (SettingsCategory.SETTINGS.equals(setting.getGroup())) {

                String key = context.getString(setting.getKeyResId());
                Preference preference = findPreference(key);
                if (preference != null) {
                    boolean value = true;
                    // The timer stores an int and audio sources a string, so getBoolean would
                    // throw ClassCastException for them; they get true, which their own refresh
                    // does not use for its text.
                    if (!SettingItem.OFF_RECORD_TIMER.equals(setting) && !SettingItem.AUDIO_SOURCES.equals(setting)) {
                        // A missing boolean counts as true.
                        value = preferences.getBoolean(key, true);
                    }
                    setting.refresh(context, getFragmentManager(), preference, value, false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            addPreferencesFromResource(R.xml.preferences);

            SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
            // Paired with the unregister in onDestroy; without it, changes would keep reaching
            // this fragment after it is destroyed.
            preferences.registerOnSharedPreferenceChangeListener(this);

            Preference timerPref = findPreference(getString(R.string.pref_key_off_record_timer));
            timerPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        SettingItem.OFF_RECORD_TIMER.onClick(SettingsFragment.this.getActivity(), SettingsFragment.this.getFragmentManager(), preference, true);

                        Analytics.logEvent(getActivity(), LoggedEvent.OFF_RECORD_TIMER_CLICKED_ON_SETTINGS);

                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
                    }
                    // Returning false leaves the click unconsumed, so the default preference
                    // handling still runs.
                    return false;
                }
            });

            Preference audioSourcesPref = findPreference(getString(R.string.pref_key_audio_sources));
            audioSourcesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        SettingItem.AUDIO_SOURCES.onClick(SettingsFragment.this.getActivity(), SettingsFragment.this.getFragmentManager(), preference, true);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
                    }
                    return false;
                }
            });
            // Runs after the XML is loaded, because findPreference finds rows only in the loaded
            // hierarchy.
            applyAllSummaries(getActivity());

        } catch (RuntimeException e) {
            // A failure here skips the rest of the setup steps and is only logged.
            Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        try {
            SettingItem setting = SettingItem.fromKey(getActivity(), key);
            // Keys that map to no item, and ACCOUNT items, are ignored here.
            if (setting != null && SettingsCategory.SETTINGS.equals(setting.getGroup())) {
                boolean value = true;
                if (!SettingItem.OFF_RECORD_TIMER.equals(setting) && !SettingItem.AUDIO_SOURCES.equals(setting)) {
                    value = preferences.getBoolean(key, true);
                }

                // Logs 1 or 0 for the value; the timer and audio source rows always log 1.
                Analytics.logEventFull(getActivity(), LoggedEvent.SETTINGS_CHANGED_ON_SETTINGS, key, value ? 1 : 0);

                Preference preference = findPreference(key);
                // Initialized true makes refresh forward the new value to the service.
                setting.refresh(getActivity(), getFragmentManager(), preference, value, true);
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
        }
    }
}
