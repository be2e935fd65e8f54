package com.zalvovan.gui.dialog;

/** Use a listener to communicate between a ActionBarDialogFragment and an Activity. */
public interface ActionBarDialogListener {
	
	/** for different intents from DialogFragments onto Activity
	 * @param dialog that sends the event */
	public void onDialogEvent(ActionBarDialogFragment dialog);
}
