/*
 * Sets the alert dialog's frame to five sixths of the screen width once layout has run, then
 * unregisters itself so it acts only once.
 */
package com.zalvovan.gui.dialog.alert;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

class DialogWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AlertDialog dialog;


    DialogWidthLayoutListener(final AlertDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onGlobalLayout() {
        try {
            final int width = dialog.getResources().getDisplayMetrics().widthPixels;
            final FrameLayout dialogFrame = (FrameLayout) dialog.getDialog().findViewById(R.id.dialog_frame);
            // Integer division runs before Math.round, so the width is truncated: a 1080 px screen
            // gives 900 px, a 1000 px screen gives 833.
            dialogFrame.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width * 5 / 6), ViewGroup.LayoutParams.WRAP_CONTENT));
            // Removal follows the resize, so if anything above throws, the listener stays
            // registered and tries again on the next layout.
            ApiCompat.removeLayoutListener(dialog.getDialog().getWindow().getDecorView().getViewTreeObserver(), this);
        } catch (final RuntimeException e) {
            Analytics.logRuntimeException(dialog.getActivity(), Category.GUI_ERROR, e);
        }
    }

}
