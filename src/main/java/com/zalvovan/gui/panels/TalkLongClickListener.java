/*
 * Forwards a long-clicked view and its fixed extras to an optional EventHandler.
 */
package com.zalvovan.gui.panels;

import android.os.Bundle;
import android.view.View;

import com.zalvovan.gui.screen.EventHandler;

public class TalkLongClickListener implements View.OnLongClickListener
{

	public TalkLongClickListener(EventHandler listener, Bundle extras)
	{
		this.listener = listener;
		this.extras = extras;
	}
	
	
	@Override
	public boolean onLongClick(View v)
	{
		if(listener!=null) listener.handleEvent(v, extras);
		// True consumes the long click even without a handler, so no ordinary click follows.
		return true;
	}
	
	
	private EventHandler listener;
	private Bundle extras;
}
