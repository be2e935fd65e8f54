/*
 * Callback fired when either SecurityModeView checkbox changes.
 */
package com.zalvovan.gui.authenticator_activity;

public interface OnSecurityModeChangedListener
{
	public void onSecurityModeChanged();
}
