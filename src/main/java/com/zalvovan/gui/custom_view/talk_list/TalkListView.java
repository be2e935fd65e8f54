/*
 * Wraps the view_talk_list layout and forwards setup to the EndlessListView found under
 * R.id.talk_list, keeping the title in step with the list's talk count. loadTalks gives the list a
 * CountListener that rewrites the title after each load and logs any failure instead of throwing.
 * setControllers should run before loadTalks or setData, because the list starts no loader without
 * a controller.
 */
package com.zalvovan.gui.custom_view.talk_list;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.util.loader.LoaderController;
import com.zalvovan.util.loader.LoaderType;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class TalkListView extends FrameLayout {

	public TalkListView(Context context) {

		super(context);
		init();
	}

	public TalkListView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	final void setTalkCount(int talkCount) {

		TextView view = (TextView) findViewById(R.id.talk_list_title);
		StringBuilder builder = new StringBuilder();
		// Gives "1 talk" for one and, for example, "0 talks" or "3 talks" otherwise.
		builder.append(talkCount).append(" talk");
		if (talkCount != 1) {
			builder.append("s");
		}
		view.setText(builder);
	}

	private void init() {

		addView(inflate(getContext(), R.layout.view_talk_list, null));
	}

	public void refresh() {

		((EndlessListView) findViewById(R.id.talk_list)).restartLoader();
	}

	public void loadTalks(LoaderType query, Bundle queryArgs) {

		EndlessListView listView = (EndlessListView) findViewById(R.id.talk_list);
		listView.setQuery(query, queryArgs, new CountListener() {

			@Override
			public void onCountChanged(int talkCount) {

				try {
					setTalkCount(talkCount);
				}
				catch (RuntimeException e) {
					Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
				}
			}
		});
	}

	public void setControllers(LoaderController loaderController, ActionBarDialogListener dialogListener) {

		EndlessListView listView = (EndlessListView) findViewById(R.id.talk_list);
		listView.setControllers(loaderController, dialogListener);
	}

	public void setData(LoaderType query) {

		// The null args go to the query's createLoader as they are.
		loadTalks(query, null);
	}

	public void setOnClickListeners(EventHandler eventHandler) {

		EndlessListView listView = (EndlessListView) findViewById(R.id.talk_list);
		listView.setOnClickListeners(eventHandler);
		// Rebuilds the list's listeners at once so rows carry the new handler.
		listView.refreshItems();
	}
}
