/*
 * Signs up a new account on a background thread from a username, a password and a security mode
 * name, and tells the TaskCallback whether the API returned a non-null result. doInBackground
 * casts the arguments and calls signUp, and onPostExecute delivers the Boolean. Cancellation goes
 * to onCancelled, and runtime failures are logged under ACCOUNT_ERROR.
 */
package com.zalvovan.account.authenticator.task;

import android.content.Context;

import org.apache.commons.codec.binary.Hex;
import com.zalvovan.account.api.AccountApi;
import com.zalvovan.account.api.SecurityMode;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class AddTypedAccountTask extends ListenerTask {

    private Context context;

    public AddTypedAccountTask(Context context) {
        this.context = context;
    }

    /**
     * Expects username, password and a SecurityMode constant name. An unknown name makes valueOf throw,
     * which yields false.
     */
    protected Boolean signUp(String... params) {
        try {
            // A wrong count cancels the task, so the listener gets onCancelled rather than
            // onResult(false).
            if (params.length != 3) {
                cancel(true);
                return false;
            }

            String username = params[0];
            String password = params[1];
            String securityModeId = params[2];
            SecurityMode mode = SecurityMode.valueOf(securityModeId);

            // Only the username is hex-encoded, so "ab" becomes "6162"; the password is passed as
            // given.
            String encrId = String.valueOf(Hex.encodeHex(username.getBytes()));
            Object init = AccountApi.signUp(context, encrId, password, mode);

            // True only when signUp returns a non-null object.
            return init != null;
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
        return signUp((String[]) params);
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
