// Stand-in for the AWS SDK's AmazonServiceException (unchecked): an error answer of the local
// cloud storage replacement, with its error code (c() = getErrorCode).
package com.a;

/**
 * A request the storage service refused, with the service's error code.
 */
public class c_2 extends b_2 {
    private final String errorCode;

    public c_2(String message, String errorCode) {
        super(message + " (Error Code: " + errorCode + ")");
        this.errorCode = errorCode;
    }

    /** getErrorCode */
    public String c() {
        return errorCode;
    }
}
