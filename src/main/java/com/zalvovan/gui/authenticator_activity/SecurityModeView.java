/*
 * Custom frame layout that inflates view_security_mode and shows a SecurityMode as a main checkbox
 * and a confirm checkbox, each with a label. A checked main box means PLAIN_MASTER and an
 * unchecked one SECURE_MASTER. setSecurityMode stores the mode and sets each view's check and
 * visibility, showing the confirm pair only for SECURE_MASTER. A change to either checkbox
 * notifies the optional OnSecurityModeChangedListener, and isSecurityConfirmed asks for the
 * confirm check only outside PLAIN_MASTER.
 */
package com.zalvovan.gui.authenticator_activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.zalvovan.account.api.SecurityMode;
import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.colored_view.ColoredCheckBox;
import com.zalvovan.gui.custom_view.colored_view.ColoredTextView;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class SecurityModeView extends FrameLayout
{
	public SecurityModeView(Context context)
	{
		super(context);
		
		setupViews(context);
	}
	

	public SecurityModeView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		setupViews(context);
		
	}
	

	public SecurityModeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupViews(context);
	}

	
	
	/**
	 * Returns true in PLAIN_MASTER without looking at the confirm check; otherwise, a null mode
	 * included, the result is the confirm check's state.
	 */
	public boolean isSecurityConfirmed()
	{
		ColoredCheckBox check = (ColoredCheckBox) findViewById(R.id.authenticator_password_protection_confirm_check);
		return SecurityMode.PLAIN_MASTER.equals(securityMode) || check.isChecked();
	}
	
	
	/**
	 * setSecurityMode clears the confirm check, so calling this afterwards in SECURE_MASTER makes
	 * isSecurityConfirmed true; in any other mode it does nothing.
	 */
	public void syncConfirmCheck()
	{
		if(SecurityMode.SECURE_MASTER.equals(securityMode)) 
		{
			ColoredCheckBox confirmCheck = (ColoredCheckBox) findViewById(R.id.authenticator_password_protection_confirm_check);
			confirmCheck.setChecked(true);
		}
	}
	
	
	/**Returns the security mode set in the view, or <code>null</code> if a security mode has not been set.*/
	public SecurityMode getSecurityMode()
	{
		return securityMode;
	}
	
	
	public void setOnSecurityModeChangedListener(OnSecurityModeChangedListener listener)
	{
		modeChangedListener = listener;
	}
	
	
	private void setupViews(Context context)
	{
		// Inflating with a null root returns the layout's root, which is added as a child so the
		// findViewById lookups below and in the other methods can reach its views.
		addView(inflate(getContext(), R.layout.view_security_mode, null));
		
		ColoredCheckBox check = (ColoredCheckBox) findViewById(R.id.authenticator_password_protection_check);
		check.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_start)*3, getResources().getDimensionPixelSize(R.dimen.authenticator_check_padding), 
				getResources().getDimensionPixelSize(R.dimen.padding_end)*2, 0);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				try
				{
					SecurityMode securityMode;
					// Mirrors setSecurityMode, which checks the box for PLAIN_MASTER and clears it
					// for SECURE_MASTER.
					if(isChecked) securityMode = SecurityMode.PLAIN_MASTER;
					else securityMode = SecurityMode.SECURE_MASTER;
					
					// Runs before the listener is told, so the listener already sees the new mode
					// through getSecurityMode.
					setSecurityMode(securityMode);
					
					if(modeChangedListener != null) modeChangedListener.onSecurityModeChanged();
				}
				catch(RuntimeException ex)
				{
					Analytics.logException(getContext(), Category.GUI_ERROR, ex);
				}
				
			}
		});
		
		ColoredCheckBox confirmCheck = (ColoredCheckBox) findViewById(R.id.authenticator_password_protection_confirm_check);
		confirmCheck.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_start)*3, 0, 
				getResources().getDimensionPixelSize(R.dimen.padding_end)*2, 0);
		confirmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				try
				{
					// The confirm check leaves the mode unchanged and only notifies the listener.
					if(modeChangedListener != null) modeChangedListener.onSecurityModeChanged();
				}
				catch(RuntimeException ex)
				{
					Analytics.logException(getContext(), Category.GUI_ERROR, ex);
				}
				
			}
		});
	}
	
	
	/**
	 * If setChecked changes the main check's state, its handler runs inside this call: it calls
	 * back here once with the same mode, which then finds the check already set, and it notifies
	 * modeChangedListener.
	 */
	public void setSecurityMode(SecurityMode securityMode)
	{
		ColoredCheckBox check = (ColoredCheckBox) findViewById(R.id.authenticator_password_protection_check);
		ColoredTextView text =  (ColoredTextView) findViewById(R.id.authenticator_password_protection_text);
		ColoredTextView confirmText = (ColoredTextView) findViewById(R.id.authenticator_password_protection_confirm_text);
		ColoredCheckBox confirmCheck = (ColoredCheckBox) findViewById(R.id.authenticator_password_protection_confirm_check);
		
		this.securityMode = securityMode;
		
		// A null mode hides all four views but leaves both checks' states unchanged.
		if(this.securityMode == null)
		{
			check.setVisibility(View.GONE);
			text.setVisibility(GONE);
			confirmText.setVisibility(GONE);
			confirmCheck.setVisibility(GONE);
		}
		else
		{
			switch(securityMode)
			{
			case PLAIN_MASTER:
				
				check.setChecked(true);
				check.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				text.setText(R.string.authenticator_password_protection_on);
				
				confirmCheck.setChecked(false);
				confirmCheck.setVisibility(GONE);
				confirmText.setVisibility(GONE);
				break;
				
			case SECURE_MASTER:
				
				check.setChecked(false);
				check.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				text.setText(R.string.authenticator_password_protection_off);
				
				// Cleared on each switch to SECURE_MASTER, so confirmation must be given again, by
				// the user or syncConfirmCheck.
				confirmCheck.setChecked(false);
				confirmCheck.setVisibility(View.VISIBLE);
				confirmText.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	
	
	
	/**
	 * Null until setSecurityMode is called; read by getSecurityMode, isSecurityConfirmed and
	 * syncConfirmCheck.
	 */
	private SecurityMode securityMode;
	/**
	 * May be null, so both checkbox handlers test it before calling.
	 */
	OnSecurityModeChangedListener modeChangedListener;
}
