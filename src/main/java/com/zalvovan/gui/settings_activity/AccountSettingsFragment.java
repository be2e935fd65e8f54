/*
 * Shows the account preference screen and keeps it in step with stored values, handing both clicks
 * and display updates to SettingItem. onCreate inflates the preferences and registers this
 * fragment as a SharedPreferences listener. It then wires three click handlers and refreshes the
 * remaining account items once; onDestroy unregisters the listener. Each later change to an
 * account-group key is logged and refreshes that one preference. onResume closes the host activity
 * whenever no account is logged in.
 */
package com.zalvovan.gui.settings_activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.autorecorder.R;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * A fragment which shows account preferences.
 */
public class AccountSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            addPreferencesFromResource(R.xml.account_preferences);

            // Pairs with the unregister call in onDestroy.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            // findPreference returns null if the key is missing from the XML. The resulting
            // exception is caught by the outer try, which skips every remaining setup step in
            // onCreate.
            findPreference(getString(R.string.pref_key_change_password))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        SettingItem.CHANGE_PASSWORD.onClick(
                                getActivity(), getFragmentManager(), preference, true);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
                    }
                    // Returning false marks the click as not handled by this listener, so the
                    // framework's default click handling for the preference still runs.
                    return false;
                }
            });
            findPreference(getString(R.string.pref_key_security_mode))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        SettingItem.PASSWORD_PROTECTION.onClick(
                                getActivity(), getFragmentManager(), preference, true);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
                    }
                    return false;
                }
            });
            findPreference(getString(R.string.pref_key_log_out))
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        SettingItem.LOG_OUT.onClick(
                                getActivity(), getFragmentManager(), preference, true);
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
                    }
                    return false;
                }
            });

            // Refreshes every account-group item except the change-password and log-out entries,
            // so they show current values when the screen opens. Items whose key is not on this
            // screen are skipped by the null check.
            for (SettingItem item : SettingItem.values()) {
                if (SettingsCategory.ACCOUNT.equals(item.getGroup())
                        && !SettingItem.CHANGE_PASSWORD.equals(item)
                        && !SettingItem.LOG_OUT.equals(item)) {
                    Preference pref = findPreference(
                            getActivity().getString(item.getKeyResId()));
                    if (pref != null) {
                        // Same call as in onSharedPreferenceChanged except for the last argument,
                        // which is true there.
                        item.refresh(getActivity(), getFragmentManager(), pref, true, false);
                    }
                }
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Stops changes made after destruction from reaching this fragment.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to this screen with no logged-in account closes
        // the activity.
        if (!AccountSession.isLoggedIn(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // fromKey can return null for keys with no SettingItem; those keys and keys outside
            // the account group are ignored.
            SettingItem pref = SettingItem.fromKey(getActivity(), key);
            if (pref != null && SettingsCategory.ACCOUNT.equals(pref.getGroup())) {
                Analytics.logEventFull(getActivity(),
                        LoggedEvent.SETTINGS_CHANGED_ON_ACCOUNT_SETTINGS, key, 1L);
                // findPreference(key) is null when the key is not on this screen, and that null is
                // passed on as is.
                pref.refresh(getActivity(), getFragmentManager(), findPreference(key), true, true);
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
        }
    }
}
