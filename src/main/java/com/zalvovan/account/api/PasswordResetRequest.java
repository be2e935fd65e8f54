/*
 * Builds the body for the password-reset action: the device-type pair plus the URL-encoded
 * username, which is the only value this request sends.
 */
package com.zalvovan.account.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PasswordResetRequest extends ApiRequest {

    private String username;

    public PasswordResetRequest(Context context, String username) {
        super("request_password_reset");
        this.username = username;
    }

    @Override
    public String buildBody(Context context) {
        Map<AccountKey, String> params = new HashMap<>();
        params.put(AccountKey.USERNAME, username);
        return encodeParams(context, params);
    }

}
