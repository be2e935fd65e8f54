// Stand-in for the AWS SDK's DynamoDB model Condition (key condition or query filter).
package com.amazonaws.services.dynamodbv2.model;

import java.util.Arrays;
import java.util.List;

/**
 * An operator with its values.
 */
public class Condition {
    private ComparisonOperator operator;
    private List<AttributeValue> values;

    public Condition withComparisonOperator(ComparisonOperator operator) {
        this.operator = operator;
        return this;
    }

    public Condition withAttributeValueList(AttributeValue... values) {
        this.values = Arrays.asList(values);
        return this;
    }

    public ComparisonOperator getComparisonOperator() {
        return operator;
    }

    public List<AttributeValue> getAttributeValueList() {
        return values;
    }
}
