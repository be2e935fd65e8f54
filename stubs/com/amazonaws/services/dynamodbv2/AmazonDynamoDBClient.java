// Stand-in for the AWS SDK's AmazonDynamoDBClient (low-level client): a small working replacement
// keeping every table in one in-memory store shared by every client in the JVM. Items are keyed
// by the hash key USER_ID and the range key ITEM_KEY (the SyncData table's key schema).
package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ConditionalCheckFailedException;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutItemResult;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * GetItem, Query (one page), conditional PutItem and conditional UpdateItem (ADD to a string set)
 * on the shared in-memory tables. A failed condition throws {@link ConditionalCheckFailedException};
 * credentials that no longer hold throw ExpiredTokenException
 * ({@link BasicSessionCredentials#check}).
 */
public class AmazonDynamoDBClient {
    private static final String HASH_KEY = "USER_ID";
    private static final String RANGE_KEY = "ITEM_KEY";

    /**
     * Table name to its items, each under "hash key value \n range key value", in key order.
     */
    private static final Map<String, TreeMap<String, Map<String, AttributeValue>>> TABLES = new HashMap<>();

    private final AWSCredentials credentials;

    public AmazonDynamoDBClient(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    /** One store serves every region. */
    public void setRegion(Region region) {
    }

    /** A copy of the item, or a null item when there is none. */
    public GetItemResult getItem(GetItemRequest request) {
        BasicSessionCredentials.check(credentials);
        synchronized (TABLES) {
            Map<String, AttributeValue> item = table(request.getTableName()).get(keyOf(request.getKey()));
            return new GetItemResult(item == null ? null : new HashMap<>(item));
        }
    }

    /** Copies of every matching item after the start key, in one page. */
    public QueryResult query(QueryRequest request) {
        BasicSessionCredentials.check(credentials);
        synchronized (TABLES) {
            TreeMap<String, Map<String, AttributeValue>> items = table(request.getTableName());
            Map<String, AttributeValue> startKey = request.getExclusiveStartKey();
            Collection<Map<String, AttributeValue>> candidates = startKey == null
                    ? items.values()
                    : items.tailMap(keyOf(startKey), false).values();

            List<Map<String, AttributeValue>> found = new ArrayList<>();
            for (Map<String, AttributeValue> item : candidates) {
                if (matches(item, request.getKeyConditions())
                        && matches(item, request.getQueryFilter())) {
                    found.add(new HashMap<>(item));
                }
            }
            return new QueryResult(found, null);
        }
    }

    /** Replaces the whole item. */
    public PutItemResult putItem(PutItemRequest request) {
        BasicSessionCredentials.check(credentials);
        synchronized (TABLES) {
            TreeMap<String, Map<String, AttributeValue>> items = table(request.getTableName());
            String key = keyOf(request.getItem());
            check(items.get(key), request.getExpected());
            items.put(key, new HashMap<>(request.getItem()));
            return new PutItemResult();
        }
    }

    /** Creates the item when absent; each update adds its strings to a string set. */
    public UpdateItemResult updateItem(UpdateItemRequest request) {
        BasicSessionCredentials.check(credentials);
        synchronized (TABLES) {
            TreeMap<String, Map<String, AttributeValue>> items = table(request.getTableName());
            String key = keyOf(request.getKey());
            Map<String, AttributeValue> old = items.get(key);
            check(old, request.getExpected());

            Map<String, AttributeValue> item = new HashMap<>(old == null ? request.getKey() : old);
            for (Map.Entry<String, AttributeValueUpdate> update : request.getAttributeUpdates().entrySet()) {
                // The only action is ADD, used on string sets.
                Set<String> union = new LinkedHashSet<>();
                AttributeValue present = item.get(update.getKey());
                if (present != null) {
                    union.addAll(present.getSS());
                }
                union.addAll(update.getValue().getValue().getSS());
                item.put(update.getKey(), new AttributeValue().withSS(union.toArray(new String[0])));
            }
            items.put(key, item);
            return new UpdateItemResult();
        }
    }

    private static TreeMap<String, Map<String, AttributeValue>> table(String name) {
        return TABLES.computeIfAbsent(name, n -> new TreeMap<>());
    }

    private static String keyOf(Map<String, AttributeValue> key) {
        return key.get(HASH_KEY).getS() + "\n" + key.get(RANGE_KEY).getS();
    }

    /**
     * Exists false: the attribute must be absent; a value: the attribute must equal it. An absent
     * item has no attributes.
     */
    private static void check(Map<String, AttributeValue> item, Map<String, ExpectedAttributeValue> expected) {
        for (Map.Entry<String, ExpectedAttributeValue> entry : expected.entrySet()) {
            AttributeValue present = item == null ? null : item.get(entry.getKey());
            ExpectedAttributeValue state = entry.getValue();
            boolean holds = Boolean.FALSE.equals(state.getExists())
                    ? present == null
                    : state.getValue().equals(present);
            if (!holds) {
                throw new ConditionalCheckFailedException("The conditional request failed");
            }
        }
    }

    /**
     * EQ: the attribute equals the value; NOT_CONTAINS: the attribute is absent or is a string set
     * without the value's string.
     */
    private static boolean matches(Map<String, AttributeValue> item, Map<String, Condition> conditions) {
        for (Map.Entry<String, Condition> entry : conditions.entrySet()) {
            AttributeValue present = item.get(entry.getKey());
            AttributeValue value = entry.getValue().getAttributeValueList().get(0);
            boolean holds;
            if (entry.getValue().getComparisonOperator() == ComparisonOperator.EQ) {
                holds = value.equals(present);
            } else {
                holds = present == null || present.getSS() == null
                        || !present.getSS().contains(value.getS());
            }
            if (!holds) {
                return false;
            }
        }
        return true;
    }
}
