// Stand-in for the AWS SDK's com.amazonaws.auth.BasicSessionCredentials. The local cloud storage
// replacement checks no credentials, so the values are not kept.
package com.a.a;

/**
 * Temporary session credentials: access key, secret key and session token.
 */
public class l implements d {

    public l(String accessKey, String secretKey, String sessionToken) {
    }
}
