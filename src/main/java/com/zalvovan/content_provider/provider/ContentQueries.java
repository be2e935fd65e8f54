package com.zalvovan.content_provider.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.schema.SqlQuery;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.util.DateUtil;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.Category;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

/**
 * Methods for querying the content provider
 */
public class ContentQueries {


	/**
	 * Queries the talk speakers table for the row with the given talk id and speaker id
	 */
	public static Cursor queryTalkSpeakerById(Context context, SQLiteDatabase db, Uri uri, String talkId, String speakerId, String[] projection, String sortOrder) {
		return queryTalkSpeakers(context, db, uri, projection, SqlQuery.WHERE_TALK_ID_SPEAKER_ID_IGNORE_EXISTS.getStatement(), new String[] {talkId, speakerId}, sortOrder);
	}

	public static Cursor queryTalkTagById(Context context, SQLiteDatabase db, Uri uri, String talkId, String tagId, String[] projection, String sortOrder) {
		return queryTalkTags(context, db, uri, projection, SqlQuery.WHERE_TALK_ID_TAG_ID_IGNORE_EXISTS.getStatement(), new String[] {talkId, tagId}, sortOrder);
	}

	/**
	 * Performs a query on the speakers table with speaker_id equal to the speaker id
	 */

	public static Cursor querySpeakerById(Context context, SQLiteDatabase db, Uri uri, String speakerId, String[] projection, String sortOrder) {
		return querySpeakers(context, db, uri, projection, SqlQuery.WHERE_SPEAKER_ID_IGNORE_EXISTS.getStatement(), new String []{ speakerId }, sortOrder);
	}

	/**
	 * Queries for talks where talk_id is equal to the talk id
	 */
	public static Cursor queryTalkByIdIgnoreExists(Context context, SQLiteDatabase db, Uri uri, String talkId, String[] projection, String sortOrder, boolean queryLogged) {
		Cursor cursor = db.query(
				Table.TALKS.getTableName(),
				projection,
				SqlQuery.WHERE_TALK_ID_IGNORE_EXISTS.getStatement(),
				new String[] {talkId},
				null,
				null,
				sortOrder);
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;

	}

	/**
	 * Returns a cursor with all speakers filtered by the where clause selection
	 */

