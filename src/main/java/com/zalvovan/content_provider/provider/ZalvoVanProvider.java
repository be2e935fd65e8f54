/*
 * Serves one SQLite database through a helper created in onCreate, plus talk files opened by
 * descriptor. Each of query, insert, update, delete and openFile calls Analytics.init, takes a
 * database from the helper, and maps the URI through ContentUri.fromUri to a route. It then hands
 * the work to ContentQueries, ContentInserter, ContentUpdater or TalkStore, with ids read from
 * path segments counted from the end. A RuntimeException in these methods, including the
 * UnsupportedOperationException for an unmatched route, is logged and swallowed, so the caller
 * sees null or 0 rather than an exception.
 */
package com.zalvovan.content_provider.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.FileState;
import com.zalvovan.content_provider.schema.SqlQuery;
import com.zalvovan.util.ApiCompat;
import com.zalvovan.util.ids.CryptoUtils;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;
import com.zalvovan.util.log.LoggedEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Provides access to zalvovan talks, speakers, tags, and files.
 */
public class ZalvoVanProvider extends ContentProvider {
	/**
	 * Set only in onCreate. If it stays null, each later call throws a NullPointerException inside
	 * its try block, which is logged, and the call returns null or 0.
	 */
	private ZalvoVanDbHelper dbHelper;

