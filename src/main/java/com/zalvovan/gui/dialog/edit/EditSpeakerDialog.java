package com.zalvovan.gui.dialog.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.colored_view.ColoredEditText;
import com.zalvovan.gui.custom_view.colored_view.ColoredTextView;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.animation.AnimationType;
import com.zalvovan.util.animation.Animations;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens a dialog to specify the name and phone number of a speaker. The user can save his input by tapping on the Done button in the
 * action bar.
 */
public class EditSpeakerDialog extends ActionBarDialogFragment {

	/**
	 * Read from the bundle and passed unchanged as the target to delete and save. It stays null
	 * when no bundle is given.
	 */
	String speakerId;
	EditTarget editTarget;
	ColoredEditText nameField, phoneField;
	ColoredTextView errorView;
	/**
	 * Gates the Done action. Both checkEmpty and the duplicate check write it, and the duplicate
	 * check runs second, so its result is the one that counts.
	 */
	boolean valid;

	public EditSpeakerDialog() {
		// Empty constructor used by the system
	}

	/**
	 * @param existingNames
	 *            When not null, this list is used to check whether the user types in a speaker name that is already used.
	 */
	public EditSpeakerDialog(final Context context, final EditTarget editTarget, final Bundle speakerBundle, String speakerName,
			final List<String> existingNames) {
		// Starts true, but the first layout pass in onResume recomputes it from the name field.
		this.editTarget = editTarget;
		valid = true;
		// Stays null without a bundle. setText(null) leaves the phone field empty, so save then
		// gets "" instead of null.
		String speakerPhone = null;
		if (speakerBundle != null) {
			speakerId = speakerBundle.getString(context.getString(R.string.dialog_list_item_tag_id));
			speakerPhone = speakerBundle.getString(context.getString(R.string.dialog_list_item_tag_speaker_phone));
		}
		// Create the done action bar actions with listeners
		final Map<ActionType, View.OnClickListener> actionCallbacks = new HashMap<ActionType, View.OnClickListener>();
		// Only add an action for deleting when we are editing an already existing speaker
		if (editTarget.isExisting()) {
			actionCallbacks.put(ActionType.DELETE, new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						editTarget.delete(getActivity(), speakerId);
						dismiss();
						Analytics.logEvent(getActivity(), LoggedEvent.DELETE_CLICKED_ON_EDIT_SPEAKER);
					} catch (RuntimeException e) {
						Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
					}
				}
			});
		}
		actionCallbacks.put(ActionType.DONE, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					// When invalid, nothing is saved, the dialog stays open and only the event is
					// logged.
					if (valid) {
						// Name comes before phone, which is the order EditTarget.save reads params
						// in.
						editTarget.save(getActivity(), speakerId, nameField.getText().toString(), phoneField.getText().toString());
						Analytics.logEvent(getActivity(), LoggedEvent.SPEAKER_CONFIRMED_ON_EDIT_SPEAKER);
						dismiss();
					} else {
						Analytics.logEvent(getActivity(), LoggedEvent.INVALID_INPUT_ON_EDIT_SPEAKER);
					}
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
				}
			}
		});
		nameField = new ColoredEditText(context);
		nameField.setBackgroundResource(android.R.color.transparent);
		nameField.setTextColor(ApiCompat.getColorCompat(context, R.color.material_gray_dark));
		nameField.setHint(editTarget.getHintRes());
		// This runs before the text watcher is added, so the initial name triggers no validation.
		// It also runs before the filter, so an initial name over 100 characters is not cut.
		nameField.setText(speakerName);
		nameField.setSingleLine();
		// Set max length to 100 for both fields
		final InputFilter[] filterArray = new InputFilter[1];
		// Both fields share one filter array, and LengthFilter keeps no per-field state.
		filterArray[0] = new InputFilter.LengthFilter(100);
		nameField.setFilters(filterArray);
		nameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				// Nothing here
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Nothing here
			}

			@Override
			public void afterTextChanged(final Editable s) {
				try {
					// checkEmpty returns true for an empty name. So the duplicate check runs only on
					// non-empty names and overrides the valid = true that checkEmpty just set.
					if (!checkEmpty(true)) {
						// With no list, only emptiness decides validity.
						if (existingNames != null) {
							// Exact, case-sensitive match against the list.
							if (existingNames.contains(nameField.getText().toString())) {
								valid = false;
								errorView.setText(editTarget.getInvalidRes());
								Animations.animate(AnimationType.ALPHA, errorView, 1f, true, null);
								nameField.setValid(false);
							} else {
								valid = true;
								Animations.animate(AnimationType.ALPHA, errorView, 0f, true, null);
								nameField.setValid(true);
							}
						}
					}
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
				}
			}

		});
		nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				try {
					// Posted so the keyboard request runs after the focus change has been handled.
					nameField.post(new Runnable() {
						@Override
						public void run() {
							try {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
							} catch (RuntimeException e) {
								Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
							}
						}
					});
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
				}
			}
		});
		phoneField = new ColoredEditText(context);
		phoneField.setBackgroundResource(android.R.color.transparent);
		phoneField.setTextColor(ApiCompat.getColorCompat(context, R.color.material_gray_dark));
		phoneField.setText(speakerPhone);
		phoneField.setSingleLine();
		phoneField.setFilters(filterArray);
		errorView = new ColoredTextView(context);
		errorView.setGravity(Gravity.CENTER);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(nameField);
		layout.addView(phoneField);
		layout.addView(errorView);
		setContent(editTarget.getTitleRes(), actionCallbacks, layout);
	}

	/**
	 * Check whether the name is empty, animate the error view to be fully visible or transparent and update the valid status
	 * 
	 * @return Whether or not the name is empty
	 */
	final boolean checkEmpty(boolean animate) {
		final String name = nameField.getText().toString();
		final boolean empty = name.isEmpty();
		if (empty) {
			valid = false;
			errorView.setText(editTarget.getEmptyRes());
			Animations.animate(AnimationType.ALPHA, errorView, 1f, true, null);
			nameField.setValid(false);
		} else {
			valid = true;
			Animations.animate(AnimationType.ALPHA, errorView, 0f, true, null);
			nameField.setValid(true);
		}
		// True means empty, the opposite of the valid flag.
		return empty;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume adds a new listener, and each one removes itself after its first layout
		// pass. So width, validation and focus are applied once per resume.
		try {
			// Force the editable to be selected and keyboard opened when the layout is rendered, wait until it is rendered first
			getDialog().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					try {
						// Set the width of the dialog frame to 5/6 of the screen width
						final DisplayMetrics metrics = getResources().getDisplayMetrics();
						final int screenWidth = metrics.widthPixels;
						final FrameLayout frame = (FrameLayout) getDialog().findViewById(R.id.dialog_frame);
						// Integer arithmetic: a 1080 px screen gives 1080 * 5 / 6 = 900 px, and
						// any remainder is truncated before Math.round.
						frame.setLayoutParams(new LinearLayout.LayoutParams(Math.round(screenWidth * 5 / 6), LinearLayout.LayoutParams.WRAP_CONTENT));
						// Checks emptiness only. An empty name shows the error at once, while an
						// initial name that is in existingNames is not flagged until it is edited.
						checkEmpty(false);
						nameField.requestFocus();
						// Removed after the first pass so later layouts do not reset width, focus
						// or validity.
						ApiCompat.removeLayoutListener(getDialog().getWindow().getDecorView().getViewTreeObserver(), this);
					} catch (RuntimeException e) {
						Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
					}
				}
			});
		} catch (RuntimeException e) {
			Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
		}
	}

}
