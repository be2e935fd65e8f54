/*
 * Moves SyncItem objects between the content provider and the sync process. It loads one row by
 * key or every row of every Table, writes a synced item's version, existence and optional remote
 * fields back, and wipes sync data. Problems are reported both as analytics events and through
 * SyncResult flags that the sync framework reads.
 */
package com.zalvovan.content_provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.zalvovan.account.sync.SyncItem;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.LoggedEvent;

import java.util.ArrayList;
import java.util.List;

public class SyncItemStore {

    /**
     * Returns null when the query gives a null cursor (logged) or no rows. If several rows match,
     * only the first is used. The SyncItem is built while the cursor is still open, and the
     * finally block closes the cursor on every path, including a throwing constructor.
     */
    public static SyncItem loadSyncItem(Context context, String remoteAccountId, Table table, List<String> keyParts) {
        Cursor cursor = table.queryRows(context, keyParts);
        if (cursor == null) {
            Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_FETCH_SYNC_ITEM);
            return null;
        }
        try {
            if (cursor.getCount() == 0)
                return null;
            cursor.moveToFirst();
            return new SyncItem(context, remoteAccountId, table, cursor);
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Tables are visited in enum declaration order. A null cursor for any table sets databaseError
     * and returns null, discarding items already gathered. An empty cursor adds nothing, because
     * moveToFirst leaves it after the last row.
     */
    public static List<SyncItem> loadSyncItems(Context context, String remoteAccountId, SyncResult syncResult) {
        List<SyncItem> syncItems = new ArrayList<>();
        for (Table table : Table.values()) {
            Cursor cursor = table.queryAll(context);
            if (cursor == null) {
                Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_FETCH_SYNC_ITEMS);
                syncResult.databaseError = true;
                syncItems = null;
                break;
            }
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    syncItems.add(new SyncItem(context, remoteAccountId, table, cursor));
                    cursor.moveToNext();
                }
            }
            finally {
                cursor.close();
            }
        }
        return syncItems;
    }

    /**
     * Does nothing when the item has no exists value. Version and exists are always written.
     * setSynced adds the synced flag as the string "true", and setRemoteFields lets the item add
     * its own columns. If the update matches 0 rows, a full sync is requested instead of failing.
     */
    public static void applySyncItem(Context context, SyncItem syncItem, boolean setSynced, boolean setRemoteFields,
                                     SyncResult syncResult) {
        String existsVal = syncItem.getExistsValue();
        if (existsVal != null) {
            ContentValues values = new ContentValues();
            values.put(Column.VERSION.getName(), syncItem.getLocalVersion());
            values.put(Column.EXISTS.getName(), existsVal);
            if (setSynced)
                values.put(Column.META_SYNCED.getName(), Boolean.TRUE.toString());
            if (setRemoteFields)
                syncItem.fillValues(values);
            int updated = context.getContentResolver().update(syncItem.getTable().getSyncUri(syncItem.getKeyParts()), values, null,
                    null);
            if (updated == 0)
                syncResult.fullSyncRequested = true;    // no row updated, so request a full sync
        }
    }

    /**
     * Success is any non-negative delete count from the clear URI.
     */
    public static boolean clearSyncData(Context context) {
        return (context.getContentResolver().delete(ContentUri.CLEAR.getUri(), null, null) >= 0);
    }
}
