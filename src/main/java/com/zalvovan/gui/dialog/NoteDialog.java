package com.zalvovan.gui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/** A DialogFragment has a header with a title and a back button. It has a content edit text for a note. */
public class NoteDialog extends ActionBarDialogFragment {
	// UI elements
	EditText editText;
	private String talkId;
	private String originalText;
	
	/**
	 * Used when the framework recreates the fragment; editText, talkId and originalText are then
	 * left unset.
	 */
	public NoteDialog() {
		super();
	}

	public NoteDialog(Context context, String talkId, String originalText) {
		super();
		
		// saves instance
		this.originalText = originalText;
		this.talkId = talkId;
		// creates edit text to render
		editText = new EditText(context);
		editText.setBackgroundResource(android.R.color.white);
		editText.setTextColor(ApiCompat.getColorCompat(context, R.color.material_gray_dark));
		editText.setHint(R.string.dialog_note_hint);
		editText.setText(originalText);
		editText.setGravity(Gravity.TOP);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				try {
					// Posting defers showing the keyboard until the focus change has been handled.
					// hasFocus is not checked, so this runs on every focus change.
					editText.post(new Runnable() {
						public void run() {
							try {
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
							} catch (RuntimeException e) {
								Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
							}
						}});
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
				}
			}});
		
		// extends basic dialog
		setContent(R.string.dialog_note_title,null, editText);
	}

	/** @return text of the edit text view */
	public String getText() {
		return editText.getText().toString();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// save note
			String newText = getText();
			// Only a changed note is written; an emptied note is still saved. The logged label is
			// "true" when the new note is empty.
			if (!newText.equals(originalText)) {
				TalkUpdater.setTalkNote(getActivity(), talkId, newText);
				Analytics.logEventWithLabel(getActivity(), LoggedEvent.NOTE_CONFIRMED_ON_NOTE_DIALOG, String.valueOf(newText.isEmpty()));
			}
			// dismiss
			dismiss();
		} catch (RuntimeException e) {
			Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// set content size after layout has been drawn
			final View decorView = getDialog().getWindow().getDecorView();
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					try {
						// set dialog width to 3/4 of width and 1/3 of height
						int width = getResources().getDisplayMetrics().widthPixels;
						int height = getResources().getDisplayMetrics().heightPixels;
						// set content to right size
						((FrameLayout)getDialog().findViewById(R.id.dialog_frame)).setLayoutParams(new LinearLayout.LayoutParams(Math.round(width * 3/4), Math.round(height / 3)));
						// Focusing here, after sizing, triggers the focus listener that shows the
						// soft keyboard.
						editText.requestFocus();
						// remove listener
						ApiCompat.removeLayoutListener(getDialog().getWindow().getDecorView().getViewTreeObserver(), this);
					} catch (RuntimeException e) {
						Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
					}
			}});
		} catch (RuntimeException e) {
			Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
		}
	}
}
