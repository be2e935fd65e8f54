package com.zalvovan.gui.dialog.edit;

import android.content.Context;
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
 * Opens a dialog to specify a text, such as the name of a tag. The user can save his input by tapping on the Done button in the action
 * bar.
 */
public class EditTextDialog extends ActionBarDialogFragment {

	/**
	 * tagId is passed unchanged as the target. originalText is kept so saves that change nothing
	 * can be skipped.
	 */
	String tagId, originalText;
	EditTarget editTarget;
	ColoredEditText textField;
	ColoredTextView errorView;
	/**
	 * Gates Done. checkEmpty sets it, then the duplicate check runs after it and decides.
	 */
	boolean valid;

	public EditTextDialog() {
		// Empty constructor used by the system
	}

	/**
	 * @param existingNames
	 *            When not null, this list is used to check whether the user types in a text that is already used.
	 */
	public EditTextDialog(final Context context, final EditTarget editTarget, final String tagId, final String text,
			final List<String> existingNames) {
		this.editTarget = editTarget;
		// Starts true, but the first layout pass in onResume recomputes it.
		valid = true;
		this.tagId = tagId;
		originalText = text;
		// Create the done action bar actions with listeners
		final Map<ActionType, View.OnClickListener> actionCallbacks = new HashMap<ActionType, View.OnClickListener>();
		// Only add an action for deleting when we are editing an already existing tag
		if (editTarget.isExisting()) {
			actionCallbacks.put(ActionType.DELETE, new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						editTarget.delete(getActivity(), tagId);
						dismiss();
						Analytics.logEvent(getActivity(), LoggedEvent.DELETE_CLICKED_ON_EDIT_TEXT);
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
					// When invalid, Done does nothing and the dialog stays open.
					if (valid) {
						String newText = textField.getText().toString();
						// Unchanged text dismisses without saving or logging. A null original
						// never equals the field's text, so that case is always saved.
						if (!newText.equals(originalText)) {
							editTarget.save(getActivity(), tagId, newText);
							Analytics.logEvent(getActivity(), LoggedEvent.TEXT_CONFIRMED_ON_EDIT_TEXT);
						}
						dismiss();
					}
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
				}
			}
		});
		textField = new ColoredEditText(context);
		textField.setBackgroundResource(android.R.color.transparent);
		textField.setTextColor(ApiCompat.getColorCompat(context, R.color.material_gray_dark));
		textField.setHint(editTarget.getHintRes());
		// This runs before the watcher and the filter, so the initial text triggers no validation
		// and is not cut to 100 characters.
		textField.setText(text);
		textField.setSingleLine();
		final InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(100);
		textField.setFilters(filterArray);
		textField.addTextChangedListener(new TextWatcher() {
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
					// True means empty. The duplicate check below runs only for non-empty text and
					// overrides what checkEmpty just set.
					if (!checkEmpty(true)) {
						// Without a list, only emptiness decides validity.
						if (existingNames != null) {
							if (existingNames.contains(textField.getText().toString())) {
								valid = false;
								errorView.setText(editTarget.getInvalidRes());
								Animations.animate(AnimationType.ALPHA, errorView, 1f, true, null);
								textField.setValid(false);
							} else {
								valid = true;
								Animations.animate(AnimationType.ALPHA, errorView, 0f, true, null);
								textField.setValid(true);
							}
						}
					}
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
				}
			}
		});
		textField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				try {
					// Posted so the keyboard request runs after the focus change is handled.
					textField.post(new Runnable() {
						@Override
						public void run() {
							try {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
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
		errorView = new ColoredTextView(context);
		errorView.setGravity(Gravity.CENTER);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(textField);
		layout.addView(errorView);
		setContent(editTarget.getTitleRes(), actionCallbacks, layout);
	}

	/**
	 * Check whether the text is empty, animate the error view to be fully visible or transparent and update the valid status
	 * 
	 * @return Whether or not the text is empty
	 */
	final boolean checkEmpty(boolean animate) {
		final String text = textField.getText().toString();
		final boolean empty = text.isEmpty();
		if (empty) {
			valid = false;
			errorView.setText(editTarget.getEmptyRes());
			Animations.animate(AnimationType.ALPHA, errorView, 1f, true, null);
			textField.setValid(false);
		} else {
			valid = true;
			Animations.animate(AnimationType.ALPHA, errorView, 0f, true, null);
			textField.setValid(true);
		}
		// Returns true when empty, the opposite of valid.
		return empty;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume adds a fresh listener, which removes itself after its first layout pass.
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
						// Integer arithmetic: a 720 px screen gives 720 * 5 / 6 = 600 px, with the
						// remainder truncated.
						frame.setLayoutParams(new LinearLayout.LayoutParams(Math.round(screenWidth * 5 / 6), LinearLayout.LayoutParams.WRAP_CONTENT));
						// Checks emptiness only. Empty text shows the error immediately, while an
						// initial text found in existingNames is flagged only once it is edited.
						checkEmpty(false);
						textField.requestFocus();
						// Removing the listener keeps later layouts from resetting width, focus
						// and validity.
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
