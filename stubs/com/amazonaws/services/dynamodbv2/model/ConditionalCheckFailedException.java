// Stand-in for the AWS SDK's DynamoDB ConditionalCheckFailedException (unchecked): a conditional
// write of the local cloud storage replacement found an attribute not as expected.
package com.amazonaws.services.dynamodbv2.model;

import com.amazonaws.AmazonServiceException;

/**
 * A rejected conditional write.
 */
public class ConditionalCheckFailedException extends AmazonServiceException {

    public ConditionalCheckFailedException(String message) {
        super(message, "ConditionalCheckFailedException");
    }
}
