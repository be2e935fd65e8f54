// Stand-in for the AWS SDK's com.amazonaws.auth.AWSCredentials.
package com.a.a;

/**
 * Credentials handed to a storage client.
 */
public interface d {
}
