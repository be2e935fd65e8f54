/*
 * Shows a short confirmation message chosen by an AlertType, with one done action in the action
 * bar that runs the caller's listener. The constructor builds the content and hands it to the base
 * class with a title and an action map. On every resume, a one-shot layout listener widens the
 * dialog frame to a fraction of the screen width.
 */
package com.zalvovan.gui.dialog.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.dialog.ActionBarDialogFragment;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.util.HashMap;
import java.util.Map;

public class AlertDialog extends ActionBarDialogFragment {


    public AlertDialog() { }


    @SuppressLint("ValidFragment")
    public AlertDialog(final Context context, final AlertType alertType, final View.OnClickListener listener) {
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        final TextView textView = new TextView(context);
        textView.setText(alertType.getTextResId());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        ApiCompat.setTextAppearanceCompat(textView, context, R.style.TextAppearance_Medium_Material);
        textView.setTextColor(ApiCompat.getColorCompat(context, R.color.material_gray_dark));
        final int dialogPaddingVertical = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_padding_vertical);
        textView.setPadding(0, dialogPaddingVertical, 0, dialogPaddingVertical);
        content.addView(textView);

        // Only DONE is mapped, so the alert offers a single button; the alert type passed along
        // becomes the label of the logged event.
        final Map<ActionType, View.OnClickListener> actionsMap = new HashMap<>();
        actionsMap.put(ActionType.DONE, new AlertButtonClickListener(this, listener, alertType));

        setContent(R.string.dialog_alert_title, actionsMap, content);
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // A new listener is added on each resume and removes itself after its first layout
            // pass, so the width is applied again whenever the dialog comes back.
            getDialog().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new DialogWidthLayoutListener(this));
        } catch (final RuntimeException e) {
            Analytics.logRuntimeException(getActivity(), Category.GUI_ERROR, e);
        }
    }

}
