// Stand-in for the AWS SDK's DynamoDB model PutItemRequest.
package com.a.k.a.b;

import com.a.f_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a whole item, if every expected attribute state holds.
 */
public class q extends f_2 {
    private String tableName;
    private final Map<String, i> expected = new HashMap<>();
    private Map<String, b> item;

    /** withTableName */
    public q a(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /** addExpectedEntry */
    public q a(String name, i expectedValue) {
        expected.put(name, expectedValue);
        return this;
    }

    /** withItem */
    public q b(Map<String, b> item) {
        this.item = item;
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, i> getExpected() {
        return expected;
    }

    public Map<String, b> getItem() {
        return item;
    }
}
