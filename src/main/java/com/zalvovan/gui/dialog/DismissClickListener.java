/*
 * Closes the update dialog when its later button is pressed, then records the dismissal labelled
 * with the installed version code.
 */
package com.zalvovan.gui.dialog;

import android.view.View;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;
import com.zalvovan.util.version.VersionChecker;

class DismissClickListener implements View.OnClickListener {

    final UpdateDialog dialog;


    DismissClickListener(final UpdateDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(final View view) {
        try {
            // Dismissal comes before logging, so if the analytics call throws, the dialog is
            // already closed and the exception is logged as a GUI error.
            dialog.dismiss();
            Analytics.logEventWithLabel(dialog.getActivity(), LoggedEvent.ALERT_DISMISSED_ON_UNSUPPORTED_VERSION, String.valueOf(VersionChecker.getVersionCode(dialog.getActivity())));
        } catch (final RuntimeException e) {
            Analytics.logRuntimeException(dialog.getActivity(), Category.GUI_ERROR, e);
        }
    }

}
