package com.zalvovan.gui.dialog.change_confirm;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.autorecorder.R;

/**
 * Hosts an input view above a password field and a confirm button. The button stays disabled
 * until applyState enables it; a click hands over to the change-confirm listener, which reads
 * the password.
 */
public class ChangeConfirmView extends LinearLayout {

    private final FrameLayout inputFrame;
    private final EditText passwordField;
    private final TextView infoText;
    private final Button confirmButton;

    public ChangeConfirmView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.authenticator_spacing);
        setPadding(padding, padding, padding, padding);

        inputFrame = new FrameLayout(context);
        addView(inputFrame);

        passwordField = new EditText(context);
        passwordField.setHint(R.string.change_confirm_password_hint);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(passwordField);

        infoText = new TextView(context);
        infoText.setVisibility(GONE);
        addView(infoText);

        confirmButton = new Button(context);
        confirmButton.setText(R.string.change_confirm_button);
        confirmButton.setEnabled(false);
        addView(confirmButton);
    }

    public void setInputView(View inputView) {
        inputFrame.removeAllViews();
        inputFrame.addView(inputView);
    }

    public void setOnChangeConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    /**
     * Enables or disables the confirm button and shows the info text, or hides it for -1.
     */
    public void applyState(boolean enabled, int infoTextId) {
        confirmButton.setEnabled(enabled);
        if (infoTextId == -1) {
            infoText.setVisibility(GONE);
        } else {
            infoText.setText(infoTextId);
            infoText.setVisibility(VISIBLE);
        }
    }

    public String getPassword() {
        return passwordField.getText().toString();
    }
}
