/*
 * Pairs each kind of account operation with three string resource ids (shown while it runs, on
 * success and on failure) and with a factory for the ListenerTask that performs it. A caller picks
 * a constant and reads its message id to label a progress dialog. It then calls createTask with a
 * Context to get a fresh task, and afterwards reads the success or fail id for the result message.
 * Each constant overrides createTask in its own body, so any new constant must supply that
 * override.
 */
package com.zalvovan.gui.dialog.progress;

import android.content.Context;

import com.zalvovan.account.authenticator.task.AccountExistsTask;
import com.zalvovan.account.authenticator.task.AddTypedAccountTask;
import com.zalvovan.account.authenticator.task.CheckAccountTask;
import com.zalvovan.account.authenticator.task.CreateAccountTask;
import com.zalvovan.account.authenticator.task.CreateTypedAccountTask;
import com.zalvovan.account.authenticator.task.ListenerTask;
import com.zalvovan.account.authenticator.task.VerifyAccountTask;
import com.zalvovan.autorecorder.R;

/**
 * A enum for the types of asynchronic account tasks with their progress,
 * success and failure messages (-1 means no message).
 */
public enum LogOutTaskType {
    /**
     * Each constant's createTask builds a new task object on every call; no task is cached or
     * shared between calls.
     */
    SIGN_UP(R.string.authenticator_sign_up_message,
            R.string.authenticator_sign_up_success_message,
            R.string.authenticator_sign_up_fail_message) {
        @Override
        public ListenerTask createTask(Context context) {
            return new AddTypedAccountTask(context);
        }
    },
    /**
     * Only the success slot is -1 here, so a successful log-in shows no message while a failed one
     * still does.
     */
    LOG_IN(R.string.authenticator_log_in_message, -1,
            R.string.authenticator_log_in_fail_message) {
        @Override
        public ListenerTask createTask(Context context) {
            return new VerifyAccountTask(context);
        }
    },
    CHANGE_PASSWORD(R.string.authenticator_change_password_message,
            R.string.authenticator_change_password_success_message,
            R.string.authenticator_change_password_fail_message) {
        @Override
        public ListenerTask createTask(Context context) {
            return new CreateAccountTask(context);
        }
    },
    REQUEST_PASSWORD_RESET(R.string.authenticator_request_password_reset_message,
            R.string.authenticator_request_password_reset_success_message,
            R.string.authenticator_request_password_reset_fail_message) {
        @Override
        public ListenerTask createTask(Context context) {
            return new AccountExistsTask(context);
        }
    },
    CHANGE_SECURITY_MODE(R.string.authenticator_change_security_mode_message,
            R.string.authenticator_change_security_mode_success_message,
            R.string.authenticator_change_security_mode_fail_message) {
        @Override
        public ListenerTask createTask(Context context) {
            return new CreateTypedAccountTask(context);
        }
    },
    /**
     * Both outcome slots are -1, leaving only the progress message. -1 is not a valid resource id,
     * so callers must check for it before resolving getSuccessResId or getFailResId for this
     * constant.
     */
    LOG_OUT(R.string.authenticator_log_out_message, -1, -1) {
        @Override
        public ListenerTask createTask(Context context) {
            return new CheckAccountTask(context);
        }
    };

    /**
     * These three ids are set only in the constructor and never reassigned, so each constant's
     * messages are fixed.
     */
    private int messageResId;
    private int successResId;
    private int failResId;

    LogOutTaskType(int messageResId, int successResId, int failResId) {
        this.messageResId = messageResId;
        this.successResId = successResId;
        this.failResId = failResId;
    }

    public int getMessageResId() {
        return messageResId;
    }

    /**
     * Declared abstract so that no constant can be added without its own task factory; the
     * returned task is built with the given Context.
     */
    public abstract ListenerTask createTask(Context context);

    public int getSuccessResId() {
        return successResId;
    }

    public int getFailResId() {
        return failResId;
    }

}
