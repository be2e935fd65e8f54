// Stand-in for the AWS SDK's AmazonDynamoDBClient (low-level client): a small working replacement
// keeping every table in one in-memory store shared by every client in the JVM. Items are keyed
// by the hash key USER_ID and the range key ITEM_KEY (the SyncData table's key schema).
package com.a.k.a;

import com.a.a.d;
import com.a.k.a.b.b;
import com.a.k.a.b.c;
import com.a.k.a.b.e;
import com.a.k.a.b.f;
import com.a.k.a.b.g;
import com.a.k.a.b.i;
import com.a.k.a.b.j;
import com.a.k.a.b.k;
import com.a.k.a.b.q;
import com.a.k.a.b.r;
import com.a.k.a.b.s;
import com.a.k.a.b.t;
import com.a.k.a.b.w;
import com.a.k.a.b.x;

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
 * on the shared in-memory tables. A failed condition throws {@link g}; credentials that no longer
 * hold throw ExpiredTokenException ({@link com.a.a.l#check}).
 */
public class a_2 {
    private static final String HASH_KEY = "USER_ID";
    private static final String RANGE_KEY = "ITEM_KEY";

    /**
     * Table name to its items, each under "hash key value \n range key value", in key order.
     */
    private static final Map<String, TreeMap<String, Map<String, b>>> TABLES = new HashMap<>();

    private final d credentials;

    public a_2(d credentials) {
        this.credentials = credentials;
    }

    /** setRegion: one store serves every region. */
    public void a(com.a.i.a_2 region) {
    }

    /** getItem: a copy of the item, or a null item when there is none. */
    public k a(j request) {
        com.a.a.l.check(credentials);
        synchronized (TABLES) {
            Map<String, b> item = table(request.getTableName()).get(keyOf(request.getKey()));
            return new k(item == null ? null : new HashMap<>(item));
        }
    }

    /** query: copies of every matching item after the start key, in one page. */
    public t a(s request) {
        com.a.a.l.check(credentials);
        synchronized (TABLES) {
            TreeMap<String, Map<String, b>> items = table(request.getTableName());
            Map<String, b> startKey = request.getExclusiveStartKey();
            Collection<Map<String, b>> candidates = startKey == null
                    ? items.values()
                    : items.tailMap(keyOf(startKey), false).values();

            List<Map<String, b>> found = new ArrayList<>();
            for (Map<String, b> item : candidates) {
                if (matches(item, request.getKeyConditions())
                        && matches(item, request.getQueryFilter())) {
                    found.add(new HashMap<>(item));
                }
            }
            return new t(found, null);
        }
    }

    /** putItem: replaces the whole item. */
    public r a(q request) {
        com.a.a.l.check(credentials);
        synchronized (TABLES) {
            TreeMap<String, Map<String, b>> items = table(request.getTableName());
            String key = keyOf(request.getItem());
            check(items.get(key), request.getExpected());
            items.put(key, new HashMap<>(request.getItem()));
            return new r();
        }
    }

    /** updateItem: creates the item when absent; each update adds its strings to a string set. */
    public x a(w request) {
        com.a.a.l.check(credentials);
        synchronized (TABLES) {
            TreeMap<String, Map<String, b>> items = table(request.getTableName());
            String key = keyOf(request.getKey());
            Map<String, b> old = items.get(key);
            check(old, request.getExpected());

            Map<String, b> item = new HashMap<>(old == null ? request.getKey() : old);
            for (Map.Entry<String, c> update : request.getAttributeUpdates().entrySet()) {
                // The only action is ADD, used on string sets.
                Set<String> union = new LinkedHashSet<>();
                b present = item.get(update.getKey());
                if (present != null) {
                    union.addAll(present.getSS());
                }
                union.addAll(update.getValue().getValue().getSS());
                item.put(update.getKey(), new b().a(union.toArray(new String[0])));
            }
            items.put(key, item);
            return new x();
        }
    }

    private static TreeMap<String, Map<String, b>> table(String name) {
        return TABLES.computeIfAbsent(name, n -> new TreeMap<>());
    }

    private static String keyOf(Map<String, b> key) {
        return key.get(HASH_KEY).a() + "\n" + key.get(RANGE_KEY).a();
    }

    /**
     * Exists false: the attribute must be absent; a value: the attribute must equal it. An absent
     * item has no attributes.
     */
    private static void check(Map<String, b> item, Map<String, i> expected) {
        for (Map.Entry<String, i> entry : expected.entrySet()) {
            b present = item == null ? null : item.get(entry.getKey());
            i state = entry.getValue();
            boolean holds = Boolean.FALSE.equals(state.getExists())
                    ? present == null
                    : state.getValue().equals(present);
            if (!holds) {
                throw new g("The conditional request failed");
            }
        }
    }

    /**
     * EQ: the attribute equals the value; NOT_CONTAINS: the attribute is absent or is a string set
     * without the value's string.
     */
    private static boolean matches(Map<String, b> item, Map<String, f> conditions) {
        for (Map.Entry<String, f> entry : conditions.entrySet()) {
            b present = item.get(entry.getKey());
            b value = entry.getValue().getAttributeValueList().get(0);
            boolean holds;
            if (entry.getValue().getComparisonOperator() == e.EQ) {
                holds = value.equals(present);
            } else {
                holds = present == null || present.getSS() == null
                        || !present.getSS().contains(value.a());
            }
            if (!holds) {
                return false;
            }
        }
        return true;
    }
}
