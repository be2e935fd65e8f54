/*
 * Builds the sign-up body and derives all key material in the constructor, so buildBody only
 * encodes stored values: a fresh random salt, a shared key and a random master key.
 */
package com.zalvovan.account.api;

import android.content.Context;

import com.zalvovan.util.ids.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

public class SignUpRequest extends ApiRequest {

    private String username;
    private String salt;
    private String sharedKey;
    private SecurityMode securityMode;
    private String masterKey;

    public SignUpRequest(Context context, String username, String password, SecurityMode securityMode) {
        super("sign_up");
        this.username = username;
        this.salt = CryptoUtils.randomKeyString();
        // The private key is derived from the username, password and salt, then fed back in to
        // derive the shared key. Only the shared key and salt are sent, and the private key is not
        // kept in a field.
        String privateKey = CryptoUtils.signRequest(context, username, password, salt);
        this.sharedKey = CryptoUtils.signRequest(context, username, privateKey, salt);
        this.securityMode = securityMode;
        this.masterKey = CryptoUtils.randomKeyString();
        // In secure mode the master is encrypted with the private key before sending; otherwise
        // the random master is sent as generated.
        if (SecurityMode.SECURE_MASTER.equals(securityMode)) {
            this.masterKey = CryptoUtils.encryptString(context, masterKey, privateKey);
        }
    }

    @Override
    public String buildBody(Context context) {
        Map<AccountKey, String> params = new HashMap<>();
        params.put(AccountKey.USERNAME, username);
        params.put(AccountKey.SALT, salt);
        params.put(AccountKey.SHARED_KEY, sharedKey);
        params.put(AccountKey.SECURITY_MODE, securityMode.getCode());
        params.put(AccountKey.MASTER, masterKey);
        return encodeParams(context, params);
    }

}
