/*
 * Forwards list row clicks to the dialog and logs any runtime failure instead of letting it
 * propagate.
 */
package com.zalvovan.gui.dialog.list;

import android.view.View;
import android.widget.AdapterView;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

class ItemClickListener implements AdapterView.OnItemClickListener{

	final ListDialog dialog;

	ItemClickListener( ListDialog dialog ){
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick( AdapterView parent, View view, int position, long id ){
		try{
			// Converts the adapter position into an index among the attached child views: position
			// 12 with first visible row 10 becomes child 2.
			dialog.handleItemClick( view, ( position - this.dialog.listView.getFirstVisiblePosition() ) );
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( dialog.getActivity(), Category.GUI_ERROR, e );
		}
	}
}
