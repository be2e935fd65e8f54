// Stand-in for the AWS SDK's DynamoDB model GetItemResult.
package com.amazonaws.services.dynamodbv2.model;

import java.util.Map;

/**
 * The item read, or null when there is none.
 */
public class GetItemResult {
    private final Map<String, AttributeValue> item;

    public GetItemResult(Map<String, AttributeValue> item) {
        this.item = item;
    }

    public Map<String, AttributeValue> getItem() {
        return item;
    }
}
