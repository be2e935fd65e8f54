/*
 * Shows a modal spinner with the running-task message of a LogOutTaskType, built in code rather
 * than from a layout. The two-argument constructor builds the content and hands it to the
 * ActionBarDialogFragment base. onResume then strips away the frame: it blocks dismissal by an
 * outside touch, makes the window and frame transparent and hides the action bar.
 */
package com.zalvovan.gui.dialog.progress;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.CustomProgressBar;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

/**
 * A dialog which marks the progress of an account task.
 *
 * @see LogOutTaskType
 */
public class ProgressDialog extends ActionBarDialogFragment {
    private LinearLayout layout;

    /**
     * Sets no content; only the two-argument constructor builds the layout.
     */
    public ProgressDialog() {
        // Empty constructor used by the system
    }

    public ProgressDialog(Context context, LogOutTaskType taskType) {
        setStyle(STYLE_NO_TITLE, R.style.DialogFragment_Progress_Modern);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new CustomProgressBar(context));

        TextView messageText = new TextView(context);
        messageText.setTextColor(ApiCompat.getColorCompat(context, android.R.color.white));
        messageText.setText(taskType.getMessageResId());
        messageText.setGravity(Gravity.CENTER);
        layout.addView(messageText);

        // Passes -1 in the slot where TermsDialog passes its title string id, so no title text is
        // given.
        setContent(-1, null, layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All four window tweaks share one try, so if an earlier one throws (for example on a null
        // dialog or a missing view id), the later ones are skipped and the exception is only
        // logged.
        try {
            this.getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().findViewById(R.id.dialog_frame).setBackgroundResource(android.R.color.transparent);
            getDialog().findViewById(R.id.dialog_action_bar).setVisibility(View.GONE);
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
        }
    }
}
