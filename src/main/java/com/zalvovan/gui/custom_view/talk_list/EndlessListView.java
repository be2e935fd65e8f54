/*
 * Shows the talk ids from one loader query as a list that grows in pages of fifty rows as the user
 * scrolls. The cursor from the LoaderController is read in full into talkIds, and updateAdapter
 * shows the first page. Each scroll to the bottom runs a NewItemsTask, which takes the next slice
 * through getNewItems and adds it through appendItems; the loading flag blocks a second request
 * until then. setControllers must run before setQuery or restartLoader, because neither starts a
 * loader without a LoaderController. For the interval query, a DailyTaskScheduler task is kept
 * under refreshId, and its execute call reloads the cursor.
 */
package com.zalvovan.gui.custom_view.talk_list;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.gui.panels.TalkAction;
import com.zalvovan.gui.panels.TalkClickListener;
import com.zalvovan.gui.panels.TalkLongClickListener;
import com.zalvovan.gui.dialog.ActionBarDialogListener;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.util.DailyTask;
import com.zalvovan.util.DailyTaskScheduler;
import com.zalvovan.util.loader.LoaderController;
import com.zalvovan.util.loader.LoaderRegistry;
import com.zalvovan.util.loader.LoaderType;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.ArrayList;
import java.util.List;

