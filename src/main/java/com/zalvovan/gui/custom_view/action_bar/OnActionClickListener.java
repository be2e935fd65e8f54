/*
 * Callback through which CustomActionBar reports a clicked ActionType.
 */
package com.zalvovan.gui.custom_view.action_bar;

public interface OnActionClickListener {
    abstract void onActionClick(ActionType type);
}
