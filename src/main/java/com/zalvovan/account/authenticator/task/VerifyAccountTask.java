/*
 * Logs in with a username and password on a background thread and reports the Boolean from
 * AccountSession.logIn to the TaskCallback. The current GCM token is fetched and passed with the
 * password. Results go through deliverResult, cancellation goes through onCancelled, and runtime
 * failures are logged under ACCOUNT_ERROR.
 */
package com.zalvovan.account.authenticator.task;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.notification.GcmRegistrationTask;

import java.io.IOException;

public class VerifyAccountTask extends ListenerTask {

    private Context context;

    public VerifyAccountTask(Context context) {
        this.context = context;
    }

    protected Boolean logIn(String... params) {
        try {
            // Exactly two arguments are needed; any other count cancels the task, so the listener
            // gets onCancelled.
            if (params.length != 2) {
                cancel(true);
                return false;
            }

            String username = params[0];
            String password = params[1];
            String gcm = GcmRegistrationTask.fetchGcmToken(context);

            return new AccountSession(context, username).logIn(password, gcm);
        } catch (RuntimeException e) {
            // The catch has no return, so a logged exception falls through to the false below.
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
        }

        return false;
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
        // The cast needs execute to receive a String[].
        return logIn((String[]) params);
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
