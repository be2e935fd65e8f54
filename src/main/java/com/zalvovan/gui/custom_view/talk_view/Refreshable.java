/*
 * Declares a single no-argument callback, refresh, that implementors run on demand.
 */
package com.zalvovan.gui.custom_view.talk_view;

public interface Refreshable {
	public void refresh();
}
