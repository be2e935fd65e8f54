package com.zalvovan.gui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.NumberRangeFilter;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/** A DialogFragment has a header with a title and a back button. It has a content with a Number Picker */
public class NumberPickerDialog extends ActionBarDialogFragment {
	private int originalValue;
	private int prefKeyRes;
	// UI elements
	private EditText editText;

	/**
	 * Used when the framework recreates the fragment; editText and prefKeyRes are then left unset.
	 */
	public NumberPickerDialog() {
		super();
	}
	
	/** @param context app
	 * @param titleRes to set in action bar title
	 * @param prefKeyRes used as reference to SharedPreferences
	 * @param originalValue value before dialog was opened
	 * @param minValue possible minimum
	 * @param maxValue possible maximum */
	public NumberPickerDialog(Context context, int titleRes, int prefKeyRes, int originalValue, int minValue, int maxValue) {
		super();
		
		// saves values for later
		this.prefKeyRes = prefKeyRes;
		this.originalValue = originalValue;

		// creates layout to render
		LinearLayout frame = new LinearLayout(context);
		frame.setOrientation(LinearLayout.HORIZONTAL);
		// creates edit text to render
		editText = new EditText(context);
		editText.setBackgroundResource(android.R.color.transparent);
		editText.setTextColor(ApiCompat.getColorCompat(context, R.color.material_gray_dark));
		editText.setSingleLine();
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setFilters(new InputFilter[]{new NumberRangeFilter(context, minValue, maxValue)});
		editText.setText(String.valueOf(originalValue));
		editText.requestFocus();
		frame.addView(editText);
		TextView textView = new TextView(context);
		// The suffix label shows the minutes string, so the entered value is presented in minutes.
		textView.setText(context.getString(R.string.notification_toast_minutes));
		ApiCompat.setTextAppearanceCompat(textView, context, R.style.TextAppearance_Medium_Material);
		textView.setTextColor(ApiCompat.getColorCompat(context, R.color.material_gray_darker));
		frame.addView(textView);

		// extends basic dialog
		setContent(titleRes, null, frame);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// save number
			int newNumber = Integer.parseInt(editText.getText().toString());
			// Nothing is written when the value is unchanged. An empty field, or digits beyond the
			// int range, make parseInt throw NumberFormatException; that is caught below and
			// nothing is saved.
			if (newNumber != originalValue) {
				// The preferences file is named by a string resource. prefKeyRes picks the key, so
				// the same dialog can edit different integer settings.
				SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getString(R.string.shared_preferences), Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editorPref = sharedPref.edit();
				String prefKey = getActivity().getString(prefKeyRes);
				editorPref.putInt(prefKey, newNumber);
				// commit writes synchronously before the event is logged; its boolean result is
				// not checked.
				editorPref.commit();
				Analytics.logEventFull(getActivity(), LoggedEvent.NUMBER_CONFIRMED_ON_NUMBER_PICKER, prefKey, newNumber);
			}
		} catch (NumberFormatException e) {
			// nothing to save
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
					// Example: a 1080 px wide display gives 1080 * 5 = 5400, divided by 6 = 900
					// px; the height wraps the content.
					try {
						// set dialog width to 5/6 of width and wrap height
						int width = getResources().getDisplayMetrics().widthPixels;
						// set content to right size
						((FrameLayout)getDialog().findViewById(R.id.dialog_frame)).setLayoutParams(new LinearLayout.LayoutParams(Math.round(width * 5/6), LinearLayout.LayoutParams.WRAP_CONTENT));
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
