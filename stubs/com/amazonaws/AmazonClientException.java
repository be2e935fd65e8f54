// Stand-in for the AWS SDK's AmazonClientException (unchecked): the client-side failure of the
// local cloud storage replacement, also thrown by the JSON stream code.
package com.amazonaws;

/**
 * A request that failed before or without a service answer.
 */
public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
