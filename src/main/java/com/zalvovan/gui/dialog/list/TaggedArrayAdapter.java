package com.zalvovan.gui.dialog.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvovan.autorecorder.R;
import com.zalvovan.recorder.common.AudioSourceOption;

/**
 * Creates a special adapter, that will tag list items with AudioSourceOptions, of which values must be used for the items.
 */
public class TaggedArrayAdapter extends ArrayAdapter<Object>{

	private Context context;

	public TaggedArrayAdapter( Context context, int resource, int textViewResourceId ){
		super( context, resource, textViewResourceId, AudioSourceOption.values() );
		this.context = context;
	}

	/**
	 * Tags each row with a Bundle that maps the dialog_list_item_tag_id string to the name of the
	 * AudioSourceOption at the same position.
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		View view = super.getView( position, convertView, parent );

		//Creating the tag for item
		Bundle tagBundle = new Bundle();
		// Indexing values() by position works because the adapter was built from that same array,
		// in the same order.
		tagBundle.putString( context.getString( R.string.dialog_list_item_tag_id ), AudioSourceOption.values()[ position ].name() );
		view.setTag( tagBundle );

		return view;
	}
	
}
