/*
 * Sends the user from the update dialog to the store page named by a string resource, then logs
 * the click labelled with the installed version code.
 */
package com.zalvovan.gui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalvovan.autorecorder.R;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;
import com.zalvovan.util.version.VersionChecker;

class UpdateClickListener implements View.OnClickListener {

    final UpdateDialog dialog;


    UpdateClickListener(final UpdateDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(final View view) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(view.getContext().getString(R.string.dialog_play_url)));
            // If no app can open the URI, startActivity throws a RuntimeException; the click event
            // is then skipped and the exception is logged as a GUI error instead.
            dialog.startActivity(intent);
            Analytics.logEventWithLabel(dialog.getActivity(), LoggedEvent.UPDATE_CLICKED_ON_UNSUPPORTED_VERSION, String.valueOf(VersionChecker.getVersionCode(dialog.getActivity())));
        } catch (final RuntimeException e) {
            Analytics.logRuntimeException(dialog.getActivity(), Category.GUI_ERROR, e);
        }
    }

}
