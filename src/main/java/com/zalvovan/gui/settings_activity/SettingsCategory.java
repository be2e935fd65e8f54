/*
 * Splits the settings items into two screens, each with a title resource and a factory for the
 * fragment that shows that screen.
 */
package com.zalvovan.gui.settings_activity;

import android.app.Fragment;

import com.zalvovan.autorecorder.R;

public enum SettingsCategory {

    SETTINGS(R.string.dialog_settings_title) {
        @Override
        public Fragment createFragment() {
            return new SettingsFragment();
        }
    },
    ACCOUNT(R.string.dialog_account_settings_title) {
        @Override
        public Fragment createFragment() {
            return new AccountSettingsFragment();
        }
    };

    private int titleResId;

    SettingsCategory(int titleResId) {
        this.titleResId = titleResId;
    }

    /**
     * Each call returns a new fragment instance.
     */
    public abstract Fragment createFragment();

    public int getTitleResId() {
        return titleResId;
    }
}
