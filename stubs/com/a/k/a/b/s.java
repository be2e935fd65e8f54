// Stand-in for the AWS SDK's DynamoDB model QueryRequest.
package com.a.k.a.b;

import com.a.f_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the items matching key conditions and a query filter, after an optional start key.
 * Reads of the local store are always consistent.
 */
public class s extends f_2 {
    private String tableName;
    private final Map<String, f> keyConditions = new HashMap<>();
    private final Map<String, f> queryFilter = new HashMap<>();
    private Map<String, b> exclusiveStartKey;

    /** withTableName */
    public s a(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /** withConsistentRead */
    public s a(Boolean consistentRead) {
        return this;
    }

    /** addKeyConditionsEntry */
    public s a(String name, f condition) {
        keyConditions.put(name, condition);
        return this;
    }

    /** addQueryFilterEntry */
    public s b(String name, f condition) {
        queryFilter.put(name, condition);
        return this;
    }

    /** withExclusiveStartKey */
    public s b(Map<String, b> exclusiveStartKey) {
        this.exclusiveStartKey = exclusiveStartKey;
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, f> getKeyConditions() {
        return keyConditions;
    }

    public Map<String, f> getQueryFilter() {
        return queryFilter;
    }

    public Map<String, b> getExclusiveStartKey() {
        return exclusiveStartKey;
    }
}
