// Stand-in for the AWS SDK's DynamoDB model GetItemRequest.
package com.a.k.a.b;

import com.a.f_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one item by its key. Reads of the local store are always consistent.
 */
public class j extends f_2 {
    private String tableName;
    private final Map<String, b> key = new HashMap<>();

    /** withTableName */
    public j a(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /** withConsistentRead */
    public j a(Boolean consistentRead) {
        return this;
    }

    /** addKeyEntry */
    public j a(String name, b value) {
        key.put(name, value);
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, b> getKey() {
        return key;
    }
}
