package com.zalvovan.gui.panels;

import android.os.Bundle;
import android.view.View;

import com.zalvovan.gui.screen.EventHandler;

/** An <code>OnClickListener</code> passing the clicked view and its extras to an <code>EventHandler</code>.
 *
 */
public class TalkClickListener implements View.OnClickListener
{
	public TalkClickListener(EventHandler listener, Bundle extras)
	{
		this.listener = listener;
		this.extras = extras;
	}
	
	@Override
	public void onClick(View v)
	{
		// A null handler makes the click a no-op. The same extras Bundle reference is passed on
		// every click.
		if(listener!=null) listener.handleEvent(v, extras);
	}
	
	private Bundle extras;
	private EventHandler listener;
}
