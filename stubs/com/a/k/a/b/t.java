// Stand-in for the AWS SDK's DynamoDB model QueryResult.
package com.a.k.a.b;

import java.util.List;
import java.util.Map;

/**
 * One page of items, and the key to continue from (null on the last page).
 */
public class t {
    private final List<Map<String, b>> items;
    private final Map<String, b> lastEvaluatedKey;

    public t(List<Map<String, b>> items, Map<String, b> lastEvaluatedKey) {
        this.items = items;
        this.lastEvaluatedKey = lastEvaluatedKey;
    }

    /** getItems */
    public List<Map<String, b>> a() {
        return items;
    }

    /** getLastEvaluatedKey */
    public Map<String, b> d() {
        return lastEvaluatedKey;
    }
}
