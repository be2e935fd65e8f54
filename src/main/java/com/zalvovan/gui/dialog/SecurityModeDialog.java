package com.zalvovan.gui.dialog;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvovan.account.api.SecurityMode;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.account.authenticator.task.ListenerTask;
import com.zalvovan.account.authenticator.task.TaskCallback;
import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.authenticator_activity.OnSecurityModeChangedListener;
import com.zalvovan.gui.authenticator_activity.SecurityModeView;
import com.zalvovan.gui.dialog.change_confirm.ChangeConfirmDialog;
import com.zalvovan.gui.dialog.progress.LogOutTaskType;
import com.zalvovan.gui.dialog.progress.ProgressDialog;
import com.zalvovan.gui.settings_activity.SettingItem;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/** A DialogFragment has a header with a title and a back button. It has a content view with a spinner to select the security mode and a confirm view.*/
public class SecurityModeDialog extends ChangeConfirmDialog {
	SecurityModeView securityModeView;
	Preference preference;
	private ProgressDialog securityDialog;
	
	/**
	 * Used when the framework recreates the fragment; preference and securityModeView are then
	 * left unset.
	 */
	public SecurityModeDialog() {
		super();
	}
	
	/** constructor
	 * @param context */
	public SecurityModeDialog(final Context context, final Preference preference) {
		super(context, R.string.dialog_security_mode_title, null);
		
		setBackgroundResourceId(R.drawable.bg_dialog);
		
		// save preference to update in OK button clicked
		this.preference = preference;
		
		// dismiss if no username is stored
		final String username = AccountSession.getStoredUsername(context);
		if (username == null) dismiss();
		
		// dismiss if no security mode is stored
		final SecurityMode mode = new AccountSession(context, username).getSecurityMode();
		if (mode == null) dismiss();
		
		// creates layout to render
		securityModeView = new SecurityModeView(context);
		securityModeView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.authenticator_spacing), 0, 0);
		// set mode to select
		securityModeView.setSecurityMode(mode);
		securityModeView.syncConfirmCheck();
		
		// reaction to layout
		securityModeView.setOnSecurityModeChangedListener(new OnSecurityModeChangedListener() {
			public void onSecurityModeChanged() {
				try {
					// enable if new mode chosen
					final boolean activated = ( mode == null || !mode.equals(securityModeView.getSecurityMode()) ) && securityModeView.isSecurityConfirmed();
					// apply ui
					applyState(activated, -1);
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
				}
			}
		});
				
		// set layout view with default data
		setInputView(securityModeView);
		
		// apply button on click to save changes
		setConfirmListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// username is captured at construction. When it is null, a click does nothing.
					if (username != null) {
						// The progress dialog is shown before the task starts. onResult closes it
						// on both success and failure; onCancelled leaves it shown.
						showSecurityDialog();
						// create task to change the security mode
						final ListenerTask task = LogOutTaskType.CHANGE_SECURITY_MODE.createTask(getActivity());
						task.setListener(new TaskCallback() {
							@Override
							public void onResult(Boolean success) {
								// inform user
								if (success) {
									Toast.makeText(getActivity(), getActivity().getString(LogOutTaskType.CHANGE_SECURITY_MODE.getSuccessResId()), Toast.LENGTH_LONG).show();
									// update value of preference
									SettingItem.PASSWORD_PROTECTION.refresh(getActivity(), getFragmentManager(), SecurityModeDialog.this.preference, true, true);
									dismiss();
									
								} else {
									Toast.makeText(getActivity(), getActivity().getString(LogOutTaskType.CHANGE_SECURITY_MODE.getFailResId()), Toast.LENGTH_LONG).show();
								}
								
								dismissSecurityDialog();
							}
							@Override
							public void onCancelled() {
								// nothing to do
							}
						});
						// execute task with the new security mode
						final SecurityMode mode = securityModeView.getSecurityMode();
						// The task receives username, password and mode name in this order. A null
						// selected mode makes mode.name() throw, which is caught and logged below.
						task.execute(new String[]{username, getPassword(), mode.name()});
					}
				} catch (RuntimeException e) {
					Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
				}
			}
		});
	}
	
	/**
	 * The reference is kept so that dismissSecurityDialog can close this exact instance.
	 */
	final void showSecurityDialog() {
		securityDialog = new ProgressDialog(getActivity(), LogOutTaskType.CHANGE_SECURITY_MODE);
		securityDialog.show(getFragmentManager(), getString(securityDialog.getDialogTag()));		
	}
	
	final void dismissSecurityDialog() {
		if (securityDialog != null) {
			securityDialog.dismiss();
			// Clearing the field makes a second dismissSecurityDialog call do nothing.
			securityDialog = null;
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// set dialog size after layout has been drawn
			final View decorView = getDialog().getWindow().getDecorView();
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					try {
						// fullscreen
						int width = getResources().getDisplayMetrics().widthPixels;
						// Unlike the base-class resize, the full display height is used and no
						// action bar or status bar height is subtracted.
						int height = getResources().getDisplayMetrics().heightPixels;
						((FrameLayout)getDialog().findViewById(R.id.dialog_frame)).setLayoutParams(new LinearLayout.LayoutParams(width, height));
						securityModeView.requestFocus();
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
