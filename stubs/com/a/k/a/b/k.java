// Stand-in for the AWS SDK's DynamoDB model GetItemResult.
package com.a.k.a.b;

import java.util.Map;

/**
 * The item read, or null when there is none.
 */
public class k {
    private final Map<String, b> item;

    public k(Map<String, b> item) {
        this.item = item;
    }

    /** getItem */
    public Map<String, b> a() {
        return item;
    }
}
