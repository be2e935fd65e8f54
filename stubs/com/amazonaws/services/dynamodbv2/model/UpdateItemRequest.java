// Stand-in for the AWS SDK's DynamoDB model UpdateItemRequest.
package com.amazonaws.services.dynamodbv2.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Updates attributes of one item by its key, if every expected attribute state holds.
 */
public class UpdateItemRequest extends AmazonWebServiceRequest {
    private String tableName;
    private final Map<String, AttributeValue> key = new HashMap<>();
    private final Map<String, ExpectedAttributeValue> expected = new HashMap<>();
    private final Map<String, AttributeValueUpdate> attributeUpdates = new HashMap<>();

    public UpdateItemRequest withTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * In this stub, this and the other add...Entry methods let a repeated name replace the earlier
     * entry, unlike the SDK, which throws IllegalArgumentException for duplicated keys.
     */
    public UpdateItemRequest addKeyEntry(String name, AttributeValue value) {
        key.put(name, value);
        return this;
    }

    public UpdateItemRequest addExpectedEntry(String name, ExpectedAttributeValue expectedValue) {
        expected.put(name, expectedValue);
        return this;
    }

    public UpdateItemRequest addAttributeUpdatesEntry(String name, AttributeValueUpdate update) {
        attributeUpdates.put(name, update);
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, AttributeValue> getKey() {
        return key;
    }

    public Map<String, ExpectedAttributeValue> getExpected() {
        return expected;
    }

    public Map<String, AttributeValueUpdate> getAttributeUpdates() {
        return attributeUpdates;
    }
}
