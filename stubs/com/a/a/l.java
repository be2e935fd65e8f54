// Stand-in for the AWS SDK's com.amazonaws.auth.BasicSessionCredentials. The local cloud storage
// replacement asks the token issuer (a hook a test sets, e.g. the account server's isTokenValid)
// whether the access key still holds, as AWS refuses an expired session token.
package com.a.a;

import com.a.c_2;

import java.util.function.Predicate;

/**
 * Temporary session credentials: access key, secret key and session token.
 */
public class l implements d {

    /** Whether an access key was issued and has not expired; null takes every key. */
    public static Predicate<String> validAccessKeys;

    private final String accessKey;

    public l(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
    }

    /** Throws ExpiredTokenException, as AWS answers, when the credentials no longer hold. */
    public static void check(d credentials) {
        Predicate<String> valid = validAccessKeys;
        if (valid != null && !(credentials instanceof l && valid.test(((l) credentials).accessKey))) {
            throw new c_2("The security token included in the request is expired",
                    "ExpiredTokenException");
        }
    }
}
