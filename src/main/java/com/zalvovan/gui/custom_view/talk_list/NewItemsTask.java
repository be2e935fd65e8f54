/*
 * Computes the list's next page of talk ids on a background thread through getNewItems and hands
 * it back to the list on the main thread through appendItems.
 */
package com.zalvovan.gui.custom_view.talk_list;

import android.os.AsyncTask;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.util.List;

class NewItemsTask extends AsyncTask<Void, Integer, List<String>> {

	final EndlessListView endlessList;

	NewItemsTask(EndlessListView endlessList) {

		this.endlessList = endlessList;
	}

	protected List<String> loadNewItems(Void... voids) {

		try {
			return endlessList.getNewItems();
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(endlessList.getContext(), Category.GUI_ERROR, e);
		}
		// A null result still reaches appendItems, which then only clears the loading flag.
		return null;
	}

	protected void deliverItems(List<String> newTalks) {

		try {
			endlessList.appendItems(newTalks);
		}
		catch (RuntimeException e) {
			Analytics.logRuntimeException(endlessList.getContext(), Category.GUI_ERROR, e);
		}
	}

	@Override
	protected List<String> doInBackground(Void... voids) {

		return loadNewItems(voids);
	}

	@Override
	protected void onPostExecute(List<String> newTalks) {

		deliverItems(newTalks);
	}
}
