// Stand-in for the AWS SDK's DynamoDB model QueryRequest.
package com.amazonaws.services.dynamodbv2.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the items matching key conditions and a query filter, after an optional start key.
 * Reads of the local store are always consistent.
 */
public class QueryRequest extends AmazonWebServiceRequest {
    private String tableName;
    private final Map<String, Condition> keyConditions = new HashMap<>();
    private final Map<String, Condition> queryFilter = new HashMap<>();
    private Map<String, AttributeValue> exclusiveStartKey;

    public QueryRequest withTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public QueryRequest withConsistentRead(Boolean consistentRead) {
        return this;
    }

    public QueryRequest addKeyConditionsEntry(String name, Condition condition) {
        keyConditions.put(name, condition);
        return this;
    }

    public QueryRequest addQueryFilterEntry(String name, Condition condition) {
        queryFilter.put(name, condition);
        return this;
    }

    public QueryRequest withExclusiveStartKey(Map<String, AttributeValue> exclusiveStartKey) {
        this.exclusiveStartKey = exclusiveStartKey;
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, Condition> getKeyConditions() {
        return keyConditions;
    }

    public Map<String, Condition> getQueryFilter() {
        return queryFilter;
    }

    public Map<String, AttributeValue> getExclusiveStartKey() {
        return exclusiveStartKey;
    }
}
