// Stand-in for the AWS SDK's AmazonServiceException (unchecked): an error answer of the local
// cloud storage replacement, with its error code.
package com.amazonaws;

/**
 * A request the storage service refused, with the service's error code.
 */
public class AmazonServiceException extends AmazonClientException {
    private final String errorCode;

    public AmazonServiceException(String message, String errorCode) {
        super(message + " (Error Code: " + errorCode + ")");
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
