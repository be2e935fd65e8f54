/*
 * Repaints highlights for the attached rows each time the list scrolls. When a touch scroll
 * begins, it clears the activity's focused view.
 */
package com.zalvovan.gui.dialog.list;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

class ListScrollListener implements AbsListView.OnScrollListener{

	final ListDialog dialog;

	ListScrollListener( ListDialog dialog ){
		this.dialog = dialog;
	}

	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ){
		// Adapter positions map to child indexes starting at 0: with firstVisibleItem 5 and three
		// rows visible, children 0 to 2 are checked. Only rows whose tag is present in
		// selectionCounts get updateItemBackground called.
		for( int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++ ){
			try{
				String currentItemOptionTag = ( (Bundle) dialog.listView.getChildAt( i - firstVisibleItem ).getTag() )
						.getString( dialog.getActivity().getString( R.string.dialog_list_item_tag_id ) );

				if( dialog.selectionCounts.containsKey( currentItemOptionTag ) ){
					dialog.updateItemBackground( dialog.selectionCounts.get( currentItemOptionTag ),
							( i - firstVisibleItem ) );
				}
			}catch( RuntimeException e ){
				Analytics.logRuntimeException( dialog.getActivity(), Category.GUI_ERROR, e );
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged( AbsListView view, int scrollState ){
		if( AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState ){
			try{
				View currentFocus = dialog.getActivity().getCurrentFocus();

				if( currentFocus != null ){
					currentFocus.clearFocus();
				}
			}catch( RuntimeException e ){
				Analytics.logRuntimeException( dialog.getActivity(), Category.GUI_ERROR, e );
			}
		}
	}
}