    /**
     * Returns false only when constructing the helper throws. SQLiteOpenHelper opens the database
     * lazily, so schema creation or upgrade errors surface on the first getReadableDatabase or
     * getWritableDatabase call instead.
     */
    @Override
    public boolean onCreate() {
        try {
            dbHelper = new ZalvoVanDbHelper(getContext(), null);
            return true;
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getContext(), Category.PROVIDER_ERROR, e);
        }
        return false;
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
	    // Stays null when the route is unmatched or any step throws.
	    Cursor result = null;
		try {
		    Analytics.init(getContext());
		    SQLiteDatabase db = dbHelper.getReadableDatabase();
			switch (ContentUri.fromUri(uri)) {
			case TALK_ID_FILE:
			    // A null cursor comes back when one element of selectionArgs equals exactly
			    // "artist": {"artist"} yields null, while null or {"title"} runs the same query as
			    // the meta route.
			    if(null == selectionArgs || !Arrays.asList(selectionArgs).contains("artist")) {
			        result = ContentQueries.queryTalkByIdIgnoreExists(getContext(), db, uri, getPathSegment(uri, 2), projection, sortOrder, true);
			    }
                break;
			case TALK_ID_META:
			case TALK_ID_SYNC:
                result = ContentQueries.queryTalkByIdIgnoreExists(getContext(), db, uri, getPathSegment(uri, 2), projection, sortOrder, true);
				break;
			case RECENT_TALKS:
                // The list routes pass their own fixed WHERE clause with no arguments, so the
                // caller's selection and selectionArgs are ignored here.
                result = ContentQueries.queryTalks(getContext(), db, uri, projection,
					    SqlQuery.WHERE_TALK_ACCESSED.getStatement(), null, sortOrder);
				break;
			case TALKS:
                result = ContentQueries.queryTalks(getContext(), db, uri, projection,
						SqlQuery.WHERE_EXISTS.getStatement(), null, sortOrder);
				break;
			case TALKS_EXPORT:
			    // Runs without the database handle and passes the caller's selectionArgs through.
			    result = ContentQueries.exportRecordings(getContext(), selectionArgs, projection);
			    break;
			case TALKS_SYNC:
                result = ContentQueries.queryTalks(getContext(), db, uri, projection,
					    SqlQuery.WHERE_TALK_UNSYNCED_AND_FINISHED.getStatement(), null, sortOrder);
				break;
			case TALKS_SYNC_FILE:
                result = ContentQueries.queryTalks(getContext(), db, uri, projection,
					    SqlQuery.WHERE_FILE_UNSYNCED.getStatement(), null, sortOrder);
				break;
			case INTERVAL_DAY_TIME:
			case INTERVAL_MONTH_TIME:
			case INTERVAL_YEAR_TIME:
				// The last path segment must parse as a long. A non-numeric segment throws
				// NumberFormatException, which is logged, and the method returns null.
				long milliseconds = ContentUris.parseId(uri);
				int field = ContentUri.getTimescale(uri);
				result = ContentQueries.queryTalksInInterval(getContext(), db, uri,
						milliseconds, field, projection, sortOrder);
				break;
			case SPEAKER_ID_SYNC:
                result = ContentQueries.querySpeakerById(getContext(), db, uri, getPathSegment(uri, 2), projection, sortOrder);
                break;
			case SPEAKERS:
			    result = ContentQueries.querySpeakers(getContext(), db, uri, projection,
						SqlQuery.WHERE_EXISTS.getStatement(), null, sortOrder);
				break;
			case SPEAKERS_SYNC:
                result = ContentQueries.querySpeakers(getContext(), db, uri, projection,
					    SqlQuery.WHERE_UNSYNCED.getStatement(), null, sortOrder);
				break;
			case SEARCH_TALKS:
                // The search route is the only query route that forwards the caller's selection.
                result = ContentQueries.queryTalkSearch(getContext(), db, uri, selection, projection, sortOrder);
				break;
			case TALK_ID_SPEAKER_ID_SYNC:
                // The sync variant ends one segment past the plain talk-speaker path, so its ids
                // sit at positions 4 and 2 from the end instead of 3 and 1 as in delete.
                result = ContentQueries.queryTalkSpeakerById(getContext(), db, uri, getPathSegment(uri, 4), getPathSegment(uri, 2), projection, sortOrder);
                break;
			case TALK_ID_SPEAKERS:
			    // Passes false as the last flag, where the single-talk lookups above pass true.
			    result = ContentQueries.queryTalkSpeakerJoin(getContext(), db, uri, getPathSegment(uri, 2), projection, sortOrder, false);
				break;
			case TALKSPEAKERS_SYNC:
                result = ContentQueries.queryTalkSpeakers(getContext(), db, uri, projection,
					    SqlQuery.WHERE_UNSYNCED.getStatement(), null, sortOrder);
				break;
			case TAG_ID_SYNC:
                result = ContentQueries.queryTagById(getContext(), db, uri, getPathSegment(uri, 2), projection, sortOrder);
                break;
			case TAGS:
			    result = ContentQueries.queryTags(getContext(), db, uri, projection,
						SqlQuery.WHERE_EXISTS.getStatement(), null, sortOrder);
				break;
			case TAGS_SYNC:
                result = ContentQueries.queryTags(getContext(), db, uri, projection,
					    SqlQuery.WHERE_UNSYNCED.getStatement(), null, sortOrder);
				break;
			case TALK_ID_TAG_ID_SYNC:
                result = ContentQueries.queryTalkTagById(getContext(), db, uri, getPathSegment(uri, 4), getPathSegment(uri, 2), projection, sortOrder);
                break;
			case TALK_ID_TAGS:
			    result = ContentQueries.queryTalkTagsJoin(getContext(), db, uri, getPathSegment(uri, 2),
						projection, sortOrder, false);
				break;
			case TALKTAGS_SYNC:
                result = ContentQueries.queryTalkTags(getContext(), db, uri, projection,
					SqlQuery.WHERE_UNSYNCED.getStatement(), null, sortOrder);
				break;
			default:
				throw new UnsupportedOperationException(uri.toString());
			}
		} catch (RuntimeException e) {
		    Analytics.logRuntimeException(getContext(), Category.PROVIDER_ERROR, e);
	    }
		return result;
	}

    @Override
	public String getType(Uri uri) {
		// Unlike the other entry points, this throw is not caught, so the exception reaches the
		// caller.
		throw new UnsupportedOperationException(uri.toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
	    Uri result = null;
		try {
		    Analytics.init(getContext());
		    // The routes below may put new keys into the caller's ContentValues before inserting,
		    // so the caller's object changes.
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch (ContentUri.fromUri(uri)) {
			case SPEAKER:
				// ContentValues.put replaces any id the caller supplied, so each speaker and talk
				// row gets a freshly generated random key.
				values.put(Column.SPEAKER_ID.getName(), CryptoUtils.randomKeyString());
				result = ContentInserter.insertSpeaker(getContext(), db, values, true);
				break;
			case TALK:
				values.put(Column.TALK_ID.getName(), CryptoUtils.randomKeyString());
				result = ContentInserter.insertTalk(getContext(), db, values);
				break;
			case TAG:
				// The tag id is computed from the tag name instead of being random, so inserting
				// the same name again yields the same id.
				values.put(Column.TAG_ID.getName(), CryptoUtils.hmacSha256(getContext(), 
						"TAG_ID", Column.TAG_NAME.getString(values)));
				result = ContentInserter.insertTag(getContext(), db, values, true, true);
				break;
			case TALKTAG:
                // Join rows are inserted with the values exactly as given, and no id is generated
                // for them.
                result = ContentInserter.insertTalkTag(getContext(), db, values, true, true);
				break;
			case TALKSPEAKER:
                result = ContentInserter.insertTalkSpeaker(getContext(), db, values, true);
				break;
			default:
				throw new UnsupportedOperationException(uri.toString());
			}
		} catch (RuntimeException e) {
	        Analytics.logRuntimeException(getContext(), Category.PROVIDER_ERROR, e);
	    }
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		try {
		    Analytics.init(getContext());
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch (ContentUri.fromUri(uri)) {
			case SPEAKER_ID:
                result = ContentUpdater.updateSpeakerValues(getContext(), db, uri.getLastPathSegment(), values, true);
				break;
			case SPEAKER_ID_SYNC:
				// The version is read out and then removed from values, so it goes to the updater
				// as a separate argument and is not written back as an ordinary column.
				long speakerVersion = Column.VERSION.getLong(values);
				values.remove(Column.VERSION.getName());
                result = ContentUpdater.updateSpeaker(getContext(), db, getPathSegment(uri, 2), speakerVersion, values);
				break;
			case TALK_ID:
                result = ContentUpdater.updateTalkValues(getContext(), db, uri.getLastPathSegment(), values, true);
				break;
			case TALK_ID_FILESYNCED:
                result = ContentUpdater.markTalkSynced(getContext(), db, getPathSegment(uri, 2));
				break;
			case TALK_ID_FINISH:
                result = ContentUpdater.finishTalk(getContext(), db, getPathSegment(uri, 2), values);
				break;
			case TALKS_FINISH:
			    // No id is read from the URI here; the updater receives only the database.
			    result = ContentUpdater.finishAllTalks(getContext(), db);
			    break;
			case TALK_ID_ACCESSED:
                result = ContentUpdater.touchTalk(getContext(), db, getPathSegment(uri, 2));
				break;
			case TALK_ID_FILEEXISTS:
                result = ContentUpdater.markTalkFileExists(getContext(), db, getPathSegment(uri, 2));
				break;
			case TALK_ID_FILEMISSING:
                result = ContentUpdater.markTalkFileMissing(getContext(), db, getPathSegment(uri, 2));
				break;
			case TALK_ID_SYNC:
				long talkVersion = Column.VERSION.getLong(values);
				values.remove(Column.VERSION.getName());
                result = ContentUpdater.updateTalk(getContext(), db, getPathSegment(uri, 2), talkVersion, values);
				break;
			case TAG_ID:
                result = ContentUpdater.updateTagValues(getContext(), db, uri.getLastPathSegment(), values, true);
				break;
			case TAG_ID_SYNC:
				long tagVersion = Column.VERSION.getLong(values);
				values.remove(Column.VERSION.getName());
                result = ContentUpdater.updateTag(getContext(), db, getPathSegment(uri, 2), tagVersion, values);
				break;
			case TALK_ID_SPEAKER_ID_SYNC:
				long talkSpeakerVersion = Column.VERSION.getLong(values);
				values.remove(Column.VERSION.getName());
                result = ContentUpdater.updateTalkSpeaker(getContext(), db, getPathSegment(uri, 4), getPathSegment(uri, 2), talkSpeakerVersion, values);
				break;
			case TAG_ID_NAME:
                result = ContentUpdater.renameTag(getContext(), db, getPathSegment(uri, 2), values, true, true);
				break;
			case TALK_ID_TAG_ID_SYNC:
				long talkTagVersion = Column.VERSION.getLong(values);
				values.remove(Column.VERSION.getName());
                result = ContentUpdater.updateTalkTag(getContext(), db, getPathSegment(uri, 4), getPathSegment(uri, 2), talkTagVersion, values);
				break;
			default:
				throw new UnsupportedOperationException(uri.toString());
			}
		} catch (RuntimeException e) {
		    Analytics.logRuntimeException(getContext(), Category.PROVIDER_ERROR, e);
	    }
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	    int result = 0;
		try {
		    Analytics.init(getContext());
		    SQLiteDatabase db = dbHelper.getWritableDatabase();
			switch (ContentUri.fromUri(uri)) {
			case CLEAR:
				// Affects the whole database, not one row.
				result = TalkStore.resetDatabase(getContext(), db);
				break;
			case SPEAKER_ID:
				result = TalkStore.markSpeakerDeleted(getContext(), db,
						uri.getLastPathSegment());
				break;
			case TALK_ID:
				result = TalkStore.markTalkDeleted(getContext(), db,
						uri.getLastPathSegment());
				break;
			case TALK_ID_FILE:
				result = TalkStore.deleteTalkFile(getContext(), db,
						getPathSegment(uri, 2));
				break;
			case TALK_ID_SPEAKER_ID:
				// The same from-the-end lookup as getPathSegment, applied to a list fetched once:
				// position 3 from the end feeds the first id argument and position 1 the second.
				List<String> talkSpeakerPath = uri.getPathSegments();
				result = TalkStore.markTalkSpeakersDeleted(getContext(), db,
						getSegmentFromEnd(talkSpeakerPath, 3), getSegmentFromEnd(talkSpeakerPath, 1), true);
				break;
			case TALK_ID_TAG_ID:
				List<String> talkTagPath = uri.getPathSegments();
				result = TalkStore.markTalkTagsDeleted(getContext(), db,
						getSegmentFromEnd(talkTagPath, 3), getSegmentFromEnd(talkTagPath, 1), true);
				break;
			case TAG_ID:
				result = TalkStore.markTagDeleted(getContext(), db,
						uri.getLastPathSegment(), true, true);
				break;
			default:
				throw new UnsupportedOperationException(uri.toString());
			}
		} catch (RuntimeException e) {
		    Analytics.logRuntimeException(getContext(), Category.PROVIDER_ERROR, e);
		}
		return result;
	}

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor result = null;
        try {
            Analytics.init(getContext());
            // A writable database is taken even for read-only opens, because a missing file is
            // recorded in the talk row.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            switch (ContentUri.fromUri(uri)) {
            case TALK_ID_FILE:
                String talkId = getPathSegment(uri, 2);
                File talkFile = new File(ContentQueries.getTalkFilePath(getContext(), talkId));
                // Starts true so that write modes always reach the open call below; only a
                // read-only open of an absent file sets it false.
                boolean fileExists = true;
                int fileMode = ApiCompat.parseFileMode(mode);
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    // In read-only mode, a missing file queues a TALK_FILE_EXISTS = MISSING update
                    // and no descriptor is opened.
                    if (ParcelFileDescriptor.MODE_READ_ONLY == fileMode) {
                        fileExists = talkFile.exists();
                        if (!fileExists) {
                            values.put(Column.TALK_FILE_EXISTS.getName(), FileState.MISSING.name());
                        }
                    } else {
                        // Refuse to open an already existing file for writing
                        if (talkFile.exists()) {
                            Analytics.logEvent(getContext(), LoggedEvent.FILE_EXISTS_ON_OPEN_FILE);
                            // Returning here skips setTransactionSuccessful, so the finally block
                            // ends the transaction without committing.
                            return null;
                        }
                    }
                    // values is non-empty only when a read-only open found the file absent.
                    if (0 < values.size()) {
                        // The flag update must touch exactly one row. Zero rows, for example an
                        // unknown talk id, returns null and rolls the transaction back.
                        if (1 != ContentUpdater.updateTalkValues(getContext(), db, talkId, values, true)) {
                            return null;
                        }
                    }
                    if (fileExists) {
                        // ParcelFileDescriptor.open throws the checked FileNotFoundException,
                        // which the RuntimeException handler does not catch. It leaves the method,
                        // and the transaction is not committed.
                        result = ParcelFileDescriptor.open(new File(ContentQueries.getTalkFilePath(getContext(), talkId)), fileMode);
                    }
                    // The MISSING flag is committed here even though result stays null in that
                    // case.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            default:
                throw new UnsupportedOperationException(uri.toString());
            }
        } catch (RuntimeException e) {
            Analytics.logRuntimeException(getContext(), Category.PROVIDER_ERROR, e);
        }
        // Null here means one of four things: the file was missing on a read, it already existed
        // on a write, the flag update failed, or a runtime error was logged.
        return result;
    }

    /**
     * An ordinal of 1 gives the last path segment, 2 the one before it, and so on.
     */
    private String getPathSegment(Uri uri, int ordinal) {
        return getSegmentFromEnd(uri.getPathSegments(), ordinal);
    }
    
    /**
     * For segments [a, b, c, d] and ordinal 2, the index is 4 - 2 = 2, giving c. An ordinal above
     * the size, or 0, throws IndexOutOfBoundsException, which the calling method logs and turns
     * into null or 0.
     */
    private String getSegmentFromEnd(List<String> pathSegments, int ordinal) {
        return pathSegments.get(pathSegments.size() - ordinal);
    }
}