	public static Cursor querySpeakers(Context context, SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(
				Table.SPEAKERS.getTableName(),
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
		// A null uri leaves the cursor unobserved. insertSpeaker's duplicate lookup passes null.
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Returns a cursor with all tags filtered by the selection arguments
	 */

	public static Cursor queryTags(Context context, SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(
				Table.TAGS.getTableName(),
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Returns a cursor with all tags filtered by the tag id
	 */

	public static Cursor queryTagById(Context context, SQLiteDatabase db, Uri uri, String tagId, String[] projection, String sortOrder) {
		return queryTags(
				context,
				db,
				uri,
				projection,
				SqlQuery.WHERE_TAG_ID_IGNORE_EXISTS.getStatement(),
				new String[] { tagId },
				sortOrder);
	}

	/**
	 * Returns a cursor with all talk tags filtered by the selection arguments
	 */
	public static Cursor queryTalkTags(Context context, SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(
				Table.TALK_TAGS.getTableName(),
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Queries the database for talk speaker information filtered by the talk id
	 */
	public static Cursor queryTalkSpeakerJoin(Context context, SQLiteDatabase db, Uri uri, String talkId, String[] projection, String sortOrder, boolean queryLogged) {
		// The selection is null, so the FROM statement itself must hold the single placeholder
		// bound to talkId.
		Cursor cursor = db.query(
				SqlQuery.FROM_TALK_ID_SPEAKERS_JOIN_SPEAKERS.getStatement(),
				projection,
				null,
				new String[] {talkId},
				null,
				null,
				sortOrder);
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Queries talk speakers table for all rows where the selection arguments are true
	 */
	public static Cursor queryTalkSpeakers(Context context, SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(
				Table.TALK_SPEAKERS.getTableName(),
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Queries talks table for talks matching selection arguments and returns cursor
	 */

	public static Cursor queryTalks(Context context, SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(
				Table.TALKS.getTableName(),
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Queries the database for tag information filtered by the talk id
	 */
	public static Cursor queryTalkTagsJoin(Context context, SQLiteDatabase db, Uri uri, String talkId, String[] projection, String sortOrder, boolean queryLogged) {
		// As with the speaker join, the FROM statement carries the talkId placeholder.
		Cursor cursor = db.query(
				SqlQuery.FROM_TALK_ID_TAGS_JOIN_TAGS.getStatement(),
				projection,
				null,
				new String[] {talkId},
				null,
				null,
				sortOrder);
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Queries talks table for talks matching the search formatted query
	 */

	public static Cursor queryTalkSearch(Context context, SQLiteDatabase db, Uri uri, String query, String[] projection, String sortOrder) {
		// FROM_TALKS_SEARCH must contain exactly four placeholders, and each one is filled with
		// the same query string.
		Cursor cursor = db.query(
				SqlQuery.FROM_TALKS_SEARCH.getStatement(),
				projection,
				null,
				new String[] {query, query, query, query},
				null,
				null,
				sortOrder);
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Queries talks table for talks matching the talk id given
	 */

	public static Cursor queryTalkById(Context context, SQLiteDatabase db, Uri uri, String talkId, String[] projection, String sortOrder, boolean queryLogged) {
		Cursor cursor = db.query(
				Table.TALKS.getTableName(),
				projection,
				SqlQuery.WHERE_TALK_ID.getStatement(),
				new String[] {talkId},
				null,
				null,
				sortOrder);
		if (uri != null) {
			cursor.setNotificationUri(context.getContentResolver(), uri);
		}
		return cursor;

	}

	/**
	 * Copies the talk files from internal memory into the external temp folder and
	 * returns a cursor with one column: the URI of each copy
	 */
	public static Cursor exportRecordings(Context context, String [] ids, String [] names) {

		// Copies go to a folder named by R.string.tmp_folder at the root of external storage.
		File tempExternalDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.tmp_folder));
		if (!tempExternalDir.exists())
			tempExternalDir.mkdir();

		MatrixCursor matrix = new MatrixCursor(new String [] { "uri" });
		// names must have at least as many entries as ids, because names[i] names the copy of
		// ids[i].
		for (int i = 0; i < ids.length; i ++) {
			String id = ids[i];
			String path = getTalkFilePath(context, id);

			try {
				File src = new File(path);
				File dst = new File(tempExternalDir.getAbsolutePath(), names[i] + ".amr");
				// Files that resolve outside the files dir or the temp dir are skipped without a
				// row. The cursor can therefore hold fewer rows than ids, and row position does
				// not match the array index.
				if (!isWithin(context.getFilesDir(), src) || !isWithin(tempExternalDir, dst)) {
					continue;
				}
				// FileOutputStream truncates an existing copy, so a repeated export overwrites it.
				if (!dst.exists()) {
					dst.createNewFile();
				}
				FileInputStream fis = new FileInputStream(src);
				FileChannel fisChan = fis.getChannel();
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(dst);
				} catch (IOException e) {
					fis.close();
					throw e;
				}
				FileChannel fosChan = fos.getChannel();
				try {
					fisChan.transferTo(0, fisChan.size(), fosChan);
				} finally {
					if (fisChan != null)
						fisChan.close();
					if (fosChan != null)
						fosChan.close();

					fis.close();
					fos.close();
				}

				matrix.addRow(new String [] { Uri.fromFile(dst).toString() });
			} catch (IOException e) {
				// An IOException on one file is logged and the loop moves on to the next id.
				Analytics.logException(context, Category.PROVIDER_ERROR, e);
			}
		}

		return matrix;

	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. For example,
	 * base /a/files with file /a/files/../x resolves to /a/x, which is rejected. The base
	 * directory itself is also rejected.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			// The trailing separator stops a sibling like /a/files2 from matching base /a/files.
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Gets the path to the talk file on internal memory for the given talk id
	 */
	public static String getTalkFilePath(Context context, String id) {
		// For example, id "42" gives <filesDir>/talk42.amr.
		return context.getFilesDir().getPath() + "/talk" + id + ".amr";
	}

	/**
	 * Queries the database for every talk in a given interval. Uses the interval type and time is in millis
	 */
	public static Cursor queryTalksInInterval(Context context, SQLiteDatabase db, Uri uri, long time, int intervalType, String[] projection, String order) {
		Calendar endDate = DateUtil.calendarAt(time);
		// The upper bound is time moved forward by one unit of the
		// Calendar field intervalType. With Calendar.MONTH, January 31 becomes the last day of
		// February, because Calendar clamps the day.
		endDate.add(intervalType, 1);
		long endTime = endDate.getTimeInMillis();
		Cursor cursor = db.query(Table.TALKS.getTableName(),
				projection,
				SqlQuery.WHERE_TALKS_INTERVAL.getStatement(),
				new String [] { String.valueOf(time), String.valueOf(endTime)},
				null,
				null,
				order);
		if (uri != null)
			cursor.setNotificationUri(context.getContentResolver(), uri);
		return cursor;
	}

}
