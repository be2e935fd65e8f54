/*
 * Maps each action-bar action to the drawable shown for it. CustomActionBar tags its views with
 * these constants and reports them to OnActionClickListener, and addActionButton reads getIconRes
 * for a button's icon.
 */
package com.zalvovan.gui.custom_view.action_bar;

import com.zalvovan.autorecorder.R;

/**
 * This enumeration allows the developer to define what the
 * {@link com.zalvovan.gui.custom_view.action_bar.CustomActionBar} should
 * do or show.
 *
 */
public enum ActionType {
    SIDE_MENU(R.drawable.ic_sidebar),
    /**
     * HOME has no drawable and carries -1; it tags the title view rather than an added button.
     */
    HOME(-1),
    BACK(R.drawable.ic_back),
    DONE(R.drawable.ic_done),
    SEARCH_START(R.drawable.ic_search_start),
    SEARCH_BACK(R.drawable.ic_search_back),
    SEARCH(R.drawable.ic_search),
    EDIT(R.drawable.ic_edit),
    ADD(R.drawable.ic_add),
    SHARE(R.drawable.ic_mail),
    DELETE(R.drawable.ic_delete),
    MULTI_SHARE(R.drawable.ic_mail),
    MULTI_DELETE(R.drawable.ic_delete);

    private int iconRes;

    ActionType(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
