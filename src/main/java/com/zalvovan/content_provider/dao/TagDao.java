/*
 * Static helpers that read and write tag rows, and the links between talks and tags, through the
 * app's content provider via the passed Context's ContentResolver. Loaders and a UriObserver serve
 * the UI. Single-row writes log an analytics event when the provider reports failure. Link edits
 * for a talk are queued as inserts then deletes and applied in batches of at most 25. Sync cursors
 * expose raw table columns to the sync code. No state is held between calls.
 */
package com.zalvovan.content_provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.Projection;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.content_provider.schema.TagColor;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.ArrayList;
import java.util.List;

public class TagDao {

    /**
     * Sorted by the bare tag name column, which means ascending by name.
     */
    public static CursorLoader loadTagsLoader(Context context) {
        return new CursorLoader(context, ContentUri.TAGS.getUri(), Projection.TAG_INFO.getColumnNames(), null, null,
                Column.TAG_NAME.getName());
    }

    /**
     * Forwards changes from the whole tags URI and from each listed tag's URI to the talk's tags
     * URI. tagIds must be non-null, and null entries are skipped. A null talkId returns null.
     * Otherwise the caller must later call unregister.
     */
    public static UriObserver observeTalkTags(Context context, String talkId, List<String> tagIds) {
        if (talkId != null) {
            UriObserver observer = new UriObserver(context, ContentUri.TALK_ID_TAGS.getUriWithValues(talkId)).
                    register(ContentUri.TAGS.getUri());
            for (String tagId : tagIds)
                if (tagId != null)
                    observer.register(ContentUri.TAG_ID.getUriWithValues(tagId));
            return observer;
        }
        return null;
    }

