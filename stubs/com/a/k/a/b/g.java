// Stand-in for the AWS SDK's DynamoDB ConditionalCheckFailedException (unchecked): a conditional
// write of the local cloud storage replacement found an attribute not as expected.
package com.a.k.a.b;

import com.a.c_2;

/**
 * A rejected conditional write.
 */
public class g extends c_2 {

    public g(String message) {
        super(message, "ConditionalCheckFailedException");
    }
}
