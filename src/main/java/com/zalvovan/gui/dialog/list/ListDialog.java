/*
 * Shows a cursor-backed list inside an action-bar dialog fragment whose sizing, loader, adapter
 * and selection behaviour come from a ListDialogType config. The constructor builds the list view
 * and layout. onCreateView attaches the adapter and starts a loader on the activity's loader
 * manager, and onDestroyView destroys that loader. Row clicks arrive through ItemClickListener.
 * ListScrollListener repaints highlights as rows appear. Selection changes are kept as added and
 * removed deltas, which onPause hands to the config to save.
 */
package com.zalvovan.gui.dialog.list;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;
import com.zalvovan.gui.dialog.DialogSize;
import com.zalvovan.util.DialogShower;
import com.zalvovan.util.loader.LoaderRegistry;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListDialog extends ActionBarDialogFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	ListView	listView;
	/**
	 * Maps each selected item's tag to the value it was selected with. ListScrollListener reads it
	 * to repaint rows, and onPause folds the pending deltas into it.
	 */
	Map<String, Integer>	selectionCounts;
	ListDialogType config;


	/**
	 * Generated per instance, so onCreateLoader can recognise its own loader among others on the
	 * activity's shared loader manager.
	 */
	private final int	loaderId		= LoaderRegistry.generateId();
	private String talkId;
	/**
	 * Holds the tags selected or deselected since the last onPause. In multiple-selection mode it
	 * works with removedItems so that opposite toggles cancel: a tag switched on and then off ends
	 * up in neither list.
	 */
	private List<String> addedItems;
	private List<String> removedItems;
	private int selectedValue;

	public ListDialog(){

	}

	/**
	 * Each preselected item starts with value 0, which equals the selected value passed to setup.
	 * In multiple-selection mode its first click therefore deselects it. A null list starts with
	 * nothing selected.
	 */
	public ListDialog( Context context, ListDialogType config, String talkId, List<String> selectedItems ){
		Map<String, Integer> selectedMap = new HashMap<>();

		//Init selection with zero values
		if( selectedItems != null ){
			for( String selectedItem : selectedItems ){
				selectedMap.put( selectedItem, 0 );
			}
		}

		setup( context, config, talkId, selectedMap, 0 );
	}

	/**
	 * Collects list items on the dialog (except the one passed).
	 */
	List<String> collectOtherItems( String lastClickedItemValue ){
		// Reads only the rows currently attached as child views, so off-screen rows are left out.
		// A null argument excludes nothing, and every row whose text equals the argument is
		// skipped.
		List<String> result = new ArrayList<>();

		for( int i = 0; i < listView.getChildCount(); i++ ){
			String currentValue = ( (TextView) listView.getChildAt( i ).findViewById( config.getTextViewId() ) ).getText()
					.toString();

			if( !currentValue.equals( lastClickedItemValue ) ){
				result.add( currentValue );
			}
		}

		return result;
	}

	/**
	 * A frequency of -1 clears the row's background, and any other frequency paints the highlight
	 * colour. listViewIndex is a child index, not an adapter position. The method does nothing in
	 * NOT_SELECTABLE mode.
	 */
	void updateItemBackground( int itemFrequency, int listViewIndex ){
		if( !SelectionMode.NOT_SELECTABLE.equals( config.getSelectionMode() ) ){
			if( itemFrequency == -1 ){
				//Means it should not be selected
				listView.getChildAt( listViewIndex ).setBackgroundResource( android.R.color.transparent );
			}else if( itemFrequency < selectedValue ){
				//Means it should be highlighted
				listView.getChildAt( listViewIndex ).setBackgroundResource( R.color.material_teal_light );
			}else{
				listView.getChildAt( listViewIndex ).setBackgroundResource( R.color.material_teal_light );
			}
		}
	}

	/**
	 * Order matters here: config must be set before anything reads it, and listView must exist
	 * before setSelectedItems installs its scroll listener. setContent must receive the finished
	 * layout.
	 */
	private void setup( Context context, ListDialogType config, String talkId, Map<String, Integer> selection, int selectedValue ){
		this.config = config;
		this.talkId = talkId;
		this.addedItems = new ArrayList<>();
		removedItems = new ArrayList<>();
		this.selectedValue = selectedValue;

		listView = new ListView( context );

		if( DialogSize.FULLSCREEN.equals( this.config.getContainerType() ) ){
			setStyle( STYLE_NO_TITLE, R.style.DialogFragment_Material_Animated );
		}

		//Initializing the action bar if any
		Map<ActionType, View.OnClickListener> actions = new HashMap<>();
		ActionType actionBarButton = this.config.getActionBarButton();
		if( actionBarButton != null ){
			actions.put( actionBarButton, new ActionButtonListener( this ) );
		}

		//Checking the selection mode
		switch( this.config.getSelectionMode() ){
			case MULTIPLE_SELECTION:
				this.listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
				break;
			case SINGLE_SELECTION:
				this.listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
			default:
				break;
		}

		//Click listener
		this.listView.setOnItemClickListener( new ItemClickListener( this ) );

		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT );
		// Weight 1 with WRAP_CONTENT lets the list fill the vertical space left in the layout.
		listParams.weight = 1;
		this.listView.setLayoutParams( listParams );

		//Create the layout which the dialog will be setup with
		LinearLayout layout = new LinearLayout( context );
		layout.setOrientation( LinearLayout.VERTICAL );
		layout.addView( listView );

		//Setting up selected items
		this.setSelectedItems( selection );

		//Set the layout and title
		setContent( this.config.getTitleResId(), actions, layout );

		if( DialogSize.FULLSCREEN.equals( this.config.getContainerType() ) ){
			enableResize();
		}
	}

	/**
	 * Rows are identified by the string stored in the text view's Bundle tag under the
	 * dialog_list_item_tag_id key, not by their displayed text.
	 */
	void handleItemClick( View clickedScreenItem, int listViewIndex ){
		TextView clickedTextView = ( (TextView) clickedScreenItem.findViewById( this.config.getTextViewId() ) );
		String clickedValue = clickedTextView.getText().toString();
		String clickedItemTag = ( (Bundle) clickedTextView.getTag() ).getString( this.getActivity().getString(
				R.string.dialog_list_item_tag_id ) );

		switch( this.config.getSelectionMode() ){
			case SINGLE_SELECTION:
				// Single selection keeps only the latest click as its delta. Clicking an
				// unselected A leaves addedItems as [A] and removedItems empty, then closes the
				// dialog.
				addedItems.clear();
				removedItems.clear();

				if( this.selectionCounts.containsKey( clickedItemTag ) ){
					this.removedItems.add( clickedItemTag );
					this.selectionCounts.remove( clickedItemTag );
				}else{
					this.addedItems.add( clickedItemTag );
					this.selectionCounts.put( clickedItemTag, this.selectedValue );
				}

				dismiss();
				Analytics.logEventWithLabel( this.getActivity(), LoggedEvent.ITEM_SELECTED_ON_LIST_DIALOG, config.name() );
				break;
			case MULTIPLE_SELECTION:
				// An item counts as selected when its stored value is at least selectedValue.
				// Deselecting clears the row's background, and selecting paints it.
				if( this.selectionCounts.containsKey( clickedItemTag )
						&& this.selectionCounts.get( clickedItemTag ) >= this.selectedValue ){
					this.selectionCounts.remove( clickedItemTag );
					this.updateItemBackground( -1, listViewIndex );

					if( this.addedItems.contains( clickedItemTag ) ){
						this.addedItems.remove( clickedItemTag );
					}else if( !this.removedItems.contains( clickedItemTag ) ){
						this.removedItems.add( clickedItemTag );
					}
				}else{
					this.selectionCounts.put( clickedItemTag, this.selectedValue );
					this.updateItemBackground( this.selectedValue, listViewIndex );

					if( this.removedItems.contains( clickedItemTag ) ){
						this.removedItems.remove( clickedItemTag );
					}else if( !this.addedItems.contains( clickedItemTag ) ){
						this.addedItems.add( clickedItemTag );
					}

				}
				break;
			case NOT_SELECTABLE:
				showDialog( this.config.getListAction().createDialog( this.getActivity(), (Bundle) clickedTextView.getTag(),
						clickedValue, collectOtherItems( clickedValue ) ) );
				Analytics.logEventWithLabel( this.getActivity(), LoggedEvent.ITEM_CLICKED_ON_LIST_DIALOG, config.name() );
				break;
			default:
				break;
		}
	}

	final void showDialog( ActionBarDialogFragment dialog ){
		DialogShower.showDialog( this.getActivity(), this.getFragmentManager(), dialog );
	}

	@Override
	public int getDialogTag(){
		if( DialogSize.FULLSCREEN.equals( this.config.getContainerType() ) ){
			return R.string.dialog_fullscreen_tag;
		}

		return super.getDialogTag();
	}

	/**
	 * Expects the adapter set in onCreateView to be a CursorAdapter. If the cast fails or the
	 * adapter is missing, the error is logged and no swap happens.
	 */
	public void swapAdapterCursor( final Loader loader, Cursor cursor ){
		try{
			CursorAdapter adapter = (CursorAdapter) this.listView.getAdapter();
			adapter.swapCursor( cursor );
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( getActivity(), Category.GUI_ERROR, e );
		}
	}

	/**
	 * Replaces the selection map, turning null into an empty map, and clears the current
	 * highlights. Repainting then depends on the scroll listener installed here. In NOT_SELECTABLE
	 * mode the method does nothing and selectionCounts stays null.
	 */
	public void setSelectedItems( Map<String, Integer> selection ){
		if( !SelectionMode.NOT_SELECTABLE.equals( this.config.getSelectionMode() ) ){
			this.clearHighlights();
			this.selectionCounts = selection;

			if( this.selectionCounts == null ){
				this.selectionCounts = new HashMap<>();
			}

			this.listView.setOnScrollListener( new ListScrollListener( this ) );
		}
	}

	public void clearHighlights(){
		if( !SelectionMode.NOT_SELECTABLE.equals( this.config.getSelectionMode() ) ){
			for( int i = 0; i < this.listView.getChildCount(); i++ ){
				this.listView.getChildAt( i ).setBackgroundResource( android.R.color.transparent );
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader( int id, Bundle args ){
		try{
			// Returns null for a foreign id, when the config creates no loader, or when creation
			// throws.
			if( id == this.loaderId ){
				CursorLoader loader = this.config.createLoader( this.listView.getContext() );

				if( loader != null ){
					return loader;
				}
			}
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( getActivity(), Category.GUI_ERROR, e );
		}

		return null;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
		try{
			// Needs the attached activity and fragment manager, so it runs here rather than in
			// setup. The loader then fills the adapter through onLoadFinished.
			this.listView.setAdapter( this.config.createAdapter( getActivity(), getFragmentManager() ) );
			this.getActivity().getLoaderManager().initLoader( this.loaderId, null, this );
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( getActivity(), Category.GUI_ERROR, e );
		}

		return super.onCreateView( inflater, container, savedInstanceState );
	}

	@Override
	public void onDestroyView(){
		try{
			// The loader started in onCreateView lives in the activity's loader manager.
			this.getActivity().getLoaderManager().destroyLoader( this.loaderId );
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( getActivity(), Category.GUI_ERROR, e );
		}

		super.onDestroyView();
	}

	@Override
	public void onLoadFinished( Loader<Cursor> loader, Cursor data ){
		this.swapAdapterCursor( loader, data );
	}

	@Override
	public void onLoaderReset( Loader<Cursor> loader ){
		try{
			( (CursorAdapter) this.listView.getAdapter() ).swapCursor( null );
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( getActivity(), Category.GUI_ERROR, e );
		}
	}

	@Override
	public void onPause(){
		super.onPause();

		try{
			// Saves the deltas, applies them to selectionCounts, and clears both lists so the next
			// pause saves only newer changes. With added [B] and removed [A], the map drops A and
			// maps B to selectedValue.
			if( !SelectionMode.NOT_SELECTABLE.equals( this.config.getSelectionMode() ) ){
				config.saveSelection( this.getActivity(), this.talkId, this.addedItems, this.removedItems );

				for( String removedItem : this.removedItems ){
					this.selectionCounts.remove( removedItem );
				}
				for( String addedItem : this.addedItems ){

					this.selectionCounts.put( addedItem, this.selectedValue );
				}

				this.removedItems.clear();
				this.addedItems.clear();
			}
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( getActivity(), Category.GUI_ERROR, e );
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		try{
			// A new listener is registered on every resume, and it removes itself after its first
			// layout pass.
			getDialog().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener( new DialogLayoutListener( this ) );
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( getActivity(), Category.GUI_ERROR, e );
		}
	}

}
