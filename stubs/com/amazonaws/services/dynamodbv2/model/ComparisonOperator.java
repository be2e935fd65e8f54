// Stand-in for the AWS SDK's DynamoDB model ComparisonOperator (the operators the code uses).
package com.amazonaws.services.dynamodbv2.model;

/**
 * How a condition compares an attribute with its values.
 */
public enum ComparisonOperator {
    EQ,
    NOT_CONTAINS
}
