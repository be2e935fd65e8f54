// Stand-in for the AWS SDK's DynamoDB model GetItemRequest.
package com.amazonaws.services.dynamodbv2.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one item by its key. Reads of the local store are always consistent.
 */
public class GetItemRequest extends AmazonWebServiceRequest {
    private String tableName;
    private final Map<String, AttributeValue> key = new HashMap<>();

    public GetItemRequest withTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public GetItemRequest withConsistentRead(Boolean consistentRead) {
        return this;
    }

    public GetItemRequest addKeyEntry(String name, AttributeValue value) {
        key.put(name, value);
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, AttributeValue> getKey() {
        return key;
    }
}
