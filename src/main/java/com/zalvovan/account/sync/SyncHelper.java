/*
 * Drives the item and file parts of one sync pass. syncItems reconciles rows with the remote store
 * in two rounds: first remote items not yet synced to this device, then local items. Each item is
 * merged with its counterpart and written to whichever side needs it. syncFiles uploads talk
 * files, but only when the Wi-Fi rule allows. Every step records errors in the shared SyncResult,
 * and hasFailed is checked after each call, so the first error or full-sync request stops the rest
 * of the pass.
 */
package com.zalvovan.account.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.SyncItemStore;
import com.zalvovan.content_provider.dao.TalkQueries;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.LoggedEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SyncHelper {

    public static void syncFiles(Context context, SyncClient client, SyncResult syncResult) {
        if (!isWifiAllowed(context)) {
            // A blocked upload counts as an I/O exception. This makes hasFailed true for the
            // caller.
            ++syncResult.stats.numIoExceptions;
            return;
        }
        Cursor cursor = TalkQueries.queryTalkFilesSync(context);
        if (cursor == null) {
            Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_SYNC_FILES);
            syncResult.databaseError = true;
            return;
        }
        // Rows are first copied into FileEntry objects so the cursor can be closed before any
        // network upload starts. An empty cursor gives an empty list, and then nothing is
        // uploaded.
        List<FileEntry> entries = null;
        try {
            entries = new ArrayList<FileEntry>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String talkId = Column.TALK_ID.readString(cursor);
                int fileLength = Column.TALK_FILE_LENGTH.readInt(cursor);
                entries.add(new FileEntry(talkId, fileLength));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        // Uploads stop at the first file whose upload or bookkeeping failed. Any remaining files
        // wait for a later sync.
        for (FileEntry entry : entries) {
            syncFile(context, client, entry, syncResult);
            if (hasFailed(syncResult)) {
                return;
            }
        }
    }

    public static void syncFile(Context context, SyncClient client, FileEntry entry, SyncResult syncResult) {
        String talkId = entry.getTalkId();
        InputStream stream = TalkQueries.openTalkFileInput(context, talkId);
        // A missing local file is only logged. No error is recorded, so syncFiles goes on with the
        // next file.
        if (stream == null) {
            Analytics.logEvent(context, LoggedEvent.NULL_STREAM_ON_UPLOAD_FILE);
            return;
        }
        client.uploadFile(talkId, stream, entry.getLength(), syncResult);
        if (hasFailed(syncResult)) {
            return;
        }
        // The talk is marked synced only after a successful upload. If that update fails, the
        // error is recorded as a database error.
        if (!TalkUpdater.setTalkFileSynced(context, talkId)) {
            Analytics.logEvent(context, LoggedEvent.ERROR_ON_SET_SYNCED);
            syncResult.databaseError = true;
        }
    }

    public static void syncItems(Context context, SyncClient client, String deviceId, SyncResult syncResult) {
        // First round: items the client reports as not yet synced for this device, each merged
        // against the local store.
        List<SyncItem> items = client.fetchUnsynced(deviceId, syncResult);
        if (hasFailed(syncResult)) {
            return;
        }
        // The remote sync is requested whenever an item was written remotely, even if a later item
        // in the same list failed.
        if (syncItemList(context, client, deviceId, items, syncResult))
            client.requestRemoteSync();
        if (hasFailed(syncResult)) {
            return;
        }
        String userId = client.getUserId();
        // Second round: locally stored items for this user, each merged against the remote copy.
        items = SyncItemStore.loadSyncItems(context, userId, syncResult);
        if (hasFailed(syncResult)) {
            return;
        }
        if (syncItemList(context, client, deviceId, items, syncResult))
            client.requestRemoteSync();
    }

    private static boolean isWifiAllowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_preferences),
                Context.MODE_MULTI_PROCESS);
        String prefKey = context.getString(R.string.pref_key_wifi_sync);
        // The preference defaults to true, so without a stored value uploads need Wi-Fi. Only when
        // the preference is false are uploads allowed on any connection.
        boolean isWifiOnly = prefs.getBoolean(prefKey, true);
        if (isWifiOnly) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network means no Wi-Fi connection either
            if (info == null) {
                return false;
            }
            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            // An active Wi-Fi network still has to be connected. For example, a Wi-Fi network that
            // is still connecting returns false.
            return info.isConnected();
        } else {
            return true;
        }
    }

    /**
     * Returns true when at least one item was written remotely. The value is kept even when the
     * loop stops early on failure, so the caller can still request a remote sync for what was
     * written.
     */
    private static boolean syncItemList(Context context, SyncClient client, String deviceId, List<SyncItem> items,
            SyncResult syncResult) {
        if (items == null) {
            Analytics.logEvent(context, LoggedEvent.NULL_ITEMS_ON_SYNC_ITEMS);
            syncResult.databaseError = true;
            return false;
        }
        boolean updated = false;
        for (SyncItem item : items) {
            SyncItem other = null;
            // The counterpart comes from the opposite side. For a remote item it is the local row
            // with the same table and key parts, and for a local item it is the remote item under
            // the same item key.
            if (item.isRemote()) {
                other = SyncItemStore.loadSyncItem(context, client.getUserId(),
                        item.getTable(), item.getKeyParts());
            } else {
                other = client.getItem(item.getItemKey(), syncResult);
                if (hasFailed(syncResult)) {
                    return updated;
                }
            }
            item.merge(context, other, syncResult);
            if (hasFailed(syncResult)) {
                return updated;
            }
            boolean itemCreated = syncItem(context, client, deviceId, item, syncResult);
            // OR-ing keeps the result true once any item has been written remotely.
            updated |= itemCreated;
            if (hasFailed(syncResult)) {
                return updated;
            }
        }
        return updated;
    }

    /**
     * Writes the merged item according to its two flags and returns whether the remote store was
     * updated. Both flags: apply(false, true), update the remote version, then apply(true, false).
     * Local only: apply(true, true) followed by setSynced. Remote only: update the remote version,
     * then apply(true, false). Neither: setSynced, then apply(true, false).
     */
    private static boolean syncItem(Context context, SyncClient client, String deviceId, SyncItem item,
            SyncResult syncResult) {
        boolean itemCreated = false;
        boolean updateRemote = item.isUpdateRemote();
        boolean updateLocal = item.isUpdateLocal();
        if (updateLocal) {
            SyncItemStore.applySyncItem(context, item, !updateRemote, true, syncResult);
            if (hasFailed(syncResult)) {
                return itemCreated;
            }
        }
        if (updateRemote) {
            client.updateItemVersion(deviceId, item, syncResult);
            if (hasFailed(syncResult)) {
                return itemCreated;
            }
            itemCreated = true;
        } else {
            // With no remote change, the device is still recorded as synced at the remote version.
            // That version came from the item itself or from the merge.
            client.setSynced(deviceId, item.getItemKey(), item.getRemoteVersion(), syncResult);
            if (hasFailed(syncResult)) {
                return itemCreated;
            }
        }
        if (!updateLocal || updateRemote) {
            SyncItemStore.applySyncItem(context, item, true, false, syncResult);
        }
        return itemCreated;
    }

    /**
     * A full-sync request counts as failure just like an error. Every step of the pass stops on
     * either one.
     */
    public static boolean hasFailed(SyncResult syncResult) {
        return syncResult.hasError() || syncResult.fullSyncRequested;
    }
}
