// Stand-in for the AWS SDK's DynamoDB model AttributeValueUpdate.
package com.amazonaws.services.dynamodbv2.model;

/**
 * An action with the value it applies to one attribute.
 */
public class AttributeValueUpdate {
    private AttributeAction action;
    private AttributeValue value;

    public AttributeValueUpdate withAction(AttributeAction action) {
        this.action = action;
        return this;
    }

    public AttributeValueUpdate withValue(AttributeValue value) {
        this.value = value;
        return this;
    }

    public AttributeAction getAction() {
        return action;
    }

    public AttributeValue getValue() {
        return value;
    }
}
