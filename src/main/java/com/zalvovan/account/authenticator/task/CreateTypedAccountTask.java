/*
 * Changes an account's security mode on a background thread and reports the Boolean from
 * AccountSession.changeSecurityMode to the TaskCallback. The mode arrives as a SecurityMode
 * constant name and is converted with valueOf; the current GCM token is fetched and sent with the
 * change. Results reach the listener through deliverResult and cancellation through onCancelled.
 * Runtime failures are logged under ACCOUNT_ERROR.
 */
package com.zalvovan.account.authenticator.task;

import android.content.Context;

import com.zalvovan.account.api.SecurityMode;
import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.notification.GcmRegistrationTask;

public class CreateTypedAccountTask extends ListenerTask {

    private Context context;

    public CreateTypedAccountTask(Context context) {
        this.context = context;
    }

    /**
     * Expects username, password and a SecurityMode constant name, in that order.
     */
    protected Boolean changeSecurityMode(String... params) {
        try {
            // Any count but three cancels the task, so the listener gets onCancelled instead of a
            // result.
            if (params.length != 3) {
                cancel(true);
                return false;
            }

            String username = params[0];
            String password = params[1];
            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
            // which the catch turns into false.
            SecurityMode mode = SecurityMode.valueOf(params[2]);
            String gcm = GcmRegistrationTask.fetchGcmToken(context);

            return new AccountSession(context, username).changeSecurityMode(password, mode, gcm);
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            return false;
        }
    }

    protected void deliverResult(Boolean result) {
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
        // The cast requires a String[] argument array; it is not covered by the catch in
        // changeSecurityMode.
        return changeSecurityMode((String[]) params);
    }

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
