// Stand-in for the AWS SDK's DynamoDB model ExpectedAttributeValue: the check a conditional write
// makes on one attribute (present or absent, or equal to a value).
package com.amazonaws.services.dynamodbv2.model;

/**
 * An expected attribute state.
 */
public class ExpectedAttributeValue {
    private Boolean exists;
    private AttributeValue value;

    public ExpectedAttributeValue(Boolean exists) {
        this.exists = exists;
    }

    public ExpectedAttributeValue(AttributeValue value) {
        this.value = value;
    }

    public Boolean getExists() {
        return exists;
    }

    public AttributeValue getValue() {
        return value;
    }
}
