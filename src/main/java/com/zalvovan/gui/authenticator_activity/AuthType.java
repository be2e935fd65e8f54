package com.zalvovan.gui.authenticator_activity;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.dialog.progress.LogOutTaskType;

/**
 * The forms of AuthenticatorActivity, each with its title and the account task it runs. Its
 * ordinal travels in the extra_auth_type extra.
 */
public enum AuthType {
    LOG_IN(R.string.authenticator_title_log_in, LogOutTaskType.LOG_IN),
    SIGN_UP(R.string.authenticator_title_sign_up, LogOutTaskType.SIGN_UP),
    CHANGE_PASSWORD(R.string.authenticator_title_change_password, LogOutTaskType.CHANGE_PASSWORD),
    REQUEST_PASSWORD_RESET(R.string.authenticator_title_request_password_reset, LogOutTaskType.REQUEST_PASSWORD_RESET);

    private final int titleResId;
    private final LogOutTaskType taskType;

    AuthType(int titleResId, LogOutTaskType taskType) {
        this.titleResId = titleResId;
        this.taskType = taskType;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public LogOutTaskType getTaskType() {
        return taskType;
    }
}
