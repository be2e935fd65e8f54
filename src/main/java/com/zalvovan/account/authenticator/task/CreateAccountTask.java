/*
 * Changes an account's password on a background thread and reports the Boolean from
 * AccountSession.changePassword to the TaskCallback. doInBackground casts the execute arguments
 * and calls changePassword, which also fetches the current GCM token to send with the change.
 * onPostExecute hands the result to deliverResult, and a cancelled task reaches the listener
 * through onCancelled. Runtime failures in the work or in listener callbacks are logged under
 * ACCOUNT_ERROR.
 */
package com.zalvovan.account.authenticator.task;

import android.content.Context;

import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.notification.GcmRegistrationTask;

public class CreateAccountTask extends ListenerTask {

    private Context context;

    public CreateAccountTask(Context context) {
        this.context = context;
    }

    /**
     * Expects exactly username, current password and new password. Any other count cancels the task and
     * returns false.
     */
    protected Boolean changePassword(String... params) {
        try {
            if (params.length != 3) {
                cancel(true);
                return false;
            }

            String username = params[0];
            String password = params[1];
            String newPassword = params[2];
            // The token is fetched on this background thread and passed along with both passwords.
            String gcm = GcmRegistrationTask.fetchGcmToken(context);

            return new AccountSession(context, username).changePassword(
                            password, newPassword, gcm);
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            return false;
        }
    }

    protected void deliverResult(Boolean result) {
        // A listener that throws is logged rather than left to propagate on the main thread.
        try {
            if (listener != null) {
                listener.onResult(result);
            }
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs execute to receive a String[]. Any other array type throws here, outside
        // the catch in changePassword.
        return changePassword((String[]) params);
    }

    /**
     * Runs instead of onPostExecute once cancel(true) has been called, including after a wrong
     * argument count.
     */
    @Override
    protected void onCancelled() {
        try {
            if (listener != null) {
                listener.onCancelled();
            }
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean)result);
    }
}
