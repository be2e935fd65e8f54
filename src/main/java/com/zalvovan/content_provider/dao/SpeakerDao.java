/*
 * Static helpers that read and write speaker rows, and the links between talks and speakers,
 * through the app's content provider via the ContentResolver of the passed Context. UI code gets
 * CursorLoaders and a UriObserver that re-notifies when related rows change. Insert, update and
 * delete calls log an analytics event when the provider reports failure. Link edits for a talk are
 * queued as insert and delete operations and applied in batches. The sync cursors return raw table
 * columns for the sync code. The class keeps no state, so methods may be called in any order.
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
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.ArrayList;
import java.util.List;

public class SpeakerDao {

    /**
     * The sort order is the bare speaker name column, so rows come back ascending by name.
     */
    public static CursorLoader loadSpeakers(Context context) {
        return new CursorLoader(context, ContentUri.SPEAKERS.getUri(), Projection.SPEAKER_INFO.getColumnNames(), null, null,
                Column.SPEAKER_NAME.getName());
    }

    /**
     * A null talkId yields no loader at all, so callers must handle a null return.
     */
    public static CursorLoader loadTalkSpeakers(Context context, String talkId) {
        if (talkId != null)
            return new CursorLoader(context, ContentUri.TALK_ID_SPEAKERS.getUriWithValues(talkId),
                    Projection.TALK_SPEAKER_INFO.getColumnNames(), null, null, null);
        return null;
    }

    /**
     * The observer's target is the talk's speakers URI, and it watches the whole speakers URI plus
     * each listed speaker's URI. A change to any of them is forwarded to the target. speakerIds
     * must not be null, but null entries are skipped. A null talkId registers nothing and returns
     * null. Otherwise the caller owns the observer and must call unregister.
     */
    public static UriObserver observeTalkSpeakers(Context context, String talkId, List<String> speakerIds) {
        if (talkId != null) {
            UriObserver observer = new UriObserver(context, ContentUri.TALK_ID_SPEAKERS.getUriWithValues(talkId)).
                    register(ContentUri.SPEAKERS.getUri());
            for (String speakerId : speakerIds)
                if (speakerId != null)
                    observer.register(ContentUri.SPEAKER_ID.getUriWithValues(speakerId));
            return observer;
        }
        return null;
    }

    /**
     * Returns the new row id, taken as the last path segment of the URI the provider returns, or
     * null when name is null or the insert fails. An empty phone number is treated like null, so
     * the column is left out of the insert.
     */
    public static String addSpeaker(Context context, String name, String phoneNumber) {
        String id = null;
        if (name != null) {
            ContentValues values = new ContentValues();
            values.put(Column.SPEAKER_NAME.getName(), name);
            if (phoneNumber != null && !phoneNumber.isEmpty())
                values.put(Column.SPEAKER_PHONE_NUMBER.getName(), phoneNumber);
            Uri uri = context.getContentResolver().insert(ContentUri.SPEAKER.getUri(), values);
            if (uri != null)
                id = uri.getLastPathSegment();
            else
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_ADD_SPEAKER);
        }
        return id;
    }

    /**
     * Any non-negative row count counts as success, including 0 rows matched, so updating an id
     * with no row still returns true. A null id returns false without logging.
     */
    private static boolean updateSpeaker(Context context, String speakerId, ContentValues values) {
        boolean success = false;
        if (speakerId != null) {
            success = (context.getContentResolver().update(ContentUri.SPEAKER_ID.getUriWithValues(speakerId), values, null,
                    null) >= 0);
            if (!success)
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_SET_SPEAKER_VALUES);
        }
        return success;
    }

    /**
     * Both lists must be non-null. Every insert is queued before every delete, so an operation's
     * index alone tells which kind it was. An id in both lists produces an insert and then a
     * delete of the same link. For example, 3 new ids and 2 previous ids give inserts at 0–2 and
     * deletes at 3–4.
     */
    public static boolean updateTalkSpeakers(Context context, String talkId, List<String> speakerIds,
                                             List<String> prevSpeakerIds) {
        if (talkId != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // insert new links
            for (String speakerId : speakerIds) {                            // operation result = uri of new link
                if (speakerId != null)
                    operations.add(ContentProviderOperation.newInsert(ContentUri.TALKSPEAKER.getUri()).
                            withValue(Column.TALK_ID.getName(), talkId).
                            withValue(Column.SPEAKER_ID.getName(), speakerId).build());
            }
            // Boundary between inserts and deletes in the full list. Results are compared against
            // it by global index.
            int numInserts = operations.size();

            // delete unwanted links
            for (String speakerId : prevSpeakerIds) {                        // operation result = deleted row count
                if (speakerId != null)
                    operations.add(ContentProviderOperation.newDelete(
                            ContentUri.TALK_ID_SPEAKER_ID.getUriWithValues(talkId, speakerId)).build());
            }

            // Going over 25 is only logged, and the operations are still applied across several
            // batches.
            if (operations.size() > 25)
                Analytics.logEvent(context, LoggedEvent.TOO_MANY_OPERATIONS_ON_MODIFY_TALK_SPEAKERS);

            int numRecordsNotInDb = 0;
            int numErrors = 0;
            int pos = 0;
            try {
                // apply the operations in batches of at most 25
                while (pos < operations.size()) {
                    // With 30 operations the batches are [0,25) and then [25,30).
                    int newPos = Math.min(operations.size(), pos + 25);
                    // Copied into a new ArrayList because applyBatch takes an ArrayList and
                    // subList only returns a view.
                    ArrayList<ContentProviderOperation> operationSegment = new ArrayList<>(operations.subList(pos, newPos));
                    // Each batch is a separate provider call. If a later batch throws, the earlier
                    // batches have already been applied.
                    ContentProviderResult[] results = context.getContentResolver().applyBatch("com.zalvovan.provider",
                            operationSegment);

                    for (int i = 0; i < results.length; ++i) {
                        // pos + i turns a batch-local index into a global one. In the second
                        // batch, pos 25 and i 3 is operation 28.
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
                // Deletes that matched no row are reported but are not errors, so they do not
                // change the return value.
                if (numRecordsNotInDb > 0)
                    Analytics.logEventWithValue(context, LoggedEvent.ITEM_MISSING_ON_MODIFY_TALK_SPEAKERS,
                            numRecordsNotInDb);
                if (numErrors > 0)
                    Analytics.logEventWithValue(context, LoggedEvent.ERROR_ON_MODIFY_TALK_SPEAKERS, numErrors);
                // Also true when both lists are empty or hold only nulls, since no batch runs and
                // the counters stay 0.
                return (numErrors == 0);
            }
            catch (RemoteException | OperationApplicationException e) {
                // After an exception the counters are not logged and the method falls through to
                // return false.
                Analytics.logException(context, Category.PROVIDER_ERROR, e);
            }
        }
        return false;
    }

    /**
     * Sync cursors use the full table column set. The result may be null, as with any
     * ContentResolver query, and the caller must close it.
     */
    public static Cursor getSpeakersSyncCursor(Context context) {
        return context.getContentResolver().query(ContentUri.SPEAKERS_SYNC.getUri(), Table.SPEAKERS.getColumnNames(), null, null,
                null);
    }

    /**
     * Like updates, success is any non-negative count, so deleting an id that has no row still
     * returns true.
     */
    public static boolean removeSpeaker(Context context, String speakerId) {
        boolean success = false;
        if (speakerId != null) {
            ContentResolver resolver = context.getContentResolver();
            success = (resolver.delete(ContentUri.SPEAKER_ID.getUriWithValues(speakerId), null, null) >= 0);
            if (!success)
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_REMOVE_SPEAKER);
        }
        return success;
    }

    /**
     * A null name returns false without touching the provider. A null speakerId fails inside
     * updateSpeaker.
     */
    public static boolean renameSpeaker(Context context, String speakerId, String name) {
        boolean success = false;
        if (name != null) {
            ContentValues values = new ContentValues();
            values.put(Column.SPEAKER_NAME.getName(), name);
            success = updateSpeaker(context, speakerId, values);
        }
        return success;
    }

    public static Cursor getTalkSpeakersSyncCursor(Context context) {
        return context.getContentResolver().query(ContentUri.TALKSPEAKERS_SYNC.getUri(), Table.TALK_SPEAKERS.getColumnNames(), null, null,
                null);
    }

    /**
     * speakerId is not checked for null here before building the URI.
     */
    public static Cursor getSpeakerSyncCursor(Context context, String speakerId) {
        return context.getContentResolver().query(ContentUri.SPEAKER_ID_SYNC.getUriWithValues(speakerId),
                Table.SPEAKERS.getColumnNames(), null, null, null);
    }

    /**
     * A null or empty phone clears the column with an explicit null, where addSpeaker would simply
     * leave it out.
     */
    public static boolean setSpeakerPhone(Context context, String speakerId, String phone) {
        ContentValues values = new ContentValues();
        if (phone != null && !phone.isEmpty())
            values.put(Column.SPEAKER_PHONE_NUMBER.getName(), phone);
        else
            values.putNull(Column.SPEAKER_PHONE_NUMBER.getName());
        return updateSpeaker(context, speakerId, values);
    }

    public static Cursor getTalkSpeakerSyncCursor(Context context, String talkId, String speakerId) {
        return context.getContentResolver().query(ContentUri.TALK_ID_SPEAKER_ID_SYNC.getUriWithValues(talkId, speakerId),
                Table.TALK_SPEAKERS.getColumnNames(), null, null, null);
    }
}
