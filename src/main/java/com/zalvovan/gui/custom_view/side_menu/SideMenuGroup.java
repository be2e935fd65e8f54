/*
 * Top-level side menu entries in display order, each with a title string resource, optional child
 * items and an action run on tap. performAction takes the caller's context and fragment manager
 * and either starts an activity with an ordinal extra or shows a dialog through DialogShower; it
 * returns whether the tap was handled.
 */
package com.zalvovan.gui.custom_view.side_menu;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.authenticator_activity.AuthType;
import com.zalvovan.gui.authenticator_activity.AuthenticatorActivity;
import com.zalvovan.gui.dialog.DialogType;
import com.zalvovan.gui.dialog.terms.TermsDialog;
import com.zalvovan.gui.settings_activity.SettingsActivity;
import com.zalvovan.gui.settings_activity.SettingsCategory;
import com.zalvovan.util.DialogShower;

public enum SideMenuGroup {
    ACCOUNT(R.string.main_menu_drawer_group_log_in, null) {
        @Override
        public String getTitle(Context context) {
            // Shows the stored username when one exists, otherwise the log-in title.
            return AccountSession.hasStoredUsername(context) ? AccountSession.getStoredUsername(context) : super.getTitle(context);
        }

        @Override
        public boolean performAction(Context context, FragmentManager fragmentManager) {
            // Logged-in users open the account settings screen and others open the authenticator
            // to log in. The extra carries an enum ordinal under a key read from a string
            // resource, so it stays meaningful only while that enum keeps its order.
            if (AccountSession.isLoggedIn(context)) {
                Intent intent = new Intent(context, SettingsActivity.class);
                intent.putExtra(context.getString(R.string.extra_settings_type), SettingsCategory.ACCOUNT.ordinal());
                context.startActivity(intent);
                return true;
            } else {
                AuthType authType = AuthType.LOG_IN;
                Intent authenticatorIntent = new Intent(context, AuthenticatorActivity.class);
                authenticatorIntent.putExtra(context.getString(R.string.extra_auth_type), authType.ordinal());
                context.startActivity(authenticatorIntent);
                return true;
            }
        }
    },
    /**
     * Opens the same settings activity as a logged-in ACCOUNT tap, but with the SETTINGS category.
     */
    SETTINGS(R.string.main_menu_drawer_group_settings, null) {
        @Override
        public boolean performAction(Context context, FragmentManager fragmentManager) {
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.putExtra(context.getString(R.string.extra_settings_type), SettingsCategory.SETTINGS.ordinal());
            context.startActivity(intent);
            return true;
        }
    },
    TAGS(R.string.main_menu_drawer_group_tags, null) {
        @Override
        public boolean performAction(Context context, FragmentManager fragmentManager) {
            // Tags and speakers follow the same pattern and differ only in the DialogType.
            DialogShower.showDialog(context, fragmentManager, DialogType.LIST_MANAGE_TAGS.createDialog(context, null, null, null));
            return true;
        }
    },
    SPEAKERS(R.string.main_menu_drawer_group_speakers, null) {
        @Override
        public boolean performAction(Context context, FragmentManager fragmentManager) {
            DialogShower.showDialog(context, fragmentManager, DialogType.LIST_MANAGE_SPEAKERS.createDialog(context, null, null, null));
            return true;
        }
    },
    PRIVACY_TERMS(R.string.main_menu_drawer_group_privacy_terms, null) {
        @Override
        public boolean performAction(Context context, FragmentManager fragmentManager) {
            DialogShower.showDialog(context, fragmentManager, new TermsDialog(context));
            return true;
        }
    };


    /**
     * Null for every constant here; getChildCount treats null as zero children.
     */
    private SideMenuItem[] children;

    protected int titleResId;

    SideMenuGroup(int titleResId, SideMenuItem[] children) {
        this.titleResId = titleResId;
        this.children = children;
    }

    public int getChildCount() {
        return children == null ? 0 : children.length;
    }

    /**
     * Precondition: index is below getChildCount(); with null children this throws
     * NullPointerException.
     */
    public SideMenuItem getChild(int index) {
        return children[index];
    }

    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    /**
     * Default for entries with no action; every constant here overrides it and returns true.
     */
    public boolean performAction(Context context, FragmentManager fragmentManager) {
        return false;
    }

    /**
     * Same precondition as getChild.
     */
    public int getChildTitleResId(int childPosition) {
        return children[childPosition].getTitleResId();
    }
}
