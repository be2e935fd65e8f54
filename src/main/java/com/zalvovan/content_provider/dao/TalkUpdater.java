package com.zalvovan.content_provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.TalkSource;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.util.ArrayList;

/**
 * Contains talk record operations.
 */

public class TalkUpdater {

    /**
     * Creates a talk item and inserts it through the provider.
     * 
     * <P>
     * Returns null if the "Uri" value returned from the provider was null.
     * </P>
     * 
     * @param context
     * @return talkId
     */
    public static String insertTalk(Context context, long startTime, TalkSource talkSource, GeoPoint location,
            String phoneNumber) {
        // Start time and source are always stored. Location, address and phone number are stored
        // only when present, so absent ones stay unset in the new row.
        ContentValues cv = new ContentValues();

        // Required:
        cv.put(Column.TALK_START_TIME.getName(), startTime);
        // talkSource must not be null. Its constant's name is stored as text, so renaming a
        // constant changes what new rows hold.
        cv.put(Column.TALK_SOURCE.getName(), talkSource.name());

        // Optional:
        if (location != null) {
            cv.put(Column.TALK_LOCATION.getName(), location.toJson(context).toString());

            // The address is looked up before the insert and stored only if a result comes back.
            String addr = location.reverseGeocode(context);

            if (addr != null) {
                cv.put(Column.TALK_ADDRESS.getName(), addr);
            }
        }

        // An empty number is treated like null and not stored.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            cv.put(Column.TALK_PHONE_NUMBER.getName(), phoneNumber);
        }

        // Finish creating a talk row:
        Uri row = context.getContentResolver().insert(ContentUri.TALK.getUri(), cv);

        String talkId;
        if (row == null) {
            talkId = null;
            Analytics.logEvent(context, LoggedEvent.ERROR_ON_START_TALK);
        } else {
            // The new row's id is the last path segment of the returned uri, e.g. ".../42" gives
            // "42".
            talkId = row.getLastPathSegment();
        }

