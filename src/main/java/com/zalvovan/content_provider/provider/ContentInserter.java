/*
 * Inserts talks, speakers, tags and the talk-speaker and talk-tag links into SQLite, each within a
 * non-exclusive transaction, and then notifies content observers of the affected URIs. Every
 * insert method first fills each indexed column that the caller left out of the ContentValues with
 * the current time, which changes the caller's object. A failed insert returns null without
 * marking the transaction successful, so endTransaction rolls it back. Notifications ask for a
 * network sync only when META_SYNCED is false in the values.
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
import com.zalvovan.util.DateUtil;
import com.zalvovan.util.log.Analytics;
import com.zalvovan.util.log.LoggedEvent;

import java.util.Calendar;

/**
 * Methods for inserting data into the content provider
 */
public class ContentInserter {

	public static Uri insertTalk(Context context, SQLiteDatabase db, ContentValues values) {
		long now = System.currentTimeMillis();
		// All missing indexed columns get the same now value; any value the caller supplied is
		// kept.
		for (Column col: Table.TALKS.getIndexedColumns()) {
			if (!values.containsKey(col.getQualifiedName())) {
				values.put(col.getQualifiedName(), now);
			}
		}
		db.beginTransactionNonExclusive();
		try {
			long row = db.insert(Table.TALKS.getTableName(), null, values);
			// insert reports an error as -1, and returning here skips setTransactionSuccessful, so
			// the finally block rolls back.
			if (row == -1) {
				return null;
			}
			// Observers are notified while the transaction is still open; the talk's start and
			// finish times bound which day, month and year URIs are notified.
			notifyIntervalChanges(context, Column.TALK_START_TIME.getLong(values),
					Column.TALK_FINISH_TIME.getLong(values), !Column.META_SYNCED.getBoolean(values));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The URI is built from the TALK_ID held in values, not from the row id returned by
		// insert.
		return ContentUri.TALK_ID.getUriWithValues(Column.TALK_ID.getString(values));
	}

	/**
	 * Adds a speaker into the database. When requested, an existing speaker with the
	 * same phone number is returned instead of inserting a new one.
	 */

	public static Uri insertSpeaker(Context context, SQLiteDatabase db, ContentValues values, boolean syncChange) {
		long now = System.currentTimeMillis();
		for (Column col: Table.SPEAKERS.getIndexedColumns()) {
			if (!values.containsKey(col.getQualifiedName())) {
				values.put(col.getQualifiedName(), now);
			}
		}
		db.beginTransactionNonExclusive();
		try {
			// With syncChange and a non-null phone number, any existing speaker with that number
			// is returned in place of inserting a new one. A null cursor is logged and returns
			// null.
			if (syncChange) {
				String phoneNumber = Column.SPEAKER_PHONE_NUMBER.getString(values);
				if (phoneNumber != null) {
					Cursor query = ContentQueries.querySpeakers(context, db, null, Projection.SPEAKER_ID.getColumnNames(), 
							SqlQuery.WHERE_SPEAKER_PHONE_NUMBER.getStatement(), new String[] {phoneNumber}, null);
					if (query == null) {
						Analytics.logEvent(context, LoggedEvent.NULL_CURSOR_ON_ADD_SPEAKER);
						return null;
					}
					try {
						// Success is marked before returning so that the still-empty transaction
						// ends cleanly. The return expression reads the speaker id before the
						// finally block closes the cursor.
						if (query.getCount() != 0) {
							query.moveToFirst();
							// set query to the first speaker with this phone number
							db.setTransactionSuccessful();
							return ContentUri.SPEAKER_ID.getUriWithValues(Column.SPEAKER_ID.readString(query));
						}
					} finally {
						query.close();
					}
				}
			}
			long row = db.insert(Table.SPEAKERS.getTableName(), null, values);
			if (row == -1) {
				return null;
			}
			context.getContentResolver().notifyChange(ContentUri.SPEAKERS.getUri(), null, !Column.META_SYNCED.getBoolean(values));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ContentUri.SPEAKER_ID.getUriWithValues(new String [] {Column.SPEAKER_ID.getString(values)});
	}

	public static Uri insertTag(Context context, SQLiteDatabase db, ContentValues values, boolean shouldReplace, boolean shouldNotify) {
		long now = System.currentTimeMillis();
		for (Column col: Table.TAGS.getIndexedColumns()) {
			if (!values.containsKey(col.getQualifiedName())) {
				values.put(col.getQualifiedName(), now);
			}
		}
		db.beginTransactionNonExclusive();
		// CONFLICT_REPLACE removes the conflicting row and inserts the new one; CONFLICT_ABORT
		// makes a conflict yield -1, so the method returns null.
		int conflict = (shouldReplace) ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT;
		try {
			long row = db.insertWithOnConflict(Table.TAGS.getTableName(), null, values, conflict);
			if (row == -1) {
				return null;
			}
			// When shouldNotify is false, the row is committed without telling any observer.
			if (shouldNotify) {
				context.getContentResolver().notifyChange(ContentUri.TAGS.getUri(), null, !Column.META_SYNCED.getBoolean(values));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ContentUri.TAG_ID.getUriWithValues(Column.TAG_ID.getString(values));
	}

	/**
	 * Notifies the talks and search URIs, then one URI per day, per month and per year. Each loop
	 * starts at the unit containing notifyStart and steps by one unit while the current unit
	 * begins strictly before notifyEnd. For example, with a start of Jan 30 10:00 and an end of
	 * Feb 1 09:00, this gives three day URIs, two month URIs and one year URI.
	 */
	public static void notifyIntervalChanges(Context context, long notifyStart, long notifyEnd, boolean syncChange) {
		// update all talks
		context.getContentResolver().notifyChange(ContentUri.TALKS.getUri(), null, syncChange);
		// The search URI never requests a network sync, whatever syncChange is.
		context.getContentResolver().notifyChange(ContentUri.SEARCH_TALKS.getUri(), null, false);

		Calendar start = DateUtil.calendarAt(notifyStart);
		Calendar end = DateUtil.calendarAt(notifyEnd);

		// update affected days
		Calendar currentDay = DateUtil.clearTime(start);
		// before is strict, so a day that begins exactly at notifyEnd is not notified.
		while(currentDay.before(end)) {
			context.getContentResolver().notifyChange(ContentUri.INTERVAL_DAY_TIME.getUriForId(currentDay.getTimeInMillis()), null, false);
			currentDay.add(Calendar.DATE, 1);
		}

		// update affected month
		Calendar currentMonth = DateUtil.setToFirstDayOfMonth(DateUtil.calendarAt(notifyStart));
		while(currentMonth.before(end)) {
			context.getContentResolver().notifyChange(ContentUri.INTERVAL_MONTH_TIME.getUriForId(currentMonth.getTimeInMillis()), null, false);
			currentMonth.add(Calendar.MONTH, 1);
		}

		// update affected years
		Calendar currentYear = DateUtil.setToFirstDayOfYear(DateUtil.calendarAt(notifyStart));
		while(currentYear.before(end)) {
			context.getContentResolver().notifyChange(ContentUri.INTERVAL_YEAR_TIME.getUriForId(currentYear.getTimeInMillis()), null, false);
			currentYear.add(Calendar.YEAR, 1);
		}
	}

	public static Uri insertTalkSpeaker(Context context, SQLiteDatabase db, ContentValues values, boolean shouldReplace) {
		long now = System.currentTimeMillis();
		for (Column col: Table.TALK_SPEAKERS.getIndexedColumns()) {
			if (!values.containsKey(col.getQualifiedName())) {
				values.put(col.getQualifiedName(), now);
			}
		}
		db.beginTransactionNonExclusive();
		int conflict = (shouldReplace) ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT;
		try {
			long row = db.insertWithOnConflict(Table.TALK_SPEAKERS.getTableName(), null, values, conflict);
			if (row == -1) {
				return null;
			}
			// Only the speaker list of this talk is notified; the talks and speakers URIs are left
			// alone.
			String talkId = Column.TALK_ID.getString(values);
			context.getContentResolver().notifyChange(ContentUri.TALK_ID_SPEAKERS.getUriWithValues(new String [] {talkId}), null, !Column.META_SYNCED.getBoolean(values));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The link URI is built from the TALK_ID and SPEAKER_ID in values.
		return ContentUri.TALK_ID_SPEAKER_ID.getUriWithValues(Column.TALK_ID.getString(values), Column.SPEAKER_ID.getString(values));
	}

	public static Uri insertTalkTag(Context context, SQLiteDatabase db, ContentValues values, boolean shouldReplace, boolean shouldNotify) {
		long now = System.currentTimeMillis();
		for (Column col: Table.TALK_TAGS.getIndexedColumns()) {
			if (!values.containsKey(col.getQualifiedName())) {
				values.put(col.getQualifiedName(), now);
			}
		}
		// EXISTS is forced to the string "true" on every insert, overwriting any caller value. It
		// is keyed by getName, while the indexed columns above use getQualifiedName.
		values.put(Column.EXISTS.getName(), Boolean.TRUE.toString());
		db.beginTransactionNonExclusive();
		int conflict = (shouldReplace) ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT;
		try {
			long row = db.insertWithOnConflict(Table.TALK_TAGS.getTableName(), null, values, conflict);
			if (row == -1) {
				return null;
			}
			if (shouldNotify) {
				String talkId = Column.TALK_ID.getString(values);
				context.getContentResolver().notifyChange(ContentUri.TALK_ID_TAGS.getUriWithValues(new String [] {talkId}), null,
						!Column.META_SYNCED.getBoolean(values));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The link URI is built from the TALK_ID and TAG_ID in values.
		return ContentUri.TALK_ID_TAG_ID.getUriWithValues(Column.TALK_ID.getString(values), Column.TAG_ID.getString(values));
	}
}
