/*
 * Sends a password-reset request for one username on a background thread and tells the registered
 * TaskCallback whether the API returned a non-null status. doInBackground casts the execute
 * arguments and calls requestPasswordReset. onPostExecute hands the Boolean to deliverResult, and
 * a cancelled task reaches the listener through onCancelled instead. Runtime failures are logged
 * under ACCOUNT_ERROR.
 */
package com.zalvovan.account.authenticator.task;

import android.content.Context;

import org.apache.commons.codec.binary.Hex;
import com.zalvovan.account.api.AccountApi;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class AccountExistsTask extends ListenerTask {

    private Context context;

    public AccountExistsTask(Context context) {
        this.context = context;
    }

    /**
     * Takes only the username. It goes through Hex.encodeHex before the lookup, so the server is
     * queried with that form, not the plain name.
     */
    protected Boolean requestPasswordReset(String... params) {
        try {
            // With cancel(true), AsyncTask skips onPostExecute and calls onCancelled, so this
            // false is never delivered as a result.
            if (params.length != 1) {
                cancel(true);
                return false;
            }

            // Example: "ab" gives the bytes 0x61 0x62 and becomes "6162"; getBytes uses the
            // platform default charset.
            String username = String.valueOf(Hex.encodeHex(params[0].getBytes()));
            Object status = AccountApi.requestPasswordReset(context, username);

            return status != null;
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
        return requestPasswordReset((String[]) params);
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