        return talkId;
    }

    /**
     * Finishes all unfinished talks.
     * 
     * @param context
     * @return true if the update did not fail
     */
    public static boolean finishAllTalks(Context context) {
        // No values are sent; the finish uri alone selects the change.
        ContentValues cv = new ContentValues();

        int count = context.getContentResolver().update(ContentUri.TALKS_FINISH.getUri(),
                cv, null, null);

        // Any non-negative count counts as success, including zero when no talk was unfinished.
        return (count >= 0);
    }

    /**
     * Records that the talk was accessed, sending no values because the uri carries the change. It
     * returns false for a null id or a negative count, and logs only the latter.
     */
    public static boolean markTalkAccessed(Context context, String talkId) {

        final boolean result;

        if (talkId != null) {
            ContentValues cv = new ContentValues();

            int rows = context
                    .getContentResolver()
                    .update(
                            ContentUri.TALK_ID_ACCESSED.getUriWithValues(new String[] { talkId }),
                            cv, null, null);

            result = (rows >= 0);

            if (!result) {
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_SET_TALK_ACCESSED);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Sets the talk's finish time to the passed value.
     * 
     * @param context
     * @param talkId
     * @param finishTime
     */
    public static boolean setTalkFinishTime(Context context, String talkId, long finishTime) {
        final boolean result;

        if (talkId != null) {
            ContentValues cv = new ContentValues();
            // finishTime is stored as given, with no check against the start time.
            cv.put(Column.TALK_FINISH_TIME.getName(), finishTime);

            int rows = context
                    .getContentResolver()
                    .update(
                            ContentUri.TALK_ID_FINISH.getUriWithValues(new String[] { talkId }),
                            cv, null, null);

            result = (rows >= 0);

            if (!result) {
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_FINISH_TALK);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Performs the update for the passed values, logging a failure.
     * 
     * @param context
     * @param talkId
     * @param cv
     * @return true if the update did not fail
     */
    private static boolean updateTalk(Context context, String talkId, ContentValues cv) {
        // The setters below share this rule. A null id returns false without logging, a negative
        // count is logged, and zero rows still count as success.
        final boolean result;

        if (talkId != null) {
            int rows = context.getContentResolver().update(
                    ContentUri.TALK_ID.getUriWithValues(new String[] { talkId }),
                    cv, null, null);

            result = (rows >= 0);

            if (!result) {
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_SET_TALK_VALUES);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Stores the talk's location as JSON and its reverse geocoded address, or
     * clears them.
     * 
     * @param context
     * @param talkId
     * @param location
     * @return true if the update did not fail
     */
    public static boolean setTalkLocation(Context context, String talkId, GeoPoint location) {
        ContentValues cv = new ContentValues();

        // A null location clears both columns, so no address outlives its location.
        if (location == null) {
            cv.putNull(Column.TALK_LOCATION.getName());
            cv.putNull(Column.TALK_ADDRESS.getName());
        } else {
            cv.put(Column.TALK_LOCATION.getName(), location.toJson(context).toString());

            String addr = location.reverseGeocode(context);

            // A failed lookup clears the address rather than keeping one from an earlier location.
            if (addr == null) {
                cv.putNull(Column.TALK_ADDRESS.getName());
            } else {
                cv.put(Column.TALK_ADDRESS.getName(), addr);
            }
        }

        return updateTalk(context, talkId, cv);
    }

    /**
     * Sets the talk's address, or clears it.
     * 
     * @param context
     * @param talkId
     * @param addr
     * @return true if the update did not fail
     */
    public static boolean setTalkAddress(Context context, String talkId, String addr) {
        ContentValues cv = new ContentValues();

        // An empty address is stored as null, so null and empty both clear the column.
        if (addr == null || addr.isEmpty()) {
            cv.putNull(Column.TALK_ADDRESS.getName());
        } else {
            cv.put(Column.TALK_ADDRESS.getName(), addr);
        }

        return updateTalk(context, talkId, cv);
    }

    /**
     * Sets the star state for this talk.
     * 
     * @param context
     * @param talkId
     * @param star    true to star the talk, otherwise false.
     */
    public static boolean setTalkStar(Context context, String talkId, boolean star) {
        ContentValues cv = new ContentValues();
        // The flag is stored as the text "true" or "false", not as a number.
        cv.put(Column.TALK_STAR.getName(), String.valueOf(star));
        return updateTalk(context, talkId, cv);
    }

    /**
     * Deletes the passed talks in batches.
     * 
     * @param context
     * @param talkIds
     *            String array of records to remove
     * @return true if any delete reported an error or the provider threw, false
     *         otherwise
     */
    public static boolean deleteTalks(Context context, String[] talkIds) {
        // Create list of operations
        ArrayList<ContentProviderOperation> operationItems = new ArrayList<ContentProviderOperation>();

        // The array itself must not be null; null entries inside it are skipped.
        for (String talkId : talkIds) {
            if (talkId != null) {
                operationItems.add(ContentProviderOperation.newDelete(ContentUri.TALK_ID.getUriWithValues(new String[] { talkId }))
                        .build());
            }
        }

        // More than 25 deletes is only logged; all of them are still applied.
        if (operationItems.size() > 25) {
            Analytics.logEvent(context, LoggedEvent.TOO_MANY_OPERATIONS_ON_DELETE_TALKS);
        }

        // Apply in batches of 25 operations
        ArrayList<ContentProviderOperation> tempOperationItems;
        ContentProviderResult[] results = null;

        // Counts of missing items and failed deletes
        int countEqualToZero = 0;
        int countLessThanZero = 0;

        try {
            // Batches hold 25 deletes each, e.g. 60 ids give sub lists 0-24, 25-49 and 50-59. Each
            // batch is applied on its own, so an exception in a later batch leaves earlier deletes
            // in place.
            for (int i = 0; i < operationItems.size(); i = i + 25) {

                // applyBatch takes an ArrayList and subList returns a view, so each batch is
                // copied.
                tempOperationItems = new ArrayList<ContentProviderOperation>(
                        operationItems.subList(i, Math.min(operationItems.size(), i + 25)));

                // This authority must match the provider that serves the talk uris.
                results = context.getContentResolver().applyBatch("com.zalvovan.provider", tempOperationItems);

                for (int k = 0; k < results.length; k++) {
                    // Zero rows counts as a missing talk and a negative count as an error. The
                    // totals accumulate across all batches and are logged once.
                    if (results[k].count == 0) {
                        countEqualToZero += 1;
                    } else if (results[k].count < 0) {
                        countLessThanZero += 1;
                    }
                }
            }

            if (countEqualToZero > 0) {
                Analytics.logEventWithValue(context, LoggedEvent.ITEM_MISSING_ON_DELETE_TALKS, countEqualToZero);
            }

            if (countLessThanZero > 0) {
                Analytics.logEventWithValue(context, LoggedEvent.ERROR_ON_DELETE_TALKS, countLessThanZero);
            }

            // Empty input, or only null ids, applies nothing and returns false.
            return (countLessThanZero > 0);

        } catch (RemoteException e) {
            Analytics.logException(context, Category.PROVIDER_ERROR, e);
            // A provider exception is logged and reported as an error.
            return true;
        } catch (OperationApplicationException e) {
            Analytics.logException(context, Category.PROVIDER_ERROR, e);
            return true;
        }
    }

    /**
     * Marks the talk's file as existing.
     * 
     * @param context
     * @param talkId
     */
    public static boolean setTalkFileExists(Context context, String talkId) {
        final boolean result;

        if (talkId != null) {
            ContentValues cv = new ContentValues();

            // No values are sent; the file-exists uri selects the change.
            int rows = context
                    .getContentResolver()
                    .update(
                            ContentUri.TALK_ID_FILEEXISTS.getUriWithValues(new String[] { talkId }),
                            cv, null, null);

            result = (rows >= 0);

            if (!result) {
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_SET_TALK_FILE_EXISTS);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Sets optional talks note, or clears it.
     * 
     * @param context
     * @param talkId
     * @param note    String, or null to clear
     * @return true if the update did not fail
     */
    public static boolean setTalkNote(Context context, String talkId, String note) {
        ContentValues cv = new ContentValues();

        // Null and empty both clear the note.
        if (note == null || note.isEmpty()) {
            cv.putNull(Column.TALK_NOTE.getName());
        } else {
            cv.put(Column.TALK_NOTE.getName(), note);
        }

        return updateTalk(context, talkId, cv);
    }

    /**
     * Marks the talk's file as synced.
     * 
     * @param context
     * @param talkId
     */
    public static boolean setTalkFileSynced(Context context, String talkId) {
        final boolean result;

        if (talkId != null) {
            ContentValues cv = new ContentValues();

            // This follows the setTalkFileExists pattern, through the file-synced uri.
            int rows = context
                    .getContentResolver()
                    .update(
                            ContentUri.TALK_ID_FILESYNCED.getUriWithValues(new String[] { talkId }),
                            cv, null, null);

            result = (rows >= 0);

            if (!result) {
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_SET_TALK_FILE_SYNCED);
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Deletes the talk's file through the provider.
     *
     * @param context
     * @param talkId
     * @return true if no errors
     */
    public static boolean deleteTalkFile(Context context, String talkId) {
        final boolean result;

        if (talkId != null) {
            // Zero deleted rows still returns true; only a negative count is logged as an error.
            int rows = context.getContentResolver().delete(
                    ContentUri.TALK_ID_FILE.getUriWithValues(new String[]{talkId}), null, null);

            result = (rows >= 0);

            if (!result) {
                Analytics.logEvent(context, LoggedEvent.ERROR_ON_DELETE_TALK_FILE);
            }
        } else {
            result = false;
        }

        return result;
    }

}
