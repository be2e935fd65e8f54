package com.zalvovan.gui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.action_bar.CustomActionBar;
import com.zalvovan.gui.custom_view.action_bar.OnActionClickListener;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.Map;

/** A DialogFragment has a header with a title and a back button. There is the option to add menu
 * actions to the title. The content is stored in a separate View. */
public class ActionBarDialogFragment extends DialogFragment {
	
	// UI elements
	private Map<ActionType, View.OnClickListener> actions;
	// content
	private int titleRes;
	private View contentView;
	boolean actionBarShown;
	boolean resizeEnabled;

	public ActionBarDialogFragment() {
		// STYLE_NO_TITLE drops the platform title because the CustomActionBar in the layout
		// supplies its own title and back button.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_Material);
		// Defaults: action bar shown, resizing off. Subclasses change these through hideActionBar
		// and enableResize.
		actionBarShown = true;
		resizeEnabled = false;
	}
	
	/** get the tag for identifying fragments
	 * @return tag */
	public int getDialogTag() {
		return R.string.dialog_tag;
	}
	
	/** sets title and content
	 * @param titleResId to set in action bar title
	 * @param actions on action bar
	 * @param contentView View of content */
	public void setContent(int titleResId, Map<ActionType, View.OnClickListener> actions, View contentView) {
		titleRes = titleResId;
		this.actions = actions;
		this.contentView = contentView;
	}
	
	public void hideActionBar() {
		actionBarShown = false;
	}
	
	public void enableResize() {
		resizeEnabled = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A dialog the system rebuilt through the empty constructor, after the process was
			// recreated, has no content, title or target; it is closed instead of shown empty.
			if (contentView == null) {
				dismissAllowingStateLoss();
			}
		} catch (RuntimeException e) {
			Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// Retaining the instance keeps the fields set by setContent when the view is rebuilt.
			// Without it those fields would be lost, since nothing is stored in the arguments.
			setRetainInstance(true);
			
			// get layout
			View view = inflater.inflate(R.layout.dialog, container);		
			
			CustomActionBar actionBar = (CustomActionBar)view.findViewById(R.id.dialog_action_bar);
			
			// set style
			actionBar.setTitle(titleRes);
			actionBar.setActions(actions, false);
			actionBar.setOnActionClickListener(new OnActionClickListener() {
				public void onActionClick(ActionType action) {
					switch (action) {
					case BACK:
						ActionBarDialogFragment.this.dismiss();
						break;
					default:
						// BACK is the only action handled; any other action is only logged, with
						// its enum name as the label.
						Analytics.logEventWithLabel(getActivity(), LoggedEvent.UNEXPECTED_ACTION_ON_DIALOG, action.name());
					}
				}
			});

			// set content
			if (contentView != null) {
				FrameLayout frame = (FrameLayout)view.findViewById(R.id.dialog_frame);
				frame.removeAllViews();
				// On a rebuild the retained contentView is still attached to the old frame, and
				// addView would throw IllegalStateException if it still had a parent.
				ViewParent parent = contentView.getParent();
				if (parent != null) ((ViewGroup)parent).removeView(contentView);
				frame.addView(contentView);
			}
			return view;
		} catch (RuntimeException e) {
			Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
		}
		
		// Reached only after a logged RuntimeException; the dialog then has no content view.
		return null;
	}
	
	@Override
	public void onDestroyView() {
		try {
			if (getDialog() != null && getRetainInstance()) {
				// keep the retained dialog from being dismissed when its view is destroyed
				getDialog().setDismissMessage(null);
			}
		} catch (RuntimeException e) {
			Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (!actionBarShown) {
				getDialog().findViewById(R.id.dialog_action_bar).setVisibility(View.GONE);
			}
			
			// resize content after layout has been drawn
			final View decorView = getDialog().getWindow().getDecorView();
			// A new listener is added on every onResume and removes itself after its first pass.
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					try {
						if (resizeEnabled) {
							// prepare: calculate height of dialog
							int width = getResources().getDisplayMetrics().widthPixels;
							int height = getResources().getDisplayMetrics().heightPixels;
							final int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
							final int actionBar = !actionBarShown ? 0 : actionBarHeight;
							// If the looked-up id is 0, getDimensionPixelSize throws
							// Resources.NotFoundException. The catch below logs it and no resize
							// happens.
							int statResId = getResources().getIdentifier(getString(R.string.status_bar_height_name), getString(R.string.dimen_type), getString(R.string.android_package));
							// dialog shouldn't be higher than the visible area
							int statusBar = getResources().getDimensionPixelSize(statResId);
							// Example: a display 1920 px high, a 168 px action bar and a 72 px
							// status bar give 1920 - 168 - 72 = 1680 px of content height.
							height -= actionBar + statusBar;
							// set content to right size
							((FrameLayout)getDialog().findViewById(R.id.dialog_frame)).setLayoutParams(new LinearLayout.LayoutParams(width, height));
						}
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
