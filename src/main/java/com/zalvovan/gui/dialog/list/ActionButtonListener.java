package com.zalvovan.gui.dialog.list;

import android.view.View;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * Opens the action bar button's dialog with no item. Passing null matches no row, so every visible value is
 * collected.
 */
class ActionButtonListener implements View.OnClickListener{

	final ListDialog dialog;

	ActionButtonListener( ListDialog dialog ){
		this.dialog = dialog;
	}

	@Override
	public void onClick( View v ){
		try{
			dialog.showDialog( this.dialog.config.getActionBarDialog().createDialog( this.dialog.getActivity(), null, null, dialog.collectOtherItems( null ) ) );
			Analytics.logEventWithLabel( dialog.getActivity(), LoggedEvent.ACTION_CLICKED_ON_LIST_DIALOG, dialog.config.name() );
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( dialog.getActivity(), Category.GUI_ERROR, e );
		}
	}
}
