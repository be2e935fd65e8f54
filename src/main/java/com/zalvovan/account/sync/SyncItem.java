/*
 * Represents one synced row in a form that can be compared between the local database and the
 * remote store. A local item is read from a cursor, and a remote item from an attribute map. Both
 * are identified by a path made of the table name and key parts, whose encrypted form is the item
 * key. Values are kept per indexed column together with a timestamp. merge compares an item with
 * its counterpart from the other side, keeps the newer value per column, and sets flags telling
 * SyncHelper which side to write. toRemoteMap and fillValues produce the remote and local forms.
 */
package com.zalvovan.account.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.util.ids.CryptoUtils;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.LoggedEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SyncItem {

    private boolean isRemote;
    private String itemKey;
    /**
     * Maps Column to VersionedValue. A null map means no values are known, which happens for
     * placeholder items or remote items read without a master key.
     */
    private Map valueMap;
    private Table table;
    private List<String> keyParts;
    private String path;
    private long version;
    /**
     * The counterpart's version, set by merge. It is -1 when there is no counterpart and 0 before
     * merge runs.
     */
    private long otherVersion;
    private boolean updateRemote;
    private boolean updateLocal;

    // The fixed IV of the item key encryption, the same on every device, so a row always gets the
    // same item key.
    private static final byte[] ITEM_KEY_IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private boolean placeholder;

    /**
     * Builds a local item from the current cursor row. The path, for example /table/key1/key2, is
     * encrypted with a key derived from the user id and the fixed IV, so it matches the item key
     * the remote constructor decrypts.
     */
    public SyncItem(Context context, String userId, Table table, Cursor cursor) {
        isRemote = false;
        this.table = table;
        this.keyParts = table.readKeys(cursor);
        buildPath();
        String hmac = CryptoUtils.hmacSha256(context, SyncKey.ITEM_KEY.name(), userId);
        itemKey = CryptoUtils.encryptStringWithIv(context, path, hmac, ITEM_KEY_IV);
        version = Column.VERSION.readLong(cursor);
        valueMap = new HashMap();
        for (Column column : this.table.getIndexedColumns()) {
            long stamp = column.readQualifiedLong(cursor);
            // A stamp of -1 is treated as missing. The column is left out of valueMap, and
            // compareStamps then ranks it older than the other side.
            if (stamp == -1) {
                Analytics.logEvent(context, LoggedEvent.NULL_TIMESTAMP_ON_SYNC_LOCAL_ITEM);
                continue;
            }
            String value = column.readString(cursor);
            VersionedValue versionedValue = new VersionedValue(value, stamp);
            valueMap.put(column, versionedValue);
        }
    }

    /**
     * Builds a remote item by decrypting its item key back to the path, which gives the table and
     * key parts. Each column's stamp is read as a number under the qualified name. Its value is
     * read as a string under the plain name and decrypted with a key derived from the path and
     * master key.
     */
    public SyncItem(Context context, String userId, String masterKey, Map remoteItem, boolean placeholder) {
        isRemote = true;
        itemKey = ((AttributeValue) remoteItem.get(SyncKey.ITEM_KEY.name())).getS();
        String hmac = CryptoUtils.hmacSha256(context, SyncKey.ITEM_KEY.name(), userId);
        path = CryptoUtils.decryptStringWithIv(context, itemKey, hmac, ITEM_KEY_IV);
        parsePath();
        version = Long.parseLong(((AttributeValue) remoteItem.get(SyncKey.VERSION.name())).getN());
        this.placeholder = placeholder;
        // A placeholder, or an item read without a master key, keeps only key and version, with
        // valueMap null.
        if (placeholder || masterKey == null) {
            valueMap = null;
        } else {
            valueMap = new HashMap();
            for (Column column : table.getIndexedColumns()) {
                AttributeValue stampAttr = (AttributeValue) remoteItem.get(column.getQualifiedName());
                String stamp = stampAttr == null ? null : stampAttr.getN();
                if (stamp == null) {
                    Analytics.logEvent(context, LoggedEvent.NULL_TIMESTAMP_ON_SYNC_REMOTE_ITEM);
                    continue;
                }
                AttributeValue dynamoAttr = (AttributeValue) remoteItem.get(column.getName());
                String value;
                // A missing value attribute still gives an entry with the stamp and a null value.
                // This mirrors toRemoteMap, which writes only the stamp for null values.
                if (dynamoAttr == null) {
                    value = null;
                } else {
                    String encValue = dynamoAttr.getS();
                    if (encValue == null) {
                        value = null;
                    } else {
                        String localHmac = CryptoUtils.hmacSha256(context, path, masterKey);
                        value = CryptoUtils.decryptString(context, encValue, localHmac);
                    }
                }
                VersionedValue versionedValue = new VersionedValue(value, Long.parseLong(stamp));
                valueMap.put(column, versionedValue);
            }
        }
    }

    private void markUpdate(boolean remote) {
        if (remote) {
            updateRemote = true;
        } else {
            updateLocal = true;
        }
    }

    private boolean isOppositeSourceOf(SyncItem other) {
        return isRemote ^ other.isRemote;
    }

    private void parsePath() {
        Uri pathUri = Uri.parse(path);
        List<String> pathSegments = pathUri.getPathSegments();
        table = Table.fromName(pathSegments.get(0));
        // The first path segment names the table, and the remaining segments are the key parts.
        keyParts = pathSegments.subList(1, pathSegments.size());
    }

    private void buildPath() {
        Uri.Builder builder = new Uri.Builder().appendPath(table.getTableName());
        for (String keyPart : keyParts) {
            builder.appendPath(keyPart);
        }
        path = builder.build().getPath();
    }

    /**
     * Returns null when no values are known. Otherwise each column gets its stamp under the
     * qualified name and, when the value is not null, its value encrypted with a key derived from
     * the path and master key under the plain name.
     */
    public Map toRemoteMap(Context context, String masterKey) {
        if (valueMap == null) {
            return null;
        } else {
            Map result = new HashMap();
            for (Entry<Column, VersionedValue> entry : (Set<Entry<Column, VersionedValue>>) valueMap.entrySet()) {
                VersionedValue vValue = entry.getValue();
                if (vValue == null) {
                    Analytics.logEvent(context, LoggedEvent.NULL_VALUE_ON_BUILD_ITEM);
                    continue;
                }
                String encValue;
                String value = vValue.getValue();
                if (value == null) {
                    encValue = null;
                } else {
                    String hmac = CryptoUtils.hmacSha256(context, path, masterKey);
                    encValue = CryptoUtils.encryptString(context, vValue.getValue(), hmac);
                }
                if (encValue != null) {
                    AttributeValue attr = new AttributeValue(encValue);
                    Column column = entry.getKey();
                    String columnName = column.getName();
                    result.put(columnName, attr);
                }
                AttributeValue attr = new AttributeValue().withN(String.valueOf(vValue.getStamp()));
                Column column = entry.getKey();
                String columnName = column.getQualifiedName();
                result.put(columnName, attr);
            }
            return result;
        }
    }

    public void fillValues(ContentValues values) {
        if (valueMap == null) {
            return;
        }
        // Null values are left out, not written as null, so the column keeps its current local
        // value while its stamp is still updated.
        for (Entry<Column, VersionedValue> entry : (Set<Entry<Column, VersionedValue>>) valueMap.entrySet()) {
            VersionedValue vValue = entry.getValue();
            String value = vValue.getValue();
            if (value != null) {
                Column column = entry.getKey();
                String columnName = column.getName();
                values.put(columnName, value);
            }
            Column column = entry.getKey();
            String columnName = column.getQualifiedName();
            values.put(columnName, vValue.getStamp());
        }
    }

    /**
     * Sets which side needs writing. With no counterpart, an item with values marks the opposite
     * side; an item without values marks its own side unless it is a placeholder. With a
     * counterpart, a side missing values takes the other's values or gets them written to it. Per
     * column, a local stamp of 200 against a remote 150 gives a positive compare, so the local
     * value stays and updateRemote is set. Equal stamps change nothing.
     */
    public void merge(Context context, SyncItem other, SyncResult syncResult) {
        updateRemote = false;
        updateLocal = false;
        if (other == null) {
            otherVersion = -1;
            if (valueMap == null) {
                if (!placeholder) {
                    markUpdate(isRemote);
                }
            } else {
                markUpdate(!isRemote);
            }
        } else if (isOppositeSourceOf(other) && path.equals(other.path)) {
            otherVersion = other.version;
            if (valueMap == null) {
                valueMap = other.valueMap;
                markUpdate(isRemote);
            } else if (other.valueMap == null) {
                markUpdate(!isRemote);
            } else {
                // Per column, the value with the newer timestamp wins
                for (Column column : table.getIndexedColumns()) {
                    VersionedValue thisValue = (VersionedValue) valueMap.get(column);
                    VersionedValue otherValue = (VersionedValue) other.valueMap.get(column);
                    long stampCompare = VersionedValue.compareStamps(thisValue, otherValue);
                    if (stampCompare > 0) {
                        valueMap.put(column, thisValue);
                        markUpdate(!isRemote);
                    } else if (stampCompare < 0) {
                        valueMap.put(column, otherValue);
                        markUpdate(isRemote);
                    }
                }
            }
        } else {
            Analytics.logEvent(context, LoggedEvent.SOURCE_MISMATCH_ON_MERGE_SYNC_ITEMS);
            syncResult.databaseError = true;
        }
    }

    public boolean isRemote() {
        return isRemote;
    }

    public String getItemKey() {
        return itemKey;
    }

    public Table getTable() {
        return table;
    }

    public List<String> getKeyParts() {
        return keyParts;
    }

    public long getRemoteVersion() {
        // The item's own version on its side, or the counterpart's version recorded by merge on
        // the other side.
        return isRemote ? version : otherVersion;
    }

    public long getLocalVersion() {
        return !isRemote ? version : otherVersion;
    }

    public boolean isUpdateRemote() {
        return updateRemote;
    }

    public boolean isUpdateLocal() {
        return updateLocal;
    }

    /**
     * Returns the EXISTS column's value, or null when values or that column are missing.
     */
    public String getExistsValue() {
        if (valueMap == null) {
            return null;
        }
        VersionedValue vValue = (VersionedValue) valueMap.get(Column.EXISTS);
        return vValue == null ? null : vValue.getValue();
    }
}
