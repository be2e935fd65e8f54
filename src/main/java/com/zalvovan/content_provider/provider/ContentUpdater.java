/*
 * Applies changes to talks, speakers, tags and the talk-speaker and talk-tag links in the SQLite
 * store, then notifies content observers of what changed. The version-keyed update methods turn an
 * incoming record, which carries an existence flag and a version, into an insert, a
 * version-guarded update or a delete. The *Values methods stamp local edits with timestamps, clear
 * the synced flag, and hand the values to the shared table writers updateTalks, updateSpeakers,
 * updateTags, updateTalkSpeakers and updateTalkTags. Finishing a talk reads its file state and
 * start time, then truncates or measures its audio file. It either records a finish time or marks
 * the talk deleted. The table writers and the finishing, moving and renaming methods each open a
 * transaction, and any early return that skips setTransactionSuccessful rolls that transaction
 * back.
 */
package com.zalvovan.content_provider.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.FileState;
import com.zalvovan.content_provider.schema.Projection;
import com.zalvovan.content_provider.schema.SqlQuery;
import com.zalvovan.content_provider.schema.SyncState;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.util.audio.FrameFile;
import com.zalvovan.util.ids.CryptoUtils;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentUpdater {
    /**
     * Chooses between insert, update and delete from the EXISTS flag in values and the version,
     * where -1 means no stored version. With EXISTS true and version -1 it inserts. With EXISTS
     * true and a real version it updates the row with that id and version. With EXISTS false and a
     * real version it deletes if META_SYNCED is true and updates otherwise. With EXISTS false and
     * version -1 nothing is written. For example, EXISTS=false, version=7 and META_SYNCED=true
     * deletes talk version 7.
     */
    public static int updateTalk(Context context, SQLiteDatabase db, String talkId, long version,
                                 ContentValues values) {
        boolean update = false;
        if (Column.EXISTS.getBoolean(values)) {
            if (version == -1L) { // insert
                // The talk id is written into the caller's own ContentValues, so the caller sees
                // the change after the method returns.
                values.put(Column.TALK_ID.getName(), talkId);

                // An insert reports success as 1 and a null result from the inserter as 0.
                boolean inserted = ContentInserter.insertTalk(context, db, values) != null;
                return inserted ? 1 : 0;
            }
            update = true;
        } else if (version != -1L) {
            if (Column.META_SYNCED.getBoolean(values))
                return TalkStore.deleteTalk(context, db, talkId, version);
            update = true;
        }

        if (update) {
            // Uses the plain db.update path (statementMode false) and sends observer notifications
            // (syncState true). A version that no longer matches updates nothing and returns 0.
            return updateTalks(context, db, talkId,
                    SqlQuery.WHERE_TALK_ID_AND_VERSION.getStatement(),
                    new String[]{talkId, String.valueOf(version)}, values, false, true);
        }
        // Reached only when EXISTS is false and version is -1. Nothing is stored, yet 1 is
        // returned.
        return 1;
    }

    /**
     * Used by updateTalks to decide whether the talk's file URI needs a change notification.
     */
    private static boolean hasTalkFileFields(ContentValues values) {
        return (values.containsKey(Column.TALK_FILE_EXISTS.getName())
                || values.containsKey(Column.TALK_FILE_SYNCED.getName())
                || values.containsKey(Column.TALK_FILE_LENGTH.getName())
        );
    }

    /**
     * True when any user-visible talk detail column is being written. updateTalks then notifies
     * the talk's meta URI.
     */
    private static boolean hasTalkDetails(ContentValues values) {
        return (values.containsKey(Column.TALK_START_TIME.getName())
                || values.containsKey(Column.TALK_FINISH_TIME.getName())
                || values.containsKey(Column.TALK_LOCATION.getName())
                || values.containsKey(Column.TALK_ADDRESS.getName())
                || values.containsKey(Column.TALK_PHONE_NUMBER.getName())
                || values.containsKey(Column.TALK_SOURCE.getName())
                || values.containsKey(Column.TALK_STAR.getName())
                || values.containsKey(Column.TALK_NOTE.getName())
        );
    }

    /**
     * A last-accessed write is what makes updateTalks notify the recent-talks URI.
     */
    private static boolean hasTouchField(ContentValues values) {
        return values.containsKey(Column.TALK_LAST_ACCESSED.getName());
    }

    /**
     * Finishes one talk inside a single transaction. It returns 0 if no talk has that id, the
     * update count on success, and -1 (rolled back) on a null cursor or a count mismatch.
     */
    public static int finishTalk(Context context, SQLiteDatabase db, String talkId,
                                 ContentValues values) {
        db.beginTransaction();
        try {
            int count, countTalks;
            {
                // The finish info is read and the cursor closed before finishTalkWithFile runs,
                // because that call writes to the same table.
                Cursor talks = ContentQueries.queryTalkById(context, db, null, talkId,
                        Projection.TALK_FINISH_INFO.getColumnNames(), null, false);
                if (talks == null) {
                    Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_FINISH_TALK);
                    // Returning here without setTransactionSuccessful means endTransaction in the
                    // finally block rolls back.
                    return -1;
                }
                FileState fileExists;
                long startTime;
                try {
                    countTalks = talks.getCount();
                    // A missing talk is not an error: the empty transaction is committed and 0 is
                    // returned.
                    if (countTalks == 0) {
                        db.setTransactionSuccessful();
                        return 0;
                    }
                    talks.moveToFirst();
                    fileExists = Column.TALK_FILE_EXISTS.readFileState(talks);
                    startTime = Column.TALK_START_TIME.readLong(talks);
                } finally {
                    talks.close();
                }
                // The requested finish time comes from values and goes into finishTalkWithFile,
                // where it becomes a truncation point and a fallback duration.
                count = finishTalkWithFile(context, db, talkId, fileExists, startTime,
                        Column.TALK_FINISH_TIME.getLong(values));
            }
            // The number of rows written must equal the number of talks found. For example, 1
            // found and 0 updated returns -1 and rolls back.
            if (count != countTalks) {
                Analytics.logEvent(context, LoggedEvent.COUNT_MISMATCH_ON_FINISH_TALK);
                return -1;
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Finishes every talk matched by WHERE_TALK_NOT_FINISHED in one transaction. It returns the
     * summed update counts, 0 when none are unfinished, or -1 if the query fails or any single
     * talk fails, which rolls back all of them.
     */
    public static int finishAllTalks(Context context, SQLiteDatabase db) {
        int count, countFinished;
        db.beginTransaction();
        try {
            {
                Cursor unfinishedTalks = ContentQueries.queryTalks(context, db, null,
                        Projection.TALK_FINISH_INFO.getColumnNames(),
                        SqlQuery.WHERE_TALK_NOT_FINISHED.getStatement(), null, null);
                if (unfinishedTalks == null) {
                    Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_FINISH_ALL_TALKS);
                    return -1;
                }
                try {
                    countFinished = unfinishedTalks.getCount();
                    if (countFinished == 0) {
                        db.setTransactionSuccessful();
                        return 0;
                    }
                    // The number of unfinished talks is logged before any of them is touched.
                    Analytics.logEventWithValue(context,
                            LoggedEvent.UNFINISHED_TALKS_ON_FINISH_ALL_TALKS,
                            countFinished);
                    count = 0;
                    unfinishedTalks.moveToFirst();
                    while (!unfinishedTalks.isAfterLast()) {
                        String talkId = Column.TALK_ID.readString(unfinishedTalks);
                        FileState fileExists = Column.TALK_FILE_EXISTS.readFileState(
                                unfinishedTalks);
                        long startTime = Column.TALK_START_TIME.readLong(unfinishedTalks);
                        // A finish time of -1 skips truncation, so each duration comes only from
                        // the file on disk.
                        int value = finishTalkWithFile(context, db, talkId, fileExists, startTime,
                                -1L);
                        // One negative result aborts the loop; skipping setTransactionSuccessful
                        // undoes the talks already finished.
                        if (value < 0)
                            return -1;
                        count += value;
                        unfinishedTalks.moveToNext();
                    }
                } finally {
                    unfinishedTalks.close();
                }
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Works out the talk's duration, truncating the file first when finishTime is 0 or more. It
     * falls back to the file's own duration and then to finishTime alone. A talk whose duration is
     * 2000 or more gets a finish time and a reconciled file state; any shorter or unknown duration
     * marks the talk deleted. It returns the count from the update or from the delete mark.
     */
    private static int finishTalkWithFile(Context context, SQLiteDatabase db, String talkId,
                                          FileState fileExists, long startTime, long finishTime) {
        // -2 marks a duration not yet determined. Each later step checks for exactly this value.
        long duration = -2;
        String filePath = ContentQueries.getTalkFilePath(context, talkId);
        FrameFile file = new FrameFile(filePath);
        boolean fileOnDisk = file.exists();
        if (fileOnDisk) {
            try {
                if (finishTime >= 0) {
                    // Truncation only happens with a non-negative finish time. If it fails,
                    // duration stays -2 and the file's own duration is tried next.
                    if (file.truncate(finishTime)) {
                        // The duration is finishTime scaled by 20. For example, finishTime 150
                        // gives 3000, which passes the 2000 threshold, and 50 gives 1000, which is
                        // logged as short.
                        duration = finishTime * 20L;
                        if (duration < 2000) {
                            Analytics.logEvent(context,
                                    LoggedEvent.SHORT_TRUNCATED_DURATION_ON_FINISH_TALK);
                        }
                    } else
                        Analytics.logEvent(context,
                                LoggedEvent.TRUNCATE_FILE_ERROR_ON_FINISH_TALK);
                }
                // Runs when no finish time was given or truncation failed.
                if (duration == -2) {
                    duration = file.getDuration();
                    // A negative result from getDuration is not logged and is not -2, so the
                    // fallback below is skipped and the talk ends up marked deleted.
                    if (duration >= 0 && duration < 2000) {
                        Analytics.logEvent(context,
                                LoggedEvent.SHORT_FILE_DURATION_ON_FINISH_TALK);
                    }
                }

            } catch (IOException e) {
                // I/O error in file
                Analytics.logException(context, Category.PROVIDER_ERROR, e);
            }
        }
        // Still undetermined: the duration falls back to finishTime*20 when a finish time exists,
        // and otherwise stays -2.
        if (duration == -2) {
            if (finishTime >= 0)
                duration = finishTime * 20L;
            if (fileOnDisk) {
                // A file that existed but yielded no duration is removed. With finishTime 150 the
                // talk can still be kept at duration 3000, and its file is then recorded as
                // missing below.
                file.delete();
                fileOnDisk = false;
                Analytics.logEvent(context, LoggedEvent.BAD_FILE_FORMAT_ON_FINISH_TALK);
                // File in wrong format.
            } else
                Analytics.logEvent(context, LoggedEvent.NO_DURATION_ON_FINISH_TALK);
            // We have no duration information and no file to give it duration.
        }
        // 2000 is the minimum kept duration. Both -2 and short values fall through to
        // markTalkDeleted.
        if (duration >= 2000) {
            ContentValues talkValues = new ContentValues();
            if (fileOnDisk) {
                talkValues.put(Column.TALK_FILE_LENGTH.getName(), file.length());
                // The stored file state is brought into line with the disk: MISSING becomes EXISTS
                // when a file is present, and any other state becomes MISSING when it is absent.
                if (FileState.MISSING.equals(fileExists)) {
                    talkValues.put(Column.TALK_FILE_EXISTS.getName(), FileState.EXISTS.name());
                    Analytics.logEvent(context, LoggedEvent.FILE_APPEARED_ON_FINISH_TALK);
                }
            } else if (!FileState.MISSING.equals(fileExists)) {
                talkValues.put(Column.TALK_FILE_EXISTS.getName(), FileState.MISSING.name());
                Analytics.logEvent(context, LoggedEvent.FILE_DISAPPEARED_ON_FINISH_TALK);
            }
            // The stored finish time is start plus duration. For example, start 10000 and duration
            // 3000 store 13000.
            talkValues.put(Column.TALK_FINISH_TIME.getName(), duration + startTime);
            // Going through updateTalkValues stamps the changed columns, flags the talk as
            // unsynced and triggers a sync notification.
            return updateTalkValues(context, db, talkId, talkValues, true);
        }
        // Too short or no duration at all: mark the talk deleted
        return TalkStore.markTalkDeleted(context, db, talkId);
    }

    /**
     * Sets the talk's file state to EXISTS through the stamping path, so the change is marked
     * unsynced and observers are notified.
     */
    public static int markTalkFileExists(Context context, SQLiteDatabase db, String talkId) {
        ContentValues talkValues = new ContentValues();
        talkValues.put(Column.TALK_FILE_EXISTS.getName(), FileState.EXISTS.name());
        return updateTalkValues(context, db, talkId, talkValues, true);
    }

    /**
     * Sets the talk's file state to MISSING through the same stamping and notification path.
     */
    public static int markTalkFileMissing(Context context, SQLiteDatabase db, String talkId) {
        ContentValues talkValues = new ContentValues();
        talkValues.put(Column.TALK_FILE_EXISTS.getName(), FileState.MISSING.name());
        return updateTalkValues(context, db, talkId, talkValues, true);
    }

    /**
     * Only the file sync column is set to SYNCED. META_SYNCED is still forced to false by
     * updateTalkValues.
     */
    public static int markTalkSynced(Context context, SQLiteDatabase db, String talkId) {
        ContentValues talkValues = new ContentValues();
        talkValues.put(Column.TALK_FILE_SYNCED.getName(), SyncState.SYNCED.name());
        return updateTalkValues(context, db, talkId, talkValues, true);
    }

    /**
     * Uses the same insert, update or delete choice as updateTalk, keyed by the talk and speaker
     * pair. Both ids are written into the caller's values on insert.
     */
    public static int updateTalkSpeaker(Context context, SQLiteDatabase db,
                                        String talkId, String speakerId,
                                        long version, ContentValues values) {
        boolean update = false;
        if (Column.EXISTS.getBoolean(values)) {
            if (version == -1L) { // insert
                values.put(Column.TALK_ID.getName(), talkId);
                values.put(Column.SPEAKER_ID.getName(), speakerId);

                boolean inserted = ContentInserter.insertTalkSpeaker(
                        context, db, values, false) != null;
                return inserted ? 1 : 0;
            }
            update = true;
        } else if (version != -1L) {
            if (Column.META_SYNCED.getBoolean(values))
                return TalkStore.deleteTalkSpeaker(
                        context, db, talkId, speakerId, version);
            update = true;
        }

        if (update) {
            return updateTalkSpeakers(context, db, talkId, speakerId,
                    SqlQuery.WHERE_TALK_ID_SPEAKER_ID_AND_VERSION.getStatement(),
                    new String[]{talkId, speakerId, String.valueOf(version)}, values, false, true);
        }
        return 1;
    }

    /**
     * Uses the same insert, update or delete choice as updateTalk, keyed by the talk and tag pair.
     * Both ids are written into the caller's values on insert.
     */
    public static int updateTalkTag(Context context, SQLiteDatabase db,
                                    String talkId, String tagId,
                                    long version, ContentValues values) {
        boolean update = false;
        if (Column.EXISTS.getBoolean(values)) {
            if (version == -1L) { // insert
                values.put(Column.TALK_ID.getName(), talkId);
                values.put(Column.TAG_ID.getName(), tagId);

                boolean inserted = ContentInserter.insertTalkTag(
                        context, db, values, false, true) != null;
                return inserted ? 1 : 0;
            }
            update = true;
        } else if (version != -1L) {
            if (Column.META_SYNCED.getBoolean(values))
                return TalkStore.deleteTalkTag(
                        context, db, talkId, tagId, version);
            update = true;
        }

        if (update) {
            return updateTalkTags(context, db, talkId, tagId,
                    SqlQuery.WHERE_TALK_ID_TAG_ID_AND_VERSION.getStatement(),
                    new String[]{talkId, tagId, String.valueOf(version)}, values, false, true);
        }
        return 1;
    }

    /**
     * Copies every talk link of tagId to newTag, then marks the old links deleted, all in one
     * transaction. It returns the number of links found, 0 when there are none, or -1 when the
     * query or any insert fails, which rolls back every insert made so far.
     */
    public static int moveTalksToTag(Context context, SQLiteDatabase db,
                                     String tagId, String newTag) {
        // Non-exclusive so that renameTag can call this inside its own open transaction.
        db.beginTransactionNonExclusive(); // can be nested
        try {
            int count;
            {
                Cursor talkTags = ContentQueries.queryTalkTags(context, db, null,
                        Projection.TALK_ID.getColumnNames(),
                        SqlQuery.WHERE_TAG_ID.getStatement(), new String[]{tagId}, null);
                if (talkTags == null) {
                    Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_MODIFY_TALK_TAG_NAME);
                    return -1;
                }
                List<String> talkIds;
                try {
                    count = talkTags.getCount();
                    if (count == 0) {
                        db.setTransactionSuccessful();
                        return 0;
                    }
                    // Talk ids are collected first so the cursor is closed before any insert
                    // touches the talk-tag table.
                    talkIds = new ArrayList<>();
                    talkTags.moveToFirst();
                    while (!talkTags.isAfterLast()) {
                        // get data before the cursor closes
                        String talkTagId = Column.TALK_ID.readString(talkTags);
                        talkIds.add(talkTagId);
                        talkTags.moveToNext();
                    }
                } finally {
                    talkTags.close();
                }

                ContentValues values = new ContentValues();
                values.put(Column.TAG_ID.getName(), newTag);
                for (String talkId : talkIds) {
                    // One ContentValues is reused: TAG_ID stays the new tag and only TALK_ID is
                    // overwritten on each pass.
                    values.put(Column.TALK_ID.getName(), talkId);

                    boolean inserted = ContentInserter.insertTalkTag(
                            context, db, values, true, false) != null;
                    if (!inserted)
                        return -1;
                }
            }

            // A null talk id selects the old tag's links for every talk. The result of this call
            // is not checked.
            TalkStore.markTalkTagsDeleted(context, db, null, tagId, false);

            db.setTransactionSuccessful();
            // The returned count is the number of links read, not the number of rows inserted.
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the same insert, update or delete choice as updateTalk, applied to a speaker row keyed
     * by speaker id and version.
     */
    public static int updateSpeaker(Context context, SQLiteDatabase db, String speakerId,
                                    long version, ContentValues values) {
        boolean update = false;
        if (Column.EXISTS.getBoolean(values)) {
            if (version == -1L) { // insert
                values.put(Column.SPEAKER_ID.getName(), speakerId);

                boolean inserted = ContentInserter.insertSpeaker(
                        context, db, values, false) != null;
                return inserted ? 1 : 0;
            }
            update = true;
        } else if (version != -1L) {
            if (Column.META_SYNCED.getBoolean(values))
                return TalkStore.deleteSpeaker(context, db, speakerId, version);
            update = true;
        }

        if (update) {
            return updateSpeakers(context, db, speakerId,
                    SqlQuery.WHERE_SPEAKER_ID_AND_VERSION.getStatement(),
                    new String[]{speakerId, String.valueOf(version)}, values, false, true);
        }
        return 1;
    }

    /**
     * Uses the same insert, update or delete choice as updateTalk, applied to a tag row keyed by
     * tag id and version.
     */
    public static int updateTag(Context context, SQLiteDatabase db, String tagId,
                                long version, ContentValues values) {
        boolean update = false;
        if (Column.EXISTS.getBoolean(values)) {
            if (version == -1L) { // insert
                values.put(Column.TAG_ID.getName(), tagId);

                boolean inserted = ContentInserter.insertTag(
                        context, db, values, false, true) != null;
                return inserted ? 1 : 0;
            }
            update = true;
        } else if (version != -1L) {
            if (Column.META_SYNCED.getBoolean(values))
                return TalkStore.deleteTag(context, db, tagId, version);
            update = true;
        }

        if (update) {
            return updateTags(context, db, tagId,
                    SqlQuery.WHERE_TAG_ID_AND_VERSION.getStatement(),
                    new String[]{tagId, String.valueOf(version)}, values, false, true);
        }
        return 1;
    }

    /**
     * Writing TALK_LAST_ACCESSED makes updateTalks notify the recent-talks URI. The write also
     * goes through the stamping and sync path.
     */
    public static int touchTalk(Context context, SQLiteDatabase db, String talkId) {
        ContentValues values = new ContentValues();
        values.put(Column.TALK_LAST_ACCESSED.getName(), System.currentTimeMillis());
        return updateTalkValues(context, db, talkId, values, true);
    }

    /**
     * Applies a local edit to one talk. For every written column that isSuffixed, the current time
     * is also written to that column's qualified name. META_SYNCED is set to "false", the update
     * runs through a compiled statement, and when syncState is set and a row changed, the sync URI
     * is notified with syncToNetwork true.
     */
    public static int updateTalkValues(Context context, SQLiteDatabase db, String talkId,
                                       ContentValues values, boolean syncState) {
        // copy the values so that the caller need not do so
        ContentValues stampedValues = new ContentValues(values);

        long when = System.currentTimeMillis();
        // The keys are copied because puts inside the loop add new keys to stampedValues while it is
        // being iterated.
        Set<String> keys = new HashSet<>(stampedValues.keySet());
        for (String key : keys) {
            // For example, writing a suffixed column also writes its qualified-name column with
            // the same timestamp. Unsuffixed keys get no stamp.
            Column column = Column.fromColumnName(key);
            if (column.isSuffixed()) {
                stampedValues.put(column.getQualifiedName(), when);
            }
        }
        // Every edit through this path leaves the row flagged as not synced, including edits to
        // sync-related columns.
        stampedValues.put(Column.META_SYNCED.getName(), Boolean.FALSE.toString());

        int count = updateTalks(context, db, talkId,
                SqlQuery.WHERE_TALK_ID.getStatement(),
                new String[]{talkId}, stampedValues, true, syncState);
        // No row updated means no sync request.
        if (syncState && count > 0)
            context.getContentResolver().notifyChange(ContentUri.SYNC.getUri(), null, true);
        return count;

    }

    /**
     * Applies the same stamping, unsynced flag and sync notification as updateTalkValues to one
     * speaker row.
     */
    public static int updateSpeakerValues(Context context, SQLiteDatabase db, String speakerId,
                                          ContentValues values, boolean syncSpeaker) {
        // copy the values so that the caller need not do so
        ContentValues stampedValues = new ContentValues(values);

        long when = System.currentTimeMillis();
        Set<String> keys = new HashSet<>(stampedValues.keySet());
        for (String key : keys) {
            Column column = Column.fromColumnName(key);
            if (column.isSuffixed()) {
                stampedValues.put(column.getQualifiedName(), when);
            }
        }
        stampedValues.put(Column.META_SYNCED.getName(), Boolean.FALSE.toString());

        int count = updateSpeakers(context, db, speakerId,
                SqlQuery.WHERE_SPEAKER_ID.getStatement(),
                new String[]{speakerId}, stampedValues, true, syncSpeaker);
        if (syncSpeaker && count > 0)
            context.getContentResolver().notifyChange(ContentUri.SYNC.getUri(), null, true);
        return count;
    }

    /**
     * Applies the same stamping, unsynced flag and sync notification to the link row for one talk
     * and speaker pair.
     */
    public static int updateTalkSpeakerValues(Context context, SQLiteDatabase db,
                                              String talkId, String speakerId,
                                              ContentValues values, boolean syncState) {
        // copy the values so that the caller need not do so
        ContentValues stampedValues = new ContentValues(values);

        long when = System.currentTimeMillis();
        Set<String> keys = new HashSet<>(stampedValues.keySet());
        for (String key : keys) {
            Column column = Column.fromColumnName(key);
            if (column.isSuffixed()) {
                stampedValues.put(column.getQualifiedName(), when);
            }
        }
        stampedValues.put(Column.META_SYNCED.getName(), Boolean.FALSE.toString());

        int count = updateTalkSpeakers(context, db, talkId, speakerId,
                SqlQuery.WHERE_TALK_ID_SPEAKER_ID.getStatement(),
                new String[]{talkId, speakerId}, stampedValues, true, syncState);
        if (syncState && count > 0)
            context.getContentResolver().notifyChange(ContentUri.SYNC.getUri(), null, true);
        return count;
    }

    /**
     * Applies the same stamping, unsynced flag and sync notification to the link row for one talk
     * and tag pair.
     */
    public static int updateTalkTagValues(Context context, SQLiteDatabase db,
                                          String talkId, String tagId,
                                          ContentValues values, boolean syncState) {
        // copy the values so that the caller need not do so
        ContentValues stampedValues = new ContentValues(values);

        long when = System.currentTimeMillis();
        Set<String> keys = new HashSet<>(stampedValues.keySet());
        for (String key : keys) {
            Column column = Column.fromColumnName(key);
            if (column.isSuffixed()) {
                stampedValues.put(column.getQualifiedName(), when);
            }
        }
        stampedValues.put(Column.META_SYNCED.getName(), Boolean.FALSE.toString());

        int count = updateTalkTags(context, db, talkId, tagId,
                SqlQuery.WHERE_TALK_ID_TAG_ID.getStatement(),
                new String[]{talkId, tagId}, stampedValues, true, syncState);
        if (syncState && count > 0)
            context.getContentResolver().notifyChange(ContentUri.SYNC.getUri(), null, true);
        return count;
    }

    /**
     * Applies the same stamping, unsynced flag and sync notification to one tag row.
     */
    public static int updateTagValues(Context context, SQLiteDatabase db, String tagId,
                                      ContentValues values, boolean syncTag) {
        // copy the values so that the caller need not do so
        ContentValues stampedValues = new ContentValues(values);

        long when = System.currentTimeMillis();
        Set<String> keys = new HashSet<>(stampedValues.keySet());
        for (String key : keys) {
            Column column = Column.fromColumnName(key);
            if (column.isSuffixed()) {
                stampedValues.put(column.getQualifiedName(), when);
            }
        }
        stampedValues.put(Column.META_SYNCED.getName(), Boolean.FALSE.toString());

        int count = updateTags(context, db, tagId,
                SqlQuery.WHERE_TAG_ID.getStatement(),
                new String[]{tagId}, stampedValues, true, syncTag);
        if (syncTag && count > 0)
            context.getContentResolver().notifyChange(ContentUri.SYNC.getUri(), null, true);
        return count;
    }

    /**
     * Writes values to the talks table under where/whereArgs and returns the number of rows
     * changed. When syncState is set and rows changed, each notification is chosen by which column
     * groups values contains. talkId is used only to build those URIs.
     */
    public static int updateTalks(Context context, SQLiteDatabase db, String talkId,
                                  String where, String[] whereArgs,
                                  ContentValues values, boolean statementMode, boolean syncState) {
        int count;
        db.beginTransactionNonExclusive(); // can be nested
        try {
            // statementMode picks a statement compiled by SqlQuery over the plain db.update call.
            // Both return the affected row count.
            if (statementMode) {
                count = SqlQuery.updateStatement(db, Table.TALKS, values, where, whereArgs)
                        .executeUpdateDelete();
            } else {
                count = db.update(Table.TALKS.getTableName(), values, where, whereArgs);
            }
            // Nothing matched: the transaction is committed, no observers are notified, and 0 is
            // returned.
            if (count == 0) {
                db.setTransactionSuccessful();
                return 0;
            }
            // Notifications run before endTransaction, while the transaction is still open.
            if (syncState) {
                if (hasTalkDetails(values))
                    context.getContentResolver().notifyChange(
                            ContentUri.TALK_ID_META.getUriWithValues(talkId), null, false);
                if (hasTalkFileFields(values))
                    context.getContentResolver().notifyChange(
                            ContentUri.TALK_ID_FILE.getUriWithValues(talkId), null, false);
                if (hasTouchField(values))
                    context.getContentResolver().notifyChange(
                            ContentUri.RECENT_TALKS.getUri(), null, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Updates talk-speaker links and, when syncState is set and rows changed, notifies the talk's
     * speakers URI.
     */
    public static int updateTalkSpeakers(Context context, SQLiteDatabase db,
                                         String talkId, String speakerId,
                                         String where, String[] whereArgs,
                                         ContentValues values, boolean statementMode, boolean syncState) {
        int count;
        db.beginTransactionNonExclusive(); // can be nested
        try {
            if (statementMode) {
                count = SqlQuery.updateStatement(db, Table.TALK_SPEAKERS, values, where, whereArgs)
                        .executeUpdateDelete();
            } else {
                count = db.update(Table.TALK_SPEAKERS.getTableName(), values, where, whereArgs);
            }
            if (count == 0) {
                db.setTransactionSuccessful();
                return 0;
            }
            if (syncState)
                context.getContentResolver().notifyChange(
                        ContentUri.TALK_ID_SPEAKERS.getUriWithValues(talkId), null, false);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Updates talk-tag links and, when syncState is set and rows changed, notifies the talk's tags
     * URI.
     */
    public static int updateTalkTags(Context context, SQLiteDatabase db,
                                     String talkId, String tagId,
                                     String where, String[] whereArgs,
                                     ContentValues values, boolean statementMode, boolean syncState) {
        int count;
        db.beginTransactionNonExclusive(); // can be nested
        try {
            if (statementMode) {
                count = SqlQuery.updateStatement(db, Table.TALK_TAGS, values, where, whereArgs)
                        .executeUpdateDelete();
            } else {
                count = db.update(Table.TALK_TAGS.getTableName(), values, where, whereArgs);
            }
            if (count == 0) {
                db.setTransactionSuccessful();
                return 0;
            }
            if (syncState)
                context.getContentResolver().notifyChange(
                        ContentUri.TALK_ID_TAGS.getUriWithValues(talkId), null, false);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * The speaker's own URI is notified on every change. The speaker list is notified only when
     * the name column is written.
     */
    public static int updateSpeakers(Context context, SQLiteDatabase db, String speakerId,
                                     String where, String[] whereArgs,
                                     ContentValues values, boolean statementMode, boolean syncState) {
        int count;
        db.beginTransactionNonExclusive(); // can be nested
        try {
            if (statementMode) {
                count = SqlQuery.updateStatement(db, Table.SPEAKERS, values, where, whereArgs)
                        .executeUpdateDelete();
            } else {
                count = db.update(Table.SPEAKERS.getTableName(), values, where, whereArgs);
            }
            if (count == 0) {
                db.setTransactionSuccessful();
                return 0;
            }
            if (syncState) {
                context.getContentResolver().notifyChange(
                        ContentUri.SPEAKER_ID.getUriWithValues(speakerId), null, false);
                if (values.containsKey(Column.SPEAKER_NAME.getName()))
                    context.getContentResolver().notifyChange(
                            ContentUri.SPEAKERS.getUri(), null, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Every tag change notifies both the tag's own URI and the tag list.
     */
    public static int updateTags(Context context, SQLiteDatabase db, String tagId,
                                 String where, String[] whereArgs,
                                 ContentValues values, boolean statementMode, boolean syncState) {
        int count;
        db.beginTransactionNonExclusive(); // can be nested
        try {
            if (statementMode) {
                count = SqlQuery.updateStatement(db, Table.TAGS, values, where, whereArgs)
                        .executeUpdateDelete();
            } else {
                count = db.update(Table.TAGS.getTableName(), values, where, whereArgs);
            }
            if (count == 0) {
                db.setTransactionSuccessful();
                return 0;
            }
            if (syncState) {
                context.getContentResolver().notifyChange(
                        ContentUri.TAG_ID.getUriWithValues(tagId), null, false);
                context.getContentResolver().notifyChange(ContentUri.TAGS.getUri(), null, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Renames a tag by inserting a copy of its row under a new id derived from the new name, then
     * marking the old tag deleted. With exclusive set, the talk links are moved to the new id
     * first. It returns the number of old rows found (0 if none) or -1 on any failure, which rolls
     * everything back.
     */
    public static int renameTag(Context context, SQLiteDatabase db, String tagId,
                                     ContentValues values, boolean exclusive, boolean syncState) {
        int count;
        // An exclusive transaction is taken only when links will also be moved. Otherwise the
        // rename can nest inside a caller's transaction.
        if (exclusive)
            db.beginTransaction();
        else
            db.beginTransactionNonExclusive();
        try {
            String hash;
            {
                Cursor tagUpdate = db.query(Table.TAGS.getTableName(),
                        Projection.TAG_INFO.getColumnNames(),
                        SqlQuery.WHERE_TAG_ID.getStatement(), new String[]{tagId}, null, null, null);
                if (tagUpdate == null) {
                    Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_MODIFY_TAG_NAME);
                    return -1;
                }
                ContentValues oldValues;
                try {
                    count = tagUpdate.getCount();
                    if (count == 0) {
                        db.setTransactionSuccessful();
                        return 0;
                    }
                    tagUpdate.moveToFirst();
                    oldValues = new ContentValues();
                    // All of the old row's columns except ROWNUM are copied, so the new tag keeps
                    // the old attributes apart from id and name.
                    for (int i = 0; i < tagUpdate.getColumnCount(); ++i) {
                        String name = tagUpdate.getColumnName(i);
                        if (Column.ROWNUM.getName().equals(name))
                            continue;
                        // Values are read as strings, and a null column is left out of oldValues
                        // rather than stored, so it stays null in the inserted row.
                        String value = tagUpdate.getString(i);
                        // be careful to preserve nulls.
                        if (value != null)
                            oldValues.put(name, value);
                    }
                } finally {
                    tagUpdate.close();
                }

                String tagName = values.getAsString(Column.TAG_NAME.getName());
                // The new tag id is an HMAC-SHA256 of the new name computed through CryptoUtils,
                // so the id follows from the name alone. values must therefore contain TAG_NAME.
                hash = CryptoUtils.hmacSha256(context, "TAG_ID", tagName);

                // The old id and name in the copied row are overwritten before the insert.
                oldValues.put(Column.TAG_ID.getName(), hash);
                oldValues.put(Column.TAG_NAME.getName(), tagName);
                boolean inserted = ContentInserter.insertTag(context, db, oldValues, true, false)
                        != null;
                if (!inserted)
                    return -1;
            }
            // Without exclusive, links are not moved and still point at the old tag id.
            if (exclusive) {
                int n = moveTalksToTag(context, db, tagId, hash);
                if (n < 0)
                    return -1;
            }
            // A result of zero or less means the old tag was not marked deleted, and the whole
            // rename is rolled back.
            int modified = TalkStore.markTagDeleted(context, db, tagId, false, syncState);
            if (modified <= 0)
                return -1;

            db.setTransactionSuccessful();
            // count is the number of old tag rows read, normally 1 for a single id.
            return count;
        } finally {
            db.endTransaction();
        }
    }
}
