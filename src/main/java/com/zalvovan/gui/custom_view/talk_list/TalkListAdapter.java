/*
 * Supplies one TalkWidgetView per talk id to the endless list, built on ArrayAdapter over the id
 * list given to the constructor. Widgets are cached in talkWidgets by id and returned for that id
 * whatever convertView holds, so each widget keeps its own state across scrolls. Each getView
 * rebinds the click, long-click, loader and dialog listeners, the talk id and the selection state
 * from SelectedTalks. Count, items and ids all read talkIds; a failure is logged and gives null or
 * 0.
 */
package com.zalvovan.gui.custom_view.talk_list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.talk_widget_view.TalkWidgetView;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.util.loader.LoaderController;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.gui.panels.TalkClickListener;
import com.zalvovan.gui.panels.TalkLongClickListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TalkListAdapter extends ArrayAdapter<String> {

	/**
	 * Capacity 100 covers two pages of fifty before resizing; this class only adds entries.
	 */
	private Map<String, TalkWidgetView> talkWidgets = new LinkedHashMap<String, TalkWidgetView>(100);
	private Context context;
	private List<String> talkIds;
	private TalkClickListener clickListener;
	private TalkLongClickListener longClickListener;
	private LoaderController loaderController;
	private ActionBarDialogListener dialogListener;

	public TalkListAdapter(Context context, List<String> talkIds, TalkClickListener clickListener,
			TalkLongClickListener longClickListener, LoaderController loaderController,
			ActionBarDialogListener dialogListener) {

		// context, layout resource id, list of data
		super(context, R.layout.view_talk_widget, talkIds);
		this.context = context;
		// The same list is handed to ArrayAdapter, so addAll and clear on the adapter change what
		// getCount and getView read.
		this.talkIds = talkIds;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		this.loaderController = loaderController;
		this.dialogListener = dialogListener;
	}

	public TalkWidgetView getTalkWidget(String talkId) {

		return talkWidgets.get(talkId);
	}

	public String getTalkId(int position) {

		try {
			return talkIds.get(position);
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(context, Category.GUI_ERROR, e);
		}
		return null;
	}

	public void setListeners(TalkClickListener clickListener, TalkLongClickListener longClickListener) {

		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
	}

	public void putTalkWidget(String talkId, TalkWidgetView newTalk) {

		talkWidgets.put(talkId, newTalk);
	}

	@Override
	public int getCount() {

		try {
			return talkIds.size();
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(context, Category.GUI_ERROR, e);
		}
		return 0;
	}

	@Override
	public String getItem(int position) {

		return getTalkId(position);
	}

	@Override
	public long getItemId(int position) {

		try {
			// The id is the hash of the talk id, so a row keeps its id when its position shifts.
			return talkIds.get(position).hashCode();
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(context, Category.GUI_ERROR, e);
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TalkWidgetView talk = null;
		try {
			String talkId = talkIds.get(position);
			// convertView is ignored: the cached widget for this id is reused, or a new one is
			// made and cached.
			talk = getTalkWidget(talkId);
			if (talk == null) {
				talk = new TalkWidgetView(parent.getContext());
				putTalkWidget(talkId, talk);
			}
			talk.setOnClickListener(clickListener);
			talk.setOnLongClickListener(this.longClickListener);
			talk.setInitLoaderRequestListener(loaderController);
			talk.setDialogRequestListener(dialogListener);
			talk.setData(talkId);
			// Selection is read by id, so the widget shows as selected if that talk was chosen in
			// any list.
			talk.setSelectedTalk(SelectedTalks.isSelected(talkId));
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(context, Category.GUI_ERROR, e);
		}
		return talk;
	}
}
