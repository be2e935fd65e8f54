package com.zalvovan.gui.dialog.edit;

import android.content.Context;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.SpeakerDao;
import com.zalvovan.content_provider.dao.TagDao;

/**
 * An enum of all the targets (speaker/tag) of the editable dialog. This enum provides the right names and labels for the dialog,
 * depending on whether the target is an existing one (SPEAKER, TAG) or a new one (NEW_SPEAKER, NEW_TAG). Enum also provides the logic
 * that an existing target can be removed or edited while a new one can only be added
 */
public enum EditTarget {
	/**
	 * Targets with existing = true get a DELETE action in the dialogs and save in place. The NEW_
	 * targets only add.
	 */
	SPEAKER(R.string.dialog_edit_speaker_title, R.string.dialog_edit_speaker_hint, R.string.dialog_edit_speaker_empty,
			R.string.dialog_edit_speaker_invalid, true) {
		public void delete(Context context, String speakerId) {
			SpeakerDao.removeSpeaker(context, speakerId);
		}

		// params[0] is the new name and params[1] the phone. Both calls receive the same target.
		public void save(Context context, String speakerId, String... params) {
			SpeakerDao.renameSpeaker(context, speakerId, params[0]);
			SpeakerDao.setSpeakerPhone(context, speakerId, params[1]);
		}
	},
	NEW_SPEAKER(R.string.dialog_edit_speaker_title, R.string.dialog_edit_speaker_hint, R.string.dialog_edit_speaker_empty,
			R.string.dialog_edit_speaker_invalid, false) {
		public void delete(Context context, String speakerId) {
			// Do nothing here
		}

		// The target is ignored, and a new speaker is created from name and phone.
		public void save(Context context, String speakerId, String... params) {
			SpeakerDao.addSpeaker(context, params[0], params[1]);
		}
	},
	TAG(R.string.dialog_edit_tag_title, R.string.dialog_edit_tag_hint, R.string.dialog_edit_tag_empty, R.string.dialog_edit_tag_invalid,
			true) {
		public void delete(Context context, String tagId) {
			TagDao.removeTag(context, tagId);
		}

		// Only params[0], the new text, is read.
		public void save(Context context, String tagId, String... params) {
			TagDao.renameTag(context, tagId, params[0]);
		}
	},
	NEW_TAG(R.string.dialog_edit_tag_title, R.string.dialog_edit_tag_hint, R.string.dialog_edit_tag_empty, R.string.dialog_edit_tag_invalid,
			false) {
		public void delete(Context context, String tagId) {
			// Do nothing here
		}

		// The target is ignored, and only params[0] is added.
		public void save(Context context, String tagId, String... params) {
			TagDao.addTag(context, params[0]);
		}
	};

	private int titleRes, hintRes, emptyRes, invalidRes;
	private boolean existing;

	private EditTarget(int titleRes, int hintRes, int emptyRes, int invalidRes, boolean existing) {
		this.titleRes = titleRes;
		this.hintRes = hintRes;
		this.emptyRes = emptyRes;
		this.invalidRes = invalidRes;
		this.existing = existing;
	}

	public int getTitleRes() {
		return titleRes;
	}

	/**
	 * NEW_ targets make this a no-op, and the dialogs never show them a DELETE action.
	 */
	public abstract void delete(Context context, String target);

	/**
	 * The callers fix the varargs order: the name first, then the phone for speakers.
	 */
	public abstract void save(Context context, String target, String... params);

	public int getHintRes() {
		return hintRes;
	}

	public int getEmptyRes() {
		return emptyRes;
	}

	public int getInvalidRes() {
		return invalidRes;
	}

	public boolean isExisting() {
		return existing;
	}
}
