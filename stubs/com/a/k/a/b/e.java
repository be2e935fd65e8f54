// Stand-in for the AWS SDK's DynamoDB model ComparisonOperator (the operators the code uses).
package com.a.k.a.b;

/**
 * How a condition compares an attribute with its values.
 */
public enum e {
    EQ,
    NOT_CONTAINS
}
