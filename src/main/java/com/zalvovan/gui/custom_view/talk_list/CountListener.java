/*
 * Callback through which a list reports its total talk count after each load.
 */
package com.zalvovan.gui.custom_view.talk_list;

public interface CountListener {

	void onCountChanged(int count);
}
