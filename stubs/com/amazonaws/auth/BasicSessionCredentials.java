// Stand-in for the AWS SDK's com.amazonaws.auth.BasicSessionCredentials. The local cloud storage
// replacement asks the token issuer (a hook a test sets, e.g. the account server's isTokenValid)
// whether the access key still holds, as AWS refuses an expired session token.
package com.amazonaws.auth;

import com.amazonaws.AmazonServiceException;

import java.util.function.Predicate;

/**
 * Temporary session credentials: access key, secret key and session token.
 */
public class BasicSessionCredentials implements AWSCredentials {

    /** Whether an access key was issued and has not expired; null takes every key. */
    public static Predicate<String> validAccessKeys;

    private final String accessKey;

    public BasicSessionCredentials(String accessKey, String secretKey, String sessionToken) {
        this.accessKey = accessKey;
    }

    /** Throws ExpiredTokenException, as AWS answers, when the credentials no longer hold. */
    public static void check(AWSCredentials credentials) {
        Predicate<String> valid = validAccessKeys;
        if (valid != null && !(credentials instanceof BasicSessionCredentials
                && valid.test(((BasicSessionCredentials) credentials).accessKey))) {
            throw new AmazonServiceException("The security token included in the request is expired",
                    "ExpiredTokenException");
        }
    }
}
