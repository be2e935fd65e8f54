/*
 * Holds the chosen talk widgets in one static list shared by every talk list, with membership
 * decided by talk id. toggleSelection adds a widget whose id is not yet chosen. Otherwise it
 * removes every widget with that id, setting each widget's selected look to match.
 * getSelectedTalkIds and getSelectedStartTimes return arrays in selection order, so one index
 * refers to the same widget in both.
 */
package com.zalvovan.gui.custom_view.talk_list;

import com.zalvovan.gui.custom_view.talk_widget_view.TalkWidgetView;

import java.util.ArrayList;
import java.util.List;

public class SelectedTalks {

	private final static List<TalkWidgetView> selectedViews = new ArrayList<TalkWidgetView>();

	public static int count() {

		return selectedViews.size();
	}

	public static void toggleSelection(TalkWidgetView newSelection) {

		// Membership goes by talk id, since another list shows the same talk in another widget.
		boolean isSelected = isSelected(newSelection.getTalkId());
		newSelection.setSelectedTalk(!isSelected);
		if (isSelected) {
			// Walks backwards so that remove(i) does not skip the next entry when several widgets
			// share the id.
			for (int i = selectedViews.size() - 1; i >= 0; i--) {
				if (selectedViews.get(i).getTalkId().equals(newSelection.getTalkId())) {
					selectedViews.remove(i).setSelectedTalk(false);
				}
			}
		}
		else {
			selectedViews.add(newSelection);
		}
	}

	public static boolean isSelected(String talkId) {

		for (TalkWidgetView v : selectedViews) {
			if (v.getTalkId().equals(talkId)) {
				return true;
			}
		}
		return false;
	}

	public static String[] getSelectedTalkIds() {

		String[] selectedTalkIds = new String[selectedViews.size()];
		for (int i = 0; i < selectedViews.size(); i++) {
			selectedTalkIds[i] = selectedViews.get(i).getTalkId();
		}
		return selectedTalkIds;
	}
	public static long[] getSelectedStartTimes() {

		long[] selectedStartTimes = new long[selectedViews.size()];
		for (int i = 0; i < selectedViews.size(); i++) {
			selectedStartTimes[i] = selectedViews.get(i).getStartTime();
		}
		return selectedStartTimes;
	}

	public static void clearSelection() {

		for (TalkWidgetView v : selectedViews) {
			v.setSelectedTalk(false);
		}
		selectedViews.clear();
	}
}
