package com.zalvovan.gui.authenticator_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvovan.account.api.SecurityMode;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.account.authenticator.task.ListenerTask;
import com.zalvovan.account.authenticator.task.TaskCallback;
import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.custom_view.action_bar.ActionType;
import com.zalvovan.gui.custom_view.action_bar.CustomActionBar;
import com.zalvovan.gui.custom_view.action_bar.OnActionClickListener;
import com.zalvovan.gui.dialog.progress.LogOutTaskType;
import com.zalvovan.gui.dialog.progress.ProgressDialog;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

/**
 * Logs in, signs up, changes the password or requests a password reset, one form per AuthType.
 * The form comes from the extra_auth_type extra, also when the activity is brought back with a
 * new intent.
 */
public class AuthenticatorActivity extends Activity {

    private AuthType authType;
    private CustomActionBar actionBar;
    private EditText usernameField;
    private EditText passwordField;
    private EditText newPasswordField;
    private SecurityModeView securityModeView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Analytics.init(this);
            setContentView(R.layout.activity_authenticator);
            actionBar = (CustomActionBar) findViewById(R.id.authenticator_action_bar);
            usernameField = (EditText) findViewById(R.id.authenticator_username);
            passwordField = (EditText) findViewById(R.id.authenticator_password);
            newPasswordField = (EditText) findViewById(R.id.authenticator_new_password);
            securityModeView = (SecurityModeView) findViewById(R.id.authenticator_security_mode);
            securityModeView.setSecurityMode(SecurityMode.PLAIN_MASTER);
            submitButton = (Button) findViewById(R.id.authenticator_submit);

            actionBar.setOnActionClickListener(new OnActionClickListener() {
                @Override
                public void onActionClick(ActionType actionType) {
                    switch (actionType) {
                        case BACK:
                            onBackPressed();
                            break;
                        default:
                            Analytics.logEventWithLabel(AuthenticatorActivity.this,
                                    LoggedEvent.UNEXPECTED_ACTION_ON_AUTHENTICATOR_ACTIVITY, actionType.name());
                            break;
                    }
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        submit();
                    } catch (RuntimeException e) {
                        Analytics.logRuntimeException(AuthenticatorActivity.this, Category.GUI_ERROR, e);
                    }
                }
            });
            setFormSwitch(R.id.authenticator_show_log_in, AuthType.LOG_IN);
            setFormSwitch(R.id.authenticator_show_sign_up, AuthType.SIGN_UP);
            setFormSwitch(R.id.authenticator_show_request_password_reset, AuthType.REQUEST_PASSWORD_RESET);

            showForm(readAuthType(getIntent()));
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setIntent(intent);
            showForm(readAuthType(intent));
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(this, Category.GUI_ERROR, e);
        }
    }

    private AuthType readAuthType(Intent intent) {
        return AuthType.values()[intent.getIntExtra(getString(R.string.extra_auth_type), AuthType.LOG_IN.ordinal())];
    }

    private void setFormSwitch(int viewId, final AuthType type) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showForm(type);
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(AuthenticatorActivity.this, Category.GUI_ERROR, e);
                }
            }
        });
    }

    /**
     * Shows the fields of the given form; the switches lead to the other forms, except from the
     * password change, which belongs to the logged-in account.
     */
    private void showForm(AuthType type) {
        authType = type;
        actionBar.setTitle(type.getTitleResId());
        submitButton.setText(type.getTitleResId());
        boolean changePassword = AuthType.CHANGE_PASSWORD.equals(type);
        setVisible(usernameField, !changePassword);
        setVisible(passwordField, !AuthType.REQUEST_PASSWORD_RESET.equals(type));
        passwordField.setHint(changePassword ? R.string.change_confirm_password_hint : R.string.authenticator_password_hint);
        setVisible(newPasswordField, changePassword);
        setVisible(securityModeView, AuthType.SIGN_UP.equals(type));
        setVisible(findViewById(R.id.authenticator_show_log_in), !changePassword && !AuthType.LOG_IN.equals(type));
        setVisible(findViewById(R.id.authenticator_show_sign_up), !changePassword && !AuthType.SIGN_UP.equals(type));
        setVisible(findViewById(R.id.authenticator_show_request_password_reset),
                !changePassword && !AuthType.REQUEST_PASSWORD_RESET.equals(type));
    }

    private static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        switch (authType) {
            case LOG_IN:
                runTask(new String[]{username, password});
                break;
            case SIGN_UP:
                // A secure mode needs its confirmation, as in SecurityModeDialog.
                if (securityModeView.isSecurityConfirmed()) {
                    runTask(new String[]{username, password, securityModeView.getSecurityMode().name()});
                }
                break;
            case CHANGE_PASSWORD:
                runTask(new String[]{AccountSession.getStoredUsername(this), password,
                        newPasswordField.getText().toString()});
                break;
            case REQUEST_PASSWORD_RESET:
                runTask(new String[]{username});
                break;
        }
    }

    /**
     * Runs the form's task behind a progress dialog and toasts its result; a successful log in
     * closes the activity.
     */
    private void runTask(String[] args) {
        final AuthType type = authType;
        final LogOutTaskType taskType = type.getTaskType();
        final ProgressDialog progressDialog = new ProgressDialog(this, taskType);
        progressDialog.show(getFragmentManager(), getString(progressDialog.getDialogTag()));
        ListenerTask task = taskType.createTask(this);
        task.setListener(new TaskCallback() {
            @Override
            public void onResult(Boolean success) {
                try {
                    int messageResId = success ? taskType.getSuccessResId() : taskType.getFailResId();
                    if (messageResId != -1) {
                        Toast.makeText(AuthenticatorActivity.this, getString(messageResId), Toast.LENGTH_LONG).show();
                    }
                    progressDialog.dismiss();
                    if (success && AuthType.LOG_IN.equals(type)) {
                        finish();
                    }
                } catch (RuntimeException e) {
                    Analytics.logRuntimeException(AuthenticatorActivity.this, Category.GUI_ERROR, e);
                }
            }

            @Override
            public void onCancelled() {
                // nothing to do
            }
        });
        task.execute(args);
    }
}
