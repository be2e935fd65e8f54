/*
 * Deletes talks, speakers, tags and the talk-speaker and talk-tag link rows from a SQLite
 * database, and removes talk files from the app's files directory. There are two styles of delete.
 * Hard deletes remove rows whose id and version both match. Soft deletes set the EXISTS column to
 * the string "false" through ContentUpdater. Soft deletes cascade: marking a talk also marks its
 * speaker and tag links, marking a speaker marks its talk links, and a local tag mark marks its
 * talk links, each through nested calls that join the caller's transaction. Every method returns a
 * row count, 0 when nothing matched, or -1 on failure.
 */
package com.zalvovan.content_provider.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.Projection;
import com.zalvovan.content_provider.schema.SqlQuery;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.LoggedEvent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class TalkStore {

    /**
     * Drops and recreates every table (only seed rows remain) and removes the talk files in one
     * database transaction. Returns 0 on success and -1 if a file could not be deleted.
     */
    public static int resetDatabase(Context context, SQLiteDatabase db) {
        // An exclusive transaction covers every drop and recreate, so a failure before
        // setTransactionSuccessful leaves all tables as they were.
        db.beginTransaction();
        try {
            // Run each table's drop and recreate statements
            for (Table table : Table.values()) {
                // Statements for each table run in the order that Table.values() lists the tables,
                // and in the order the list returns them.
                List<String> statements = table.getDropAndRecreateStatements(context);
                for (String statement : statements) {
                    db.execSQL(statement);
                }
            }

            // Delete all files beginning with "talk"
            File[] files = context.getFilesDir().listFiles(
                    new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // The filter matches any name with this prefix. For example, "talk12"
                            // and "talks.tmp" are both removed.
                            return (name.startsWith("talk"));
                        }
                    });
            for (File file : files) {
                // The first failed delete returns -1 before the transaction is marked successful,
                // so endTransaction rolls back the table changes. Files deleted earlier in the
                // loop stay deleted.
                if (!file.delete()) {
                    return -1;
                }
            }

            // Notify ContentObservers
            context.getContentResolver().notifyChange(ContentUri.TALK.getUri(), null, false);
            // Each notification passes false as syncToNetwork, so a reset requests no sync. The
            // notifications are sent before the transaction is committed.
            context.getContentResolver().notifyChange(ContentUri.TALKS.getUri(), null, false);
            context.getContentResolver().notifyChange(ContentUri.INTERVAL.getUri(), null, false);
            context.getContentResolver().notifyChange(ContentUri.RECENT_TALKS.getUri(), null, false);
            context.getContentResolver().notifyChange(ContentUri.SEARCH_TALKS.getUri(), null, false);
            context.getContentResolver().notifyChange(ContentUri.SPEAKERS.getUri(), null, false);
            context.getContentResolver().notifyChange(ContentUri.TAGS.getUri(), null, false);

            // Only this mark lets the endTransaction in the finally block commit the drops.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return 0;
    }

    /**
     * Soft-deletes one talk. It reads the talk's start and finish times, sets EXISTS to "false",
     * marks the talk's speaker and tag links without notifying, deletes the talk's file, and then
     * notifies observers. The nested calls join this exclusive transaction, so a -1 from any step
     * leaves the transaction unmarked and no database change is committed. It returns the number
     * of rows the lookup found.
     */
    public static int markTalkDeleted(Context context, SQLiteDatabase db, String id) {
        db.beginTransaction();
        try {
            Cursor cursor = ContentQueries.queryTalkById(context, db, null, id,
                    Projection.TALK_TIME_INFO.getColumnNames(), null, false);
            // Nothing has been changed yet, so returning here without marking success only ends an
            // empty transaction.
            if (cursor == null) {
                Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_MARK_TALK_DELETED);
                return -1;
            }

            int talksRowsChanged;
            long startTime;
            long finishTime;
            try {
                talksRowsChanged = cursor.getCount();
                // When no talk matches, the empty transaction is committed and 0 is returned
                // without touching files or observers.
                if (talksRowsChanged == 0) {
                    db.setTransactionSuccessful();
                    return 0;
                }

                // Only the first row's times are read, and they are later used for the interval
                // notification.
                cursor.moveToFirst();
                startTime = Column.TALK_START_TIME.readLong(cursor);
                finishTime = Column.TALK_FINISH_TIME.readLong(cursor);
            } finally {
                // The cursor is closed in finally so that an early return or an exception in
                // readLong cannot leave it open.
                cursor.close();
            }

            ContentValues cv = new ContentValues();

            cv.put(Column.EXISTS.getName(), Boolean.FALSE.toString());
            int rowsUpdated = ContentUpdater.updateTalkValues(context, db, id, cv, false);
            // A mismatch aborts the delete. For example, if the lookup found 1 row but the update
            // changed 0, the event is logged and -1 leaves the whole transaction unmarked.
            if (rowsUpdated != talksRowsChanged && talksRowsChanged != -1) {
                Analytics.logEvent(context, LoggedEvent.COUNT_MISMATCH_ON_MARK_TALK_DELETED);
                return -1;
            }

            // Passing a null speakerId selects every speaker link of this talk. Passing false for
            // syncChange makes the nested call send no notifications of its own.
            int talkSpeakersRowsChanged = markTalkSpeakersDeleted(context, db, id, null, false);
            if (talkSpeakersRowsChanged < 0) {
                return -1;
            }

            // Same cascade for the talk's tag links. A negative result means the nested call
            // already logged or failed, so this call just propagates -1.
            int talkTagsRowsChanged = markTalkTagsDeleted(context, db, id, null, false);
            if (talkTagsRowsChanged < 0) {
                return -1;
            }

            // Delete file
            String filePath = ContentQueries.getTalkFilePath(context, id);
            File file = new File(filePath);
            // A missing file is not an error. A file that exists but cannot be removed returns -1
            // before commit, so the database updates roll back while the file stays in place.
            if (file.exists()) {
                if (!file.delete()) {
                    Analytics.logEvent(context, LoggedEvent.DELETE_FILE_ERROR_ON_MARK_TALK_DELETED);
                    return -1;
                }
            }

            // Notify ContentObservers
            context.getContentResolver().notifyChange(
                    ContentUri.TALK_ID_META.getUriWithValues(new String[] { id }),
                    null, false);
            context.getContentResolver().notifyChange(
                    ContentUri.TALK_ID_FILE.getUriWithValues(new String[] { id }),
                    null, false);
            context.getContentResolver().notifyChange(
                    ContentUri.RECENT_TALKS.getUri(), null, false);

            // markTalkDeleted passes true here, whereas deleteTalk passes false for the same
            // times.
            ContentInserter.notifyIntervalChanges(context, startTime, finishTime, true);

            db.setTransactionSuccessful();

            // This is the cursor's count. After the mismatch check it equals the number of rows
            // updated.
            return talksRowsChanged;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Hard-deletes a talk row whose id and version both match. The lookup uses
     * queryTalkByIdIgnoreExists with the id only, so a version mismatch shows up as a count
     * mismatch. For example, if the stored version is 3 and the caller passes 2, the lookup counts
     * 1 row, the delete removes 0, and the method returns -1. Speaker and tag link rows are not
     * touched here.
     */
    public static int deleteTalk(Context context, SQLiteDatabase db, String id, long version) {
        db.beginTransaction();
        try {
            Cursor cursor = ContentQueries.queryTalkByIdIgnoreExists(context, db,
                    null, id, Projection.TALK_TIME_INFO.getColumnNames(), null, false);
            if (cursor == null) {
                Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_DELETE_TALK);
                return -1;
            }

            int talksRowsChanged;
            long startTime;
            long finishTime;
            try {
                talksRowsChanged = cursor.getCount();
                // When no talk has this id, the empty transaction is committed and 0 is returned.
                if (talksRowsChanged == 0) {
                    db.setTransactionSuccessful();
                    return 0;
                }

                cursor.moveToFirst();
                startTime = Column.TALK_START_TIME.readLong(cursor);
                finishTime = Column.TALK_FINISH_TIME.readLong(cursor);
            } finally {
                cursor.close();
            }

            // The version is bound as a string alongside the id in the WHERE clause.
            int rowsUpdated = db.delete(
                    Table.TALKS.getTableName(),
                    SqlQuery.WHERE_TALK_ID_AND_VERSION.getStatement(),
                    new String[] { id, String.valueOf(version) });
            if (rowsUpdated != talksRowsChanged && talksRowsChanged != -1) {
                Analytics.logEvent(context, LoggedEvent.COUNT_MISMATCH_ON_DELETE_TALK);
                return -1;
            }

            // Delete file
            String filePath = ContentQueries.getTalkFilePath(context, id);
            File file = new File(filePath);
            // The file is removed after the row delete but before commit. A failed file delete
            // rolls back the row delete.
            if (file.exists()) {
                if (!file.delete()) {
                    Analytics.logEvent(context, LoggedEvent.DELETE_FILE_ERROR_ON_DELETE_TALK);
                    return -1;
                }
            }

            // Notify ContentObservers
            context.getContentResolver().notifyChange(
                    ContentUri.TALK_ID_META.getUriWithValues(new String[] { id }),
                    null, false);
            context.getContentResolver().notifyChange(
                    ContentUri.TALK_ID_FILE.getUriWithValues(new String[] { id }),
                    null, false);
            context.getContentResolver().notifyChange(
                    ContentUri.RECENT_TALKS.getUri(), null, false);

            ContentInserter.notifyIntervalChanges(context, startTime, finishTime, false);

            db.setTransactionSuccessful();

            return talksRowsChanged;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Hard-deletes one talk-speaker link matching talkId, speakerId and version. A non-exclusive
     * transaction is used, so it can nest inside a caller's transaction.
     */
    public static int deleteTalkSpeaker(Context context, SQLiteDatabase db,
                                 String talkId, String speakerId, long version) {
        db.beginTransactionNonExclusive();
        try {
            int rowsUpdated = db.delete(
                    Table.TALK_SPEAKERS.getTableName(),
                    SqlQuery.WHERE_TALK_ID_SPEAKER_ID_AND_VERSION.getStatement(),
                    new String[] { talkId, speakerId, String.valueOf(version) });

            // When no row matched, for example because of a stale version, the method commits
            // nothing and returns 0 without notifying observers.
            if (rowsUpdated == 0) {
                db.setTransactionSuccessful();
                return 0;
            }

            // Notify ContentObservers
            context.getContentResolver().notifyChange(
                    ContentUri.TALK_ID_SPEAKERS.getUriWithValues(new String[] { talkId }),
                    null, false);

            db.setTransactionSuccessful();

            return rowsUpdated;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes talk-speaker links chosen by talkId, speakerId or both. At least one must be
     * non-null. Observers and sync are notified only when syncChange is true.
     */
    public static int markTalkSpeakersDeleted(Context context, SQLiteDatabase db,
                                       String talkId, String speakerId, boolean syncChange) {
        // The arguments are checked before any transaction opens, so the IllegalArgumentException
        // for two null ids leaves the database untouched.
        String selection = null;
        String[] selectionArgs;
        if (talkId != null) {
            if (speakerId != null) {
                selection = SqlQuery.WHERE_TALK_ID_SPEAKER_ID.getStatement();
                selectionArgs = new String[] { talkId, speakerId };
            } else {
                selection = SqlQuery.WHERE_TALK_ID.getStatement();
                selectionArgs = new String[] { talkId };
            }
        } else {
            if (speakerId != null) {
                selection = SqlQuery.WHERE_SPEAKER_ID.getStatement();
                selectionArgs = new String[] { speakerId };
            } else {
                throw new IllegalArgumentException("talkId and speakerId can't both be null");
            }
        }

        // When called from markTalkDeleted or markSpeakerDeleted, this begins a nested
        // transaction. Returning -1 without marking success makes the outer transaction roll back
        // as well.
        db.beginTransactionNonExclusive();
        try {
            List<String> talkIds = null;
            int rowsUpdated = -1;

            // A cursor is read only when one id is missing, to list the ids that pair with the
            // given one. When both ids are given, a single update is enough.
            if (talkId == null || speakerId == null) {
                Cursor cursor = ContentQueries.queryTalkSpeakers(context, db, null,
                        Projection.TALK_SPEAKER_ID.getColumnNames(), selection, selectionArgs, null);
                if (cursor == null) {
                    Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_MARK_TALK_SPEAKERS_DELETED);
                    return -1;
                }

                try {
                    // The cursor's count becomes the return value. For example, a speaker linked
                    // to 3 talks yields 3, and the list collects those 3 talk ids.
                    rowsUpdated = cursor.getCount();
                    if (rowsUpdated == 0) {
                        db.setTransactionSuccessful();
                        return 0;
                    }

                    talkIds = new ArrayList<>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        if (talkId == null) {
                            talkIds.add(Column.TALK_ID.readString(cursor));
                        } else {
                            // With talkId given, the list named talkIds holds speaker ids instead,
                            // one for each link of that talk.
                            talkIds.add(Column.SPEAKER_ID.readString(cursor));
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }

            ContentValues cv = new ContentValues();
            cv.put(Column.EXISTS.getName(), Boolean.FALSE.toString());
            // Links are updated one pair at a time. Any update that changes no row logs the error
            // and returns -1, leaving the transaction unmarked.
            if (talkId == null) {
                for (String t : talkIds) {
                    int updateCount =
                            ContentUpdater.updateTalkSpeakerValues(context, db, t, speakerId, cv, false);
                    if (updateCount <= 0) {
                        Analytics.logEvent(context, LoggedEvent.ERROR_ON_MARK_TALK_SPEAKERS_DELETED);
                        return -1;
                    }
                }
            } else if (speakerId == null) {
                for (String s : talkIds) {
                    int updateCount =
                            ContentUpdater.updateTalkSpeakerValues(context, db, talkId, s, cv, false);
                    if (updateCount <= 0) {
                        Analytics.logEvent(context, LoggedEvent.ERROR_ON_MARK_TALK_SPEAKERS_DELETED);
                        return -1;
                    }
                }
            } else {
                // With both ids given, rowsUpdated comes from the update itself rather than from a
                // cursor.
                int updateCount =
                        ContentUpdater.updateTalkSpeakerValues(context, db, talkId, speakerId, cv, false);
                if (updateCount > 0) {
                    rowsUpdated = updateCount;
                } else {
                    Analytics.logEvent(context, LoggedEvent.ERROR_ON_MARK_TALK_SPEAKERS_DELETED);
                    return -1;
                }
            }

            // Cascading callers pass false, so only direct callers notify and request a sync.
            if (syncChange) {
                // Notify ContentObservers
                if (talkId == null) {
                    // Each affected talk gets its own TALK_ID_SPEAKERS notification, because a
                    // speaker's links can span many talks.
                    for (String t : talkIds) {
                        context.getContentResolver().notifyChange(
                                ContentUri.TALK_ID_SPEAKERS.getUriWithValues(new String[] { t }),
                                null, false);
                    }
                } else {
                    context.getContentResolver().notifyChange(
                            ContentUri.TALK_ID_SPEAKERS.getUriWithValues(new String[] { talkId }),
                            null, false);
                }
                // This is the only notification that passes true as syncToNetwork, so it is the
                // one that can trigger a network sync.
                context.getContentResolver().notifyChange(ContentUri.SYNC.getUri(), null, true);
            }

            db.setTransactionSuccessful();

            // This is the row count the cursor returned, or with both ids given the rows updated.
            return rowsUpdated;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes a tag by setting EXISTS to "false". Only a local call cascades to the tag's
     * talk links. It returns the tag rows updated, 0 when none matched, or -1 if the cascade
     * fails.
     */
    public static int markTagDeleted(Context context, SQLiteDatabase db, String id, boolean locally,
                              boolean syncChange) {
        // if locally, use a transaction
        // otherwise, use a nonexclusive
        if (locally) {
            db.beginTransaction();
        } else {
            db.beginTransactionNonExclusive();
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put(Column.EXISTS.getName(), Boolean.FALSE.toString());

            int updatedCount = ContentUpdater.updateTagValues(context, db, id, cv, false);
            // When no tag row changed, the method returns 0 before any cascade or notification.
            if (updatedCount == 0) {
                db.setTransactionSuccessful();
                return 0;
            }

            // Only the local method marks the tag's TalkTags deleted
            if (locally) {
                // A null talkId selects every talk link of this tag. Passing false for syncChange
                // keeps the nested call silent.
                int talkTagsRowsChanged = markTalkTagsDeleted(context, db, null, id, false);
                if (talkTagsRowsChanged < 0) {
                    return -1;
                }
            }

            Uri uri = ContentUri.TAG_ID.getUriWithValues(new String[] { id });
            // syncChange is passed as syncToNetwork. Only the TAG_ID notification can request a
            // sync; TAGS never does.
            context.getContentResolver().notifyChange(uri, null, syncChange);

            // The tag list URI is notified on every successful mark, whether local or not.
            Uri tagsUri = ContentUri.TAGS.getUri();
            context.getContentResolver().notifyChange(tagsUri, null, false);

            db.setTransactionSuccessful();

            return updatedCount;
        } finally {
            db.endTransaction();
        }
    }

    // Delete talk's file
    public static int deleteTalkFile(Context context, SQLiteDatabase db, String talkId) {
        // Returns 1 when the file existed and was removed, 0 when there was no file, and -1 when
        // removal failed. It uses no transaction and sends no notifications, so the talk's rows
        // are left as they are.
        String filePath = ContentQueries.getTalkFilePath(context, talkId);
        File file = new File(filePath);
        if (file.exists()) {
            if (!file.delete()) {
                Analytics.logEvent(context, LoggedEvent.DELETE_FILE_ERROR_ON_DELETE_TALK_FILE);
                return -1;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Hard-deletes a speaker row whose id and version both match. Talk-speaker link rows are not
     * touched.
     */
    public static int deleteSpeaker(Context context, SQLiteDatabase db, String id, long version) {
        db.beginTransactionNonExclusive();
        try {
            int rowsUpdated = db.delete(
                    Table.SPEAKERS.getTableName(),
                    SqlQuery.WHERE_SPEAKER_ID_AND_VERSION.getStatement(),
                    new String[] { id, String.valueOf(version) });

            // When there is no match, for example because the version differs, the method returns
            // 0 and skips the notifications.
            if (rowsUpdated == 0) {
                db.setTransactionSuccessful();
                return 0;
            }

            // Notify ContentObservers
            context.getContentResolver().notifyChange(
                    ContentUri.SPEAKER_ID.getUriWithValues(new String[] { id }),
                    null, false);
            // Both the single speaker URI and the speaker list URI are notified, with no sync
            // requested.
            context.getContentResolver().notifyChange(
                    ContentUri.SPEAKERS.getUri(),
                    null, false);

            db.setTransactionSuccessful();

            return rowsUpdated;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Hard-deletes one talk-tag link matching talkId, tagId and version. It works the same way as
     * deleteTalkSpeaker: 0 with no notification on no match, otherwise one TALK_ID_TAGS
     * notification for the talk.
     */
    public static int deleteTalkTag(Context context, SQLiteDatabase db,
                             String talkId, String tagId, long version) {
        db.beginTransactionNonExclusive();
        try {
            int rowsUpdated = db.delete(
                    Table.TALK_TAGS.getTableName(),
                    SqlQuery.WHERE_TALK_ID_TAG_ID_AND_VERSION.getStatement(),
                    new String[] { talkId, tagId, String.valueOf(version) });

            if (rowsUpdated == 0) {
                db.setTransactionSuccessful();
                return 0;
            }

            // Notify ContentObservers
            context.getContentResolver().notifyChange(
                    ContentUri.TALK_ID_TAGS.getUriWithValues(new String[] { talkId }),
                    null, false);

            db.setTransactionSuccessful();

            return rowsUpdated;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes talk-tag links chosen by talkId, tagId or both, and at least one must be
     * non-null. It works the same way as markTalkSpeakersDeleted: it lists the partner ids through
     * a cursor when one id is null, updates each pair, and notifies observers and sync only when
     * syncChange is true. It returns the cursor's count, or the update count when both ids are
     * given.
     */
    public static int markTalkTagsDeleted(Context context, SQLiteDatabase db,
                                   String talkId, String tagId, boolean syncChange) {

        String selection = null;
        String[] selectionArgs;
        if (talkId != null) {
            if (tagId != null) {
                selection = SqlQuery.WHERE_TALK_ID_TAG_ID.getStatement();
                selectionArgs = new String[] { talkId, tagId };
            } else {
                selection = SqlQuery.WHERE_TALK_ID.getStatement();
                selectionArgs = new String[] { talkId };
            }
        } else {
            if (tagId != null) {
                selection = SqlQuery.WHERE_TAG_ID.getStatement();
                selectionArgs = new String[] { tagId };
            } else {
                throw new IllegalArgumentException("talkId and tagId can't both be null");
            }
        }

        // Markers such as markTalkDeleted and markTagDeleted call this inside their own
        // transaction. This non-exclusive transaction nests in theirs, so a -1 here rolls both
        // back.
        db.beginTransactionNonExclusive();
        try {
            List<String> talkIds = null;
            int rowsUpdated = -1;

            // Unless both talkId and tagId are given, the affected rows are read from a Cursor
            if (talkId == null || tagId == null) {
                Cursor cursor = ContentQueries.queryTalkTags(context, db, null,
                        Projection.TALK_TAG_ID.getColumnNames(), selection, selectionArgs, null);
                if (cursor == null) {
                    Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_MARK_TALK_TAGS_DELETED);
                    return -1;
                }

                try {
                    // Zero links is not an error. The method commits nothing and returns 0.
                    rowsUpdated = cursor.getCount();
                    if (rowsUpdated == 0) {
                        db.setTransactionSuccessful();
                        return 0;
                    }

                    talkIds = new ArrayList<>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        if (talkId == null) {
                            talkIds.add(Column.TALK_ID.readString(cursor));
                        } else {
                            // With talkId given, the list named talkIds holds tag ids instead.
                            talkIds.add(Column.TAG_ID.readString(cursor));
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }

            ContentValues cv = new ContentValues();
            cv.put(Column.EXISTS.getName(), Boolean.FALSE.toString());
            // Any pair whose update changes no row aborts with -1 after logging.
            if (talkId == null) {
                for (String t : talkIds) {
                    int updateCount =
                            ContentUpdater.updateTalkTagValues(context, db, t, tagId, cv, false);
                    if (updateCount <= 0) {
                        Analytics.logEvent(context, LoggedEvent.ERROR_ON_MARK_TALK_TAGS_DELETED);
                        return -1;
                    }
                }
            } else if (tagId == null) {
                for (String s : talkIds) {
                    int updateCount =
                            ContentUpdater.updateTalkTagValues(context, db, talkId, s, cv, false);
                    if (updateCount <= 0) {
                        Analytics.logEvent(context, LoggedEvent.ERROR_ON_MARK_TALK_TAGS_DELETED);
                        return -1;
                    }
                }
            } else {
                int updateCount =
                        ContentUpdater.updateTalkTagValues(context, db, talkId, tagId, cv, false);
                if (updateCount > 0) {
                    rowsUpdated = updateCount;
                } else {
                    Analytics.logEvent(context, LoggedEvent.ERROR_ON_MARK_TALK_TAGS_DELETED);
                    return -1;
                }
            }

            if (syncChange) {
                // Notify ContentObservers
                if (talkId == null) {
                    for (String t : talkIds) {
                        context.getContentResolver().notifyChange(
                                ContentUri.TALK_ID_TAGS.getUriWithValues(new String[] { t }),
                                null, false);
                    }
                } else {
                    context.getContentResolver().notifyChange(
                            ContentUri.TALK_ID_TAGS.getUriWithValues(new String[] { talkId }),
                            null, false);
                }
                // A sync is requested through SYNC only when syncChange is true.
                context.getContentResolver().notifyChange(ContentUri.SYNC.getUri(), null, true);
            }

            db.setTransactionSuccessful();

            return rowsUpdated;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes a speaker and then marks all of its talk links, inside one exclusive
     * transaction. If the cascade returns a negative value, nothing is committed. It returns the
     * number of speaker rows updated.
     */
    public static int markSpeakerDeleted(Context context, SQLiteDatabase db, String id) {
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(Column.EXISTS.getName(), Boolean.FALSE.toString());

            int updatedCount = ContentUpdater.updateSpeakerValues(context, db, id, cv, false);
            // When no speaker row changed, the method returns 0 without cascading or notifying.
            if (updatedCount == 0) {
                db.setTransactionSuccessful();
                return 0;
            }

            // A null talkId selects every link of this speaker. Passing false for syncChange keeps
            // the nested call silent.
            int talkSpeakersRowsChanged = markTalkSpeakersDeleted(context, db, null, id, false);
            if (talkSpeakersRowsChanged < 0) {
                return -1;
            }

            // Notify ContentObservers
            context.getContentResolver().notifyChange(
                    ContentUri.SPEAKER_ID.getUriWithValues(new String[] { id }),
                    null, true);
            // The speaker id URI was notified with syncToNetwork true on every successful mark,
            // while this list notification requests no sync.
            context.getContentResolver().notifyChange(
                    ContentUri.SPEAKERS.getUri(),
                    null, false);

            db.setTransactionSuccessful();

            return updatedCount;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Hard-deletes a tag row whose id and version both match. It returns 0 without notifying when
     * nothing matched, and talk-tag link rows are left in place.
     */
    public static int deleteTag(Context context, SQLiteDatabase db, String id, long version) {
        db.beginTransactionNonExclusive();
        try {
            int rowsUpdated = db.delete(
                    Table.TAGS.getTableName(),
                    SqlQuery.WHERE_TAG_ID_AND_VERSION.getStatement(),
                    new String[] { id, String.valueOf(version) });

            if (rowsUpdated == 0) {
                db.setTransactionSuccessful();
                return 0;
            }

            // Notify ContentObservers
            context.getContentResolver().notifyChange(
                    ContentUri.TAG_ID.getUriWithValues(new String[] { id }),
                    null, false);
            // The list URI is notified after the single tag URI, and neither requests a sync.
            context.getContentResolver().notifyChange(
                    ContentUri.TAGS.getUri(),
                    null, false);

            db.setTransactionSuccessful();

            return rowsUpdated;
        } finally {
            db.endTransaction();
        }
    }
}
