// Stand-in for the AWS SDK's DynamoDB model QueryResult.
package com.amazonaws.services.dynamodbv2.model;

import java.util.List;
import java.util.Map;

/**
 * One page of items, and the key to continue from (null on the last page).
 */
public class QueryResult {
    private final List<Map<String, AttributeValue>> items;
    private final Map<String, AttributeValue> lastEvaluatedKey;

    public QueryResult(List<Map<String, AttributeValue>> items, Map<String, AttributeValue> lastEvaluatedKey) {
        this.items = items;
        this.lastEvaluatedKey = lastEvaluatedKey;
    }

    public List<Map<String, AttributeValue>> getItems() {
        return items;
    }

    public Map<String, AttributeValue> getLastEvaluatedKey() {
        return lastEvaluatedKey;
    }
}
