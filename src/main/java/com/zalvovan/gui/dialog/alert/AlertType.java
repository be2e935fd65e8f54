/*
 * Lists the alerts AlertDialog can show, each carrying the string resource id of its message.
 */
package com.zalvovan.gui.dialog.alert;

import com.zalvovan.autorecorder.R;

public enum  AlertType {

    DELETE_TALK(R.string.dialog_alert_talk_delete),
    LOG_OUT(R.string.dialog_alert_log_out);


    private int textResId;


    private AlertType(final int textResId) {
        this.textResId = textResId;
    }


    public int getTextResId() {
        return textResId;
    }

}
