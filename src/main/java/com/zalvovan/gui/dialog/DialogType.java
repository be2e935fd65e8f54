package com.zalvovan.gui.dialog;

import android.content.Context;
import android.os.Bundle;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.dialog.edit.EditSpeakerDialog;
import com.zalvovan.gui.dialog.edit.EditTarget;
import com.zalvovan.gui.dialog.edit.EditTextDialog;
import com.zalvovan.gui.dialog.list.ListDialog;
import com.zalvovan.gui.dialog.list.ListDialogType;

import java.util.List;

/** different dialogs */
public enum DialogType {
	/** ListDialog to manage speakers */
	LIST_MANAGE_SPEAKERS() {
		@Override
		public ActionBarDialogFragment createDialog(Context context, Bundle args, String originalText, List listItems) {
			// The list dialogs ignore args, originalText and listItems.
			return new ListDialog(context, ListDialogType.MANAGE_SPEAKERS, null, null);
		}
	},
	/** EditSpeakerDialog for a new speaker */
	EDIT_TEXT_NEW_SPEAKER() {
		@Override
		public ActionBarDialogFragment createDialog(Context context, Bundle args, String originalText, List listItems) {
			// Speaker dialogs receive the whole Bundle rather than a single extracted value.
			return new EditSpeakerDialog(context, EditTarget.NEW_SPEAKER, args, originalText, listItems);
		}
	},
	/** EditSpeakerDialog for an existing speaker */
	EDIT_TEXT_SPEAKER() {
		@Override
		public ActionBarDialogFragment createDialog(Context context, Bundle args, String originalText, List listItems) {
			return new EditSpeakerDialog(context, EditTarget.SPEAKER, args, originalText, listItems);
		}
	},
	/** ListDialog to manage tags */
	LIST_MANAGE_TAGS() {
		@Override
		public ActionBarDialogFragment createDialog(Context context, Bundle args, String originalText, List listItems) {
			return new ListDialog(context, ListDialogType.MANAGE_TAGS, null, null);
		}
	},
	/** EditTextDialog for a new tag */
	EDIT_TEXT_NEW_TAG() {
		@Override
		public ActionBarDialogFragment createDialog(Context context, Bundle args, String originalText, List listItems) {
			// A new tag has no id yet, so null is passed.
			return new EditTextDialog(context, EditTarget.NEW_TAG, null, originalText, listItems);
		}
	},
	/** EditTextDialog for an existing tag */
	EDIT_TEXT_TAG() {
		@Override
		public ActionBarDialogFragment createDialog(Context context, Bundle args, String originalText, List listItems) {
			// args must not be null for this type. The tag id is read under the key named by the
			// dialog_list_item_tag_id string resource.
			String tagId = args.getString(context.getString(R.string.dialog_list_item_tag_id));
			return new EditTextDialog(context, EditTarget.TAG, tagId, originalText, listItems);
		}
	};
	
	/** factory method defines method to get instance of the correct subclass of ActionBarDialogFragment.
	 * @param context (Activity)
	 * @param args arguments of the dialog, e.g. id of the selected tag
	 * @param originalText the text to edit by the dialog
	 * @param listItems set of items
	 * @return correct subclass of ActionBarDialogFragment
	 */
	public abstract ActionBarDialogFragment createDialog(Context context, Bundle args, String originalText, List listItems);
}
