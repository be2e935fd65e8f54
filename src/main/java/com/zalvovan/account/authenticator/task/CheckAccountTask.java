/*
 * Clears the locally stored account for one username on a background thread and passes the Boolean
 * from clearLocalAccount to the TaskCallback.
 */
package com.zalvovan.account.authenticator.task;

import android.content.Context;

import com.zalvovan.account.authenticator.AccountSession;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class CheckAccountTask extends ListenerTask {

    private Context context;

    public CheckAccountTask(Context context) {
        this.context = context;
    }

    protected Boolean logOut(String... params) {
        try {
            // This class does not override onCancelled, so the direct call runs AsyncTask's
            // default; after cancel(true), onPostExecute is skipped and the listener hears
            // nothing.
            if (params.length != 1) {
                onCancelled();
                cancel(true);
                return false;
            }

            String username = params[0];
            AccountSession session = new AccountSession(context, username);

            return session.clearLocalAccount();
        } catch (RuntimeException e) {
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
            return false;
        }
    }

    /**
     * Unlike the other tasks, this method does not catch an exception thrown by the listener.
     */
    protected void deliverResult(Boolean result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return logOut((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean)result);
    }
}
