package com.zalvovan.gui.panels;

/**The actions that can be performed on a talk.
 * 
 *
 */
public enum TalkAction
{
	
	/**
	 * Declaration order fixes each ordinal(), so reordering changes ordinal values.
	 */
	CLICK_TALK,
	
	LONG_CLICK_TALK,
	
	GO_TO_TALK
}
