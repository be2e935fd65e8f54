// Stand-in for the AWS SDK's com.amazonaws.auth.AWSCredentials.
package com.amazonaws.auth;

/**
 * Credentials handed to a storage client.
 */
public interface AWSCredentials {
}
