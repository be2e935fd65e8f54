/*
 * Sizes the list dialog's frame after a global layout pass, using the screen's pixel size and the
 * dialog's container type. It then unregisters itself, so later layout passes leave that size
 * alone.
 */
package com.zalvovan.gui.dialog.list;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

class DialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

	final ListDialog dialog;

	DialogLayoutListener( ListDialog dialog ){
		this.dialog = dialog;
	}

	@Override
	public void onGlobalLayout(){
		try{
			int width = dialog.getResources().getDisplayMetrics().widthPixels;
			int height = dialog.getResources().getDisplayMetrics().heightPixels;

			FrameLayout dialogFrame = (FrameLayout) dialog.getDialog().findViewById( R.id.dialog_frame );

			// FIXED gives three quarters of the width by half the height: a 1080×1920 screen
			// yields 810×960. WRAP_CONTENT keeps the 810 width but lets the height follow the
			// content. Any other type keeps the frame's existing parameters.
			switch( this.dialog.config.getContainerType() ){
				case FIXED:
					dialogFrame.setLayoutParams( new LinearLayout.LayoutParams( Math.round( ( width * 3 ) / 4 ),
							Math.round( height / 2 ) ) );
					break;
				case WRAP_CONTENT:
					dialogFrame.setLayoutParams( new LinearLayout.LayoutParams( Math.round( ( width * 3 ) / 4 ),
							LinearLayout.LayoutParams.WRAP_CONTENT ) );
					break;
				default:
					break;
			}

			ApiCompat.removeLayoutListener( dialog.getDialog().getWindow().getDecorView().getViewTreeObserver(), this );
		}catch( RuntimeException e ){
			Analytics.logRuntimeException( dialog.getActivity(), Category.GUI_ERROR, e );
		}
	}
}
