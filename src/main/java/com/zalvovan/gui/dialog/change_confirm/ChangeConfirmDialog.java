/*
 * Wraps a ChangeConfirmView in an action-bar dialog fragment and forwards background, confirm
 * listener, input view, enabled state and password calls to that view.
 */
package com.zalvovan.gui.dialog.change_confirm;

import android.content.Context;
import android.view.View;

import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;

import java.util.Map;

public class ChangeConfirmDialog extends ActionBarDialogFragment {

	/**
	 * Only the three-argument constructor creates this view; the no-argument constructor leaves it
	 * null, so every forwarding method relies on an instance built through the other constructor.
	 */
	private ChangeConfirmView	view;

	public ChangeConfirmDialog(){

	}

	public ChangeConfirmDialog( Context inContext, int titleResourceId, Map<ActionType, View.OnClickListener> actions ){
		view = new ChangeConfirmView( inContext );
		setContent( titleResourceId, actions, view );
	}

	protected void setBackgroundResourceId( int backgroundResourceId ) {
		view.setBackgroundResource( backgroundResourceId );
	}

	protected void setConfirmListener( View.OnClickListener confirmListener ){
		view.setOnChangeConfirmListener( confirmListener );
	}

	protected void setInputView( View inputView) {
		view.setInputView( inputView );
	}

	public void applyState( boolean enabled, int infoTextId ){
		this.view.applyState(enabled, infoTextId) ;
	}

	public String getPassword(){
		return view.getPassword();
	}

}