    /**
     * The id is the last path segment of the inserted row's URI. The result is null when name is
     * null or the provider returns no URI, and the failure case is logged.
     */
    public static String addTag(Context context, String name) {
        String id = null;
        if (name != null) {
            ContentValues values = new ContentValues();
            values.put(Column.TAG_NAME.getName(), name);
            Uri uri = context.getContentResolver().insert(ContentUri.TAG.getUri(), values);
            if (uri != null)
                id = uri.getLastPathSegment();
            else
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_ADD_TAG);
        }
        return id;
    }

    /**
     * Treats any non-negative count as success, even 0 rows. A null id returns false without
     * logging.
     */
    private static boolean updateTag(Context context, String tagId, ContentValues values) {
        boolean success = false;
        if (tagId != null) {
            success = (context.getContentResolver().update(ContentUri.TAG_ID.getUriWithValues(tagId), values, null,
                    null) >= 0);
            if (!success)
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_SET_TAG_VALUES);
        }
        return success;
    }

    /**
     * The color is stored as its enum constant name, so renaming a TagColor constant changes what
     * is written. A null color returns false without an update.
     */
    public static boolean setTagColor(Context context, String tagId, TagColor color) {
        boolean success = false;
        if (color != null) {
            ContentValues values = new ContentValues();
            values.put(Column.TAG_COLOR.getName(), color.name());
            success = updateTag(context, tagId, values);
        }
        return success;
    }

    /**
     * Uses the dedicated name URI for the tag rather than updateTag, and logs its own event. Both
     * tagId and name must be non-null, or it returns false.
     */
    public static boolean renameTag(Context context, String tagId, String name) {
        boolean success = false;
        if (tagId != null && name != null) {
            ContentValues values = new ContentValues();
            values.put(Column.TAG_NAME.getName(), name);
            success = (context.getContentResolver().update(ContentUri.TAG_ID_NAME.getUriWithValues(tagId), values, null,
                    null) >= 0);
            if (!success)
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_MODIFY_TAG_NAME);
        }
        return success;
    }

    /**
     * Both lists must be non-null, and null ids are skipped. Inserts are queued first, so an index
     * below numInserts is an insert result and any other index is a delete result. An id in both
     * lists yields an insert and then a delete of the same link.
     */
    public static boolean updateTalkTags(Context context, String talkId, List<String> tagIds, List<String> prevTagIds) {
        if (talkId != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // insert new links
            for (String tagId : tagIds) {                            // operation result = uri of new link
                if (tagId != null)
                    operations.add(ContentProviderOperation.newInsert(ContentUri.TALKTAG.getUri()).
                            withValue(Column.TALK_ID.getName(), talkId).
                            withValue(Column.TAG_ID.getName(), tagId).build());
            }
            // Inserts occupy indices [0, numInserts) of the full list.
            int numInserts = operations.size();

            // delete unwanted links
            for (String tagId : prevTagIds) {                        // operation result = deleted row count
                if (tagId != null)
                    operations.add(ContentProviderOperation.newDelete(ContentUri.TALK_ID_TAG_ID.getUriWithValues(talkId,
                            tagId)).build());
            }

            // Exceeding one batch is only logged; the loop below still applies everything.
            if (operations.size() > 25)
                Analytics.logEvent(context, LoggedEvent.TOO_MANY_OPERATIONS_ON_MODIFY_TALK_TAGS);

            int numRecordsNotInDb = 0;
            int numErrors = 0;
            int pos = 0;
            try {
                // apply the operations in batches of at most 25
                while (pos < operations.size()) {
                    // For example, 27 operations run as [0,25) and then [25,27).
                    int newPos = Math.min(operations.size(), pos + 25);
                    // applyBatch needs an ArrayList, and subList is only a view, hence the copy.
                    ArrayList<ContentProviderOperation> operationSegment = new ArrayList<>(operations.subList(pos, newPos));
                    ContentProviderResult[] results = context.getContentResolver().applyBatch("com.zalvovan.provider",
                            operationSegment);

                    for (int i = 0; i < results.length; ++i) {
                        // pos + i is the global index. In the second batch, pos 25 and i 0 maps to
                        // operation 25.
                        if (pos + i < numInserts) {
                            // operation result for insert
                            if (results[i].uri == null)             // wrong but continuing to complete as many operations as possible
                                ++numErrors;
                        }
                        else {
                            // operation result for delete
                            if (results[i].count == 0)
                                ++numRecordsNotInDb;                // logged as a total count
                            if (results[i].count < 0)               // unlikely result but continuing anyway
                                ++numErrors;
                        }
                    }
                    pos = newPos;
                }
                // Missing links are logged as a total but do not make the method return false.
                if (numRecordsNotInDb > 0)
                    Analytics.logEventWithValue(context, LoggedEvent.ITEM_MISSING_ON_MODIFY_TALK_TAGS,
                            numRecordsNotInDb);
                if (numErrors > 0)
                    Analytics.logEventWithValue(context, LoggedEvent.ERROR_ON_MODIFY_TALK_TAGS, numErrors);
                // True as well when no operations were queued, in which case the provider is never
                // called.
                return (numErrors == 0);
            }
            catch (RemoteException | OperationApplicationException e) {
                // Batches applied before the exception stay applied. The counters are dropped and
                // false is returned.
                Analytics.logException(context, Category.PROVIDER_ERROR, e);
            }
        }
        return false;
    }

    /**
     * Returns null for a null talkId instead of a loader.
     */
    public static CursorLoader loadTalkTagsLoader(Context context, String talkId) {
        if (talkId != null)
            return new CursorLoader(context, ContentUri.TALK_ID_TAGS.getUriWithValues(talkId),
                    Projection.TALK_TAG_INFO.getColumnNames(), null, null, null);
        return null;
    }

    /**
     * The caller must close the returned cursor, which may be null as with any ContentResolver
     * query.
     */
    public static Cursor getTagsSyncCursor(Context context) {
        return context.getContentResolver().query(ContentUri.TAGS_SYNC.getUri(), Table.TAGS.getColumnNames(), null, null,
                null);
    }

    /**
     * Any non-negative delete count counts as success, so removing an id with no row returns true.
     */
    public static boolean removeTag(Context context, String tagId) {
        boolean success = false;
        if (tagId != null) {
            ContentResolver resolver = context.getContentResolver();
            success = (resolver.delete(ContentUri.TAG_ID.getUriWithValues(tagId), null, null) >= 0);
            if (!success)
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_REMOVE_TAG);
        }
        return success;
    }

    /**
     * tagId is not null-checked before the URI is built.
     */
    public static Cursor getTagSyncCursor(Context context, String tagId) {
        return context.getContentResolver().query(ContentUri.TAG_ID_SYNC.getUriWithValues(tagId), Table.TAGS.getColumnNames(),
                null, null, null);
    }

    public static Cursor getTalkTagSyncCursor(Context context, String talkId, String tagId) {
        return context.getContentResolver().query(ContentUri.TALK_ID_TAG_ID_SYNC.getUriWithValues(talkId, tagId),
                Table.TALK_TAGS.getColumnNames(), null, null, null);
    }

    public static Cursor getTalkTagsSyncCursor(Context context) {
        return context.getContentResolver().query(ContentUri.TALKTAGS_SYNC.getUri(), Table.TALK_TAGS.getColumnNames(), null, null,
                null);
    }
}
