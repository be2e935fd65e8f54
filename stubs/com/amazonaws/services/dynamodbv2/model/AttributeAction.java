// Stand-in for the AWS SDK's DynamoDB model AttributeAction (the action the code uses).
package com.amazonaws.services.dynamodbv2.model;

/**
 * What an attribute update does.
 */
public enum AttributeAction {
    ADD
}
