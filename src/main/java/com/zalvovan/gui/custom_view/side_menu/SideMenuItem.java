/*
 * Child entries that a side menu group may list, each with a title string resource and a selection
 * hook.
 */
package com.zalvovan.gui.custom_view.side_menu;

import com.zalvovan.autorecorder.R;

public enum SideMenuItem {
    FAVORITE_TALKS(R.string.main_menu_drawer_item_favorite_talks) {
        @Override
        protected void onSelect() {
        }
    },
    FAVORITE_SPEAKERS(R.string.main_menu_drawer_item_favorite_speakers) {
        @Override
        protected void onSelect() {
        }
    },
    FAVORITE_PLACES(R.string.main_menu_drawer_item_favorite_places) {
        @Override
        protected void onSelect() {
        }
    },
    FAVORITE_SEARCHES(R.string.main_menu_drawer_item_favorite_searches) {
        @Override
        protected void onSelect() {
        }
    },
    FAVORITE_FILTERS(R.string.main_menu_drawer_item_favorite_filters) {
        @Override
        protected void onSelect() {
        }
    };

    /**
     * String resource ID that SideMenuGroup.getChildTitleResId hands out for the row text.
     */
    private int titleResId;

    SideMenuItem(int titleResId) {
        this.titleResId = titleResId;
    }

    /**
     * Hook run by select(); each constant supplies its own body.
     */
    protected abstract void onSelect();

    public int getTitleResId() {
        return titleResId;
    }

    /**
     * Runs the hook and always reports the selection as handled.
     */
    public boolean select() {
        onSelect();
        return true;
    }
}