public class EndlessListView extends ListView implements LoaderManager.LoaderCallbacks<Cursor>,
		AbsListView.OnScrollListener, DailyTask {

	/**
	 * Rows added per step; it also divides the row count to give the page number sent with the
	 * scroll event.
	 */
	private final int PAGE_SIZE = 50;
	private EventHandler clickListener;
	private TalkListAdapter adapter;
	/**
	 * Every talk id from the last cursor. It is null until a load finishes and again after
	 * setQuery, and the adapter shows only a prefix of it.
	 */
	private List<String> talkIds;
	private int loaderId = LoaderRegistry.generateId();
	private LoaderController loaderController;
	private ActionBarDialogListener dialogListener;
	/**
	 * Set when onScroll starts a page request and cleared in appendItems, so scroll events during
	 * a running NewItemsTask start no second one.
	 */
	private boolean loading;
	private LoaderType query;
	private Bundle queryArgs;
	/**
	 * Handle of the daily reload task from DailyTaskScheduler; -1 means none is scheduled.
	 */
	private int refreshId = -1;
	private boolean endReached = false;
	private CountListener countListener;

	public EndlessListView(Context context) {

		super(context);
		init();
	}

	public EndlessListView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	public EndlessListView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	private void readTalkIds(Cursor data) {

		// A null cursor leaves the previous talkIds in place.
		if (data != null) {
			talkIds = new ArrayList<String>();
			for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
				talkIds.add(Column.TALK_ID.readString(data));
			}
		}
	}

	private void init() {

		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		setOnScrollListener(this);
	}

	private void updateAdapter() {

		if (talkIds == null) {
			adapter = null;
			setAdapter(adapter);
		}
		else {
			int talkCount = talkIds.size();
			Bundle clickBundle = new Bundle();
			clickBundle.putString(getContext().getString(R.string.extra_component_event_list_type), query.name());
			clickBundle.putString(getContext().getString(R.string.extra_component_event_type),
					TalkAction.CLICK_TALK.name());
			TalkClickListener clickListener = new TalkClickListener(this.clickListener, clickBundle);
			Bundle longClickBundle = new Bundle();
			longClickBundle.putString(getContext().getString(R.string.extra_component_event_list_type), query.name());
			longClickBundle.putString(getContext().getString(R.string.extra_component_event_type),
					TalkAction.LONG_CLICK_TALK.name());
			TalkLongClickListener longClickListener = new TalkLongClickListener(this.clickListener,
					longClickBundle);
			// A new adapter starts with getNewItems while adapter is still null, which gives at
			// most talkIds 0 to 49.
			if (adapter == null) {
				adapter = new TalkListAdapter(getContext(), getNewItems(), clickListener, longClickListener,
						loaderController, dialogListener);
				setAdapter(adapter);
			}
			else {

				// The existing adapter takes the fresh listeners, so rows bound later carry the
				// current EventHandler; clear() then drops the rows it showed.
				adapter.setListeners(clickListener, longClickListener);
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			// Reports the size of talkIds, the full result count, not the number of rows shown so
			// far.
			if (countListener != null) {
				countListener.onCountChanged(talkCount);
			}
		}
	}

	private void setData(Cursor data) {

		readTalkIds(data);
		updateAdapter();
	}

	public void restartLoader() {

		// Destroy then init forces a fresh cursor for the same query; this does nothing until both
		// setQuery and setControllers have run.
		if (query != null && loaderController != null) {
			loaderController.destroyLoader(loaderId);
			loaderController.initLoader(loaderId, this);
		}
	}

	public void handleLoadResult(Loader<Cursor> loader, Cursor data) {

		try {
			setData(data);
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}
	}

	public void setQuery(LoaderType query, Bundle queryArgs, CountListener countListener) {

		this.countListener = countListener;
		if (this.query != null && loaderController != null) {
			loaderController.destroyLoader(loaderId);
		}
		this.query = query;
		this.queryArgs = queryArgs;
		// Adapter and ids are reset so the list stays empty until the new load finishes; a null
		// query starts no loader.
		adapter = null;
		talkIds = null;
		setAdapter(adapter);
		if (this.query != null && loaderController != null) {
			loaderController.initLoader(loaderId, this);
		}
	}

	public void setControllers(LoaderController loaderController, ActionBarDialogListener dialogListener) {

		this.loaderController = loaderController;
		this.dialogListener = dialogListener;
	}

	public void appendItems(List<String> newTalkIds) {

		// Cleared even for a null or empty page, so a later scroll can ask again.
		loading = false;
		if (newTalkIds != null && !newTalkIds.isEmpty() && adapter != null) {
			adapter.addAll(newTalkIds);
			adapter.notifyDataSetChanged();
		}
	}

	public void loadMore() {

		new NewItemsTask(this).execute();
	}

	public void refreshItems() {

		updateAdapter();
	}

	public void updateAutoRefresh() {

		try {
			// Only the interval query gets a daily reload; any other query cancels a task left
			// from before, and the -1 check keeps a second task from being scheduled.
			if (LoaderType.TALK_IDS_BY_INTERVAL.equals(query)) {
				if (refreshId == -1) {
					refreshId = DailyTaskScheduler.schedule(getContext(), this);
				}
			}
			else {
				if (refreshId != -1) {
					DailyTaskScheduler.cancel(refreshId);
					refreshId = -1;
				}
			}
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}
	}

	@Override
	public void execute() {

		try {
			if (refreshId != -1) {
				if (query != null && loaderController != null) {
					loaderController.destroyLoader(loaderId);
					loaderController.initLoader(loaderId, this);
				}
			}
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}
	}

	public List<String> getNewItems() {

		// Copies the next slice, starting at the adapter's count. With 120 ids and 100 shown it
		// returns ids 100 to 119; with 100 and 100 it returns an empty list.
		List<String> newTalkIds = new ArrayList<String>();
		if (talkIds != null) {
			int currentFirstInx = 0;
			if (adapter != null) {
				currentFirstInx = adapter.getCount();
			}
			int currentLastInx = currentFirstInx + PAGE_SIZE;
			newTalkIds.addAll(talkIds.subList(currentFirstInx, Math.min(talkIds.size(), currentLastInx)));
		}
		return newTalkIds;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		try {
			// Builds a loader only for this view's id and a set query, and each creation refreshes
			// the daily schedule.
			if (id == loaderId && query != null) {
				updateAutoRefresh();
				return query.createLoader(getContext(), queryArgs);
			}
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		handleLoadResult(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		try {
			if (refreshId != -1) {
				DailyTaskScheduler.cancel(refreshId);
				refreshId = -1;
			}
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		try {
			if (talkIds != null && lastVisibleItem >= totalItemCount) {
				// More ids remain while there are fewer rows than talkIds holds. With 50 rows of
				// 120 ids, the next page loads and the event value is 50 / 50 = 1.
				if (totalItemCount < talkIds.size() && !loading) {
					loading = true;
					loadMore();
					Analytics.logEventWithValue(getContext(), LoggedEvent.SCROLL_ON_ENDLESS_LIST, totalItemCount
							/ PAGE_SIZE);
				}
				else {
					if (!endReached) {
						Analytics.logEvent(getContext(), LoggedEvent.END_OF_LIST_ON_ENDLESS_LIST);
						endReached = true;
					}
				}
			}
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		try {
			view.getParent().clearChildFocus(view);
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(getContext(), Category.GUI_ERROR, e);
		}
	}

	public void setOnClickListeners(EventHandler eventHandler) {

		this.clickListener = eventHandler;
	}
}
