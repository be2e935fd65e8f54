/*
 * Handles the done button of an alert: runs the caller's optional listener, closes the dialog, and
 * logs the dismissal labelled with the alert type's name.
 */
package com.zalvovan.gui.dialog.alert;

import android.view.View;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

class AlertButtonClickListener implements View.OnClickListener {

    final AlertDialog dialog;
    private final View.OnClickListener listener;
    private final AlertType action;


    AlertButtonClickListener(final AlertDialog dialog, final View.OnClickListener listener, final AlertType action) {
        this.dialog = dialog;
        this.listener = listener;
        this.action = action;
    }


    @Override
    public void onClick(final View view) {
        try {
            // The caller's action runs first, so if it throws, the dialog stays open and the
            // exception is logged as a GUI error.
            if (listener != null) {
                listener.onClick(view);
            }
            dialog.dismiss();
            Analytics.logEventWithLabel(dialog.getActivity(), LoggedEvent.ALERT_DISMISSED_ON_ALERT_DIALOG, action.name());
        } catch (final RuntimeException e) {
            Analytics.logRuntimeException(dialog.getActivity(), Category.GUI_ERROR, e);
        }
    }

}
