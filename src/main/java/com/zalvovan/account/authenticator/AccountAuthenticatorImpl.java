/*
 * Connects the app to the Android account framework. It handles only adding an account, by
 * returning a bundle whose intent opens the authenticator screen in log-in mode, which lets
 * AccountManager launch that screen for the caller. Every other authenticator callback throws
 * UnsupportedOperationException, so credentials, tokens, features and properties can't be obtained
 * through the framework.
 */
package com.zalvovan.account.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.authenticator_activity.AuthType;
import com.zalvovan.gui.authenticator_activity.AuthenticatorActivity;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

public class AccountAuthenticatorImpl extends AbstractAccountAuthenticator {

    private final Context context;

    public AccountAuthenticatorImpl(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        Bundle result = null;
        try {
            final Intent intent = new Intent(context, AuthenticatorActivity.class);
            // The auth type is passed as the enum's ordinal under a key read from string
            // resources. The receiving screen has to decode it by ordinal, so reordering AuthType
            // would change what it receives.
            intent.putExtra(context.getString(R.string.extra_auth_type), AuthType.LOG_IN.ordinal());
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        catch (RuntimeException e) {
            // On a runtime failure the error is logged and null is returned instead of a bundle.
            Analytics.logException(context, Category.ACCOUNT_ERROR, e);
        }
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) {
        // Callers reaching this through AccountManager get this exception rather than a result
        // bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

}
