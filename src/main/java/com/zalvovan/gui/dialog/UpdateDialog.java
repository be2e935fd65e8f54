/*
 * Builds a full-screen prompt in code that asks the user to update the app, with wording and
 * buttons chosen by the version status passed in. A vertical layout stacks the logo and app name,
 * the message, an update button and, for a deprecated version only, a later button. The buttons
 * hand control to UpdateClickListener and DismissClickListener, which both reach the activity
 * through this dialog. An unsupported version gets no later button and cannot be cancelled, so the
 * only way forward is the store.
 */
package com.zalvovan.gui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.colored_view.ColoredButton;
import com.zalvovan.gui.custom_view.colored_view.ColoredTextView;
import com.zalvovan.gui.custom_view.colored_view.FontStyle;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.version.VersionStatus;

public class UpdateDialog extends ActionBarDialogFragment {


    /**
     * Empty constructor for the fragment framework to use when it recreates the dialog; it builds
     * none of the views below.
     */
    public UpdateDialog() {
    }


    /**
     * The lint check is suppressed because the dialog is built through a constructor with
     * arguments; when the framework recreates the fragment, only the empty constructor runs, so
     * this layout is not rebuilt.
     */
    @SuppressLint("ValidFragment")
    public UpdateDialog(final Context context, final VersionStatus status) {
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.drawable.bg_dialog);

        final LinearLayout logoRow = new LinearLayout(context);
        logoRow.setOrientation(LinearLayout.VERTICAL);
        logoRow.setGravity(Gravity.CENTER);

        final FrameLayout logo = new FrameLayout(context);
        logo.setBackgroundResource(R.drawable.logo);
        final int logoSize = context.getResources().getDimensionPixelSize(R.dimen.logo_size);
        logoRow.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));

        final ColoredTextView appName = new ColoredTextView(context);
        appName.setFont(FontStyle.LIGHT);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.app_name_text));
        appName.setTextColor(ApiCompat.getColorCompat(context, android.R.color.white));
        appName.setText(R.string.app_name);
        appName.setGravity(Gravity.CENTER);
        logoRow.addView(appName);

        // A height of 0 with weight 1 gives the logo row all vertical space the message and
        // buttons leave over, which pushes them toward the bottom.
        final LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        topParams.weight = 1;
        content.addView(logoRow, topParams);

        final ColoredTextView messageText = new ColoredTextView(context);
        messageText.setFont(FontStyle.LIGHT);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_text));
        messageText.setTextColor(ApiCompat.getColorCompat(context, android.R.color.white));
        // Any status other than DEPRECATED, null included, gets the unsupported text.
        messageText.setText(VersionStatus.DEPRECATED.equals(status) ? R.string.dialog_version_deprecated : R.string.dialog_version_unsupported);
        messageText.setGravity(Gravity.CENTER);
        content.addView(messageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        final ColoredButton updateButton = new ColoredButton(context);
        updateButton.setColorResId(R.color.material_orange);
        updateButton.setTextColor(ApiCompat.getColorCompat(context, android.R.color.white));
        updateButton.setText(R.string.dialog_update);
        updateButton.setOnClickListener(new UpdateClickListener(this));
        final LinearLayout.LayoutParams updateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both margins scale with the button's text size: with 20 px text, the gap is 20 px above
        // and 120 px below.
        updateParams.topMargin = Math.round(updateButton.getTextSize());
        updateParams.bottomMargin = Math.round(6 * updateButton.getTextSize());
        updateParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        content.addView(updateButton, updateParams);

        if (VersionStatus.DEPRECATED.equals(status)) {
            final ColoredButton dismissButton = new ColoredButton(context);
            dismissButton.setColorResId(R.color.material_blue);
            dismissButton.setTextColor(ApiCompat.getColorCompat(context, android.R.color.white));
            dismissButton.setText("Remind me later");
            dismissButton.setOnClickListener(new DismissClickListener(this));
            final LinearLayout.LayoutParams dismissParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content.addView(dismissButton, dismissParams);
        }

        // Passes -1 as the title resource and no action map, because the action bar is hidden just
        // after.
        setContent(-1, null, content);
        // Only UNSUPPORTED blocks cancelling by back press or outside touch; a null status shows
        // the unsupported message and no later button, yet stays cancelable.
        if (VersionStatus.UNSUPPORTED.equals(status)) {
            setCancelable(false);
        }
        hideActionBar();
        enableResize();
    }


    @Override
    public int getDialogTag() {
        return R.string.dialog_fullscreen_tag;
    }

}
