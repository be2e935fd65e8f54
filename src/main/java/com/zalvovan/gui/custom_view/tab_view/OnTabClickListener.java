/*
 * Callback through which CustomTabStrip reports the index of a clicked tab.
 */
package com.zalvovan.gui.custom_view.tab_view;

public interface OnTabClickListener {
    public void onTabClick(int position);
}
