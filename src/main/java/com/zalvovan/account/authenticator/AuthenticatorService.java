/*
 * Android service that gives the account framework the binder of an authenticator created in
 * onCreate. Failures while creating or binding are logged instead of thrown. If creation failed,
 * the field stays null, onBind's resulting runtime exception is caught, and the bind returns null.
 */
package com.zalvovan.account.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class AuthenticatorService extends Service {

    private AccountAuthenticatorImpl authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = null;
        try {
            binder = authenticator.getIBinder();
        }
        catch (RuntimeException e) {
            Analytics.logException(this, Category.ACCOUNT_ERROR, e);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        try {
            authenticator = new AccountAuthenticatorImpl(this);
        }
        catch (RuntimeException e) {
            Analytics.logException(this, Category.ACCOUNT_ERROR, e);
        }
    }

}
