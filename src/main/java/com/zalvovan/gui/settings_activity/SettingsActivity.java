/*
 * Hosts the preference fragment for one SettingsCategory, chosen by an integer extra holding the
 * category's ordinal, under a custom action bar whose back action behaves like the system back
 * key. onCreate picks or recovers the fragment, and onResume adds it to the content container only
 * if it is not already attached. Slide animations are requested on entry in onCreate and for the
 * reverse direction in onPause. onStart initialises Analytics each time the activity becomes
 * visible.
 */
package com.zalvovan.gui.settings_activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.action_bar.CustomActionBar;
import com.zalvovan.gui.custom_view.action_bar.OnActionClickListener;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * An activity which shows the preferences of one settings category.
 *
 * @see SettingItem
 */
public class SettingsActivity extends FragmentActivity {
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            setContentView(R.layout.activity_settings);

            // A missing extra defaults to 0, the first category. An out-of-range value throws
            // ArrayIndexOutOfBoundsException, which the catch below logs, leaving fragment null
            // and the screen empty.
            SettingsCategory type = SettingsCategory.values()[getIntent()
                    .getIntExtra(getString(R.string.extra_settings_type), 0)];

            CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.settings_action_bar);

            actionBar.setTitle(type.getTitleResId());
            actionBar.setOnActionClickListener(new OnActionClickListener() {
                @Override
                public void onActionClick(ActionType actionType) {
                    switch (actionType) {
                        // BACK is the only action handled; any other action is just logged with
                        // its name.
                        case BACK:
                            onBackPressed();
                            break;
                        default:
                            Analytics.logEventWithLabel(SettingsActivity.this,
                                    LoggedEvent.UNEXPECTED_ACTION_ON_SETTINGS_ACTIVITY,
                                    actionType.name());
                            break;
                    }
                }
            });

            // A recreated activity gets its fragment back from the fragment manager.
            fragment = savedInstanceState == null ? type.createFragment()
                    : getFragmentManager().findFragmentById(R.id.settings_content);
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when another activity starts on top, not only when this
        // one finishes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The isAdded check stops repeated resumes, and a recreated activity whose fragment
            // the manager already restored, from adding it twice. A null fragment (after a failed
            // onCreate) adds nothing.
            if (fragment != null && !fragment.isAdded()) {
                FragmentTransaction mainTransaction = getFragmentManager().beginTransaction();
                mainTransaction.add(R.id.settings_content, fragment);
                mainTransaction.commit();
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Called in onStart, so each return to the foreground calls it again.
            Analytics.init(this);
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }
}
