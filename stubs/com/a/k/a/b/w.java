// Stand-in for the AWS SDK's DynamoDB model UpdateItemRequest.
package com.a.k.a.b;

import com.a.f_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Updates attributes of one item by its key, if every expected attribute state holds.
 */
public class w extends f_2 {
    private String tableName;
    private final Map<String, b> key = new HashMap<>();
    private final Map<String, i> expected = new HashMap<>();
    private final Map<String, c> attributeUpdates = new HashMap<>();

    /** withTableName */
    public w a(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /** addKeyEntry */
    public w a(String name, b value) {
        key.put(name, value);
        return this;
    }

    /** addExpectedEntry */
    public w a(String name, i expectedValue) {
        expected.put(name, expectedValue);
        return this;
    }

    /** addAttributeUpdatesEntry */
    public w a(String name, c update) {
        attributeUpdates.put(name, update);
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, b> getKey() {
        return key;
    }

    public Map<String, i> getExpected() {
        return expected;
    }

    public Map<String, c> getAttributeUpdates() {
        return attributeUpdates;
    }
}
