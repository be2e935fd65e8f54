// Stand-in for the AWS SDK's DynamoDB model PutItemRequest.
package com.amazonaws.services.dynamodbv2.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a whole item, if every expected attribute state holds.
 */
public class PutItemRequest extends AmazonWebServiceRequest {
    private String tableName;
    private final Map<String, ExpectedAttributeValue> expected = new HashMap<>();
    private Map<String, AttributeValue> item;

    public PutItemRequest withTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * A repeated name replaces the earlier entry in this stub, unlike the SDK, which throws
     * IllegalArgumentException for duplicated keys.
     */
    public PutItemRequest addExpectedEntry(String name, ExpectedAttributeValue expectedValue) {
        expected.put(name, expectedValue);
        return this;
    }

    public PutItemRequest withItem(Map<String, AttributeValue> item) {
        this.item = item;
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, ExpectedAttributeValue> getExpected() {
        return expected;
    }

    public Map<String, AttributeValue> getItem() {
        return item;
    }
}
