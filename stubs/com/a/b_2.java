// Stand-in for the AWS SDK's AmazonClientException (unchecked): the client-side failure of the
// local cloud storage replacement, also thrown by the Gson stand-ins in com.a.b.a.a.b.
package com.a;

/**
 * A request that failed before or without a service answer.
 */
public class b_2 extends RuntimeException {

    public b_2(String message) {
        super(message);
    }

    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
