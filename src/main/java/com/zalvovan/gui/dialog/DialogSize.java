package com.zalvovan.gui.dialog;

/** size of dialog */
public enum DialogSize {
	/** full screen size */
	FULLSCREEN,
	/** fixed size */
	FIXED,
	/** fixed width, wrap text content for height */
	WRAP_CONTENT
}
