/*
 * Robolectric tests for the content layer: talks, speakers and tags are written through
 * TalkUpdater, SpeakerDao and TagDao, then read back or counted through the content resolver.
 * Other tests cover reverse geocoding in GeoPoint with a shadowed Geocoder, table recreation and a
 * failed upgrade in ZalvoVanDbHelper, and the month URI notified when a talk is inserted. Each
 * test makes the rows it needs, and a talk is always inserted before any speaker or tag is linked
 * to its id. The shadow's static answer is set by each geocoding test before it geocodes.
 */
package com.zalvovan.content_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;

import com.zalvovan.content_provider.dao.SpeakerDao;
import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.content_provider.provider.ZalvoVanDbHelper;
import com.zalvovan.content_provider.schema.Column;
import com.zalvovan.content_provider.schema.ContentUri;
import com.zalvovan.content_provider.schema.GeoPoint;
import com.zalvovan.content_provider.schema.Table;
import com.zalvovan.content_provider.schema.TalkSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Every DAO call, resolver call and database path in these tests goes through this application
     * context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void insertedTalkComesBackFromTheProvider() {
        // insertTalk takes a start time, a source, an optional point and an optional number, and
        // returns the new talk's id as a string.
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.CALL, new GeoPoint(1.5, 2.5), "555");
        assertNotNull(talkId);
        // The meta route is built by putting the talk id into the URI pattern, so the cursor
        // should hold just this talk.
        Cursor cursor = context.getContentResolver().query(ContentUri.TALK_ID_META.getUriWithValues(talkId),
                null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1000L, Column.TALK_START_TIME.readLong(cursor));
        // The source column holds the enum's name, so CALL reads back as the text "CALL".
        assertEquals("CALL", Column.TALK_SOURCE.readString(cursor));
        assertEquals("555", Column.TALK_PHONE_NUMBER.readString(cursor));
        cursor.close();
    }

    @Test
    public void linkingASpeakerReportsSuccess() {
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.MIC, null, null);
        // updateTalkSpeakers takes the ids to link and the ids to unlink. Here it links one new
        // speaker and unlinks none, and its boolean result must be true.
        assertTrue(SpeakerDao.updateTalkSpeakers(context, talkId, List.of(SpeakerDao.addSpeaker(context, "Bob", null)),
                List.of()));
    }

    @Test
    public void linkingATagReportsSuccess() {
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.MIC, null, null);
        assertTrue(TagDao.updateTalkTags(context, talkId, List.of(TagDao.addTag(context, "golf")), List.of()));
    }

    @Test
    public void unlinkingASpeakerCountsOneRow() {
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.MIC, null, null);
        String bob = SpeakerDao.addSpeaker(context, "Bob", null);
        SpeakerDao.updateTalkSpeakers(context, talkId, List.of(bob), List.of());
        // Deleting the talk-speaker route must report exactly one row, so the earlier link stored
        // one row for this pair.
        assertEquals(1, context.getContentResolver().delete(ContentUri.TALK_ID_SPEAKER_ID.getUriWithValues(talkId, bob),
                null, null));
    }

    @Test
    public void unlinkingATagCountsOneRow() {
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.MIC, null, null);
        String golf = TagDao.addTag(context, "golf");
        TagDao.updateTalkTags(context, talkId, List.of(golf), List.of());
        assertEquals(1, context.getContentResolver().delete(ContentUri.TALK_ID_TAG_ID.getUriWithValues(talkId, golf),
                null, null));
    }

    @Test
    public void unlinkingASpeakerInASecondBatchReportsSuccess() {
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.MIC, null, null);
        List<String> ids = new ArrayList<>();
        // Twenty-six speakers are made. The first call links only the first one, and the second
        // call links the other 25 while unlinking that first one in the same call.
        for (int i = 0; i < 26; ++i)
            ids.add(SpeakerDao.addSpeaker(context, "Speaker " + i, null));
        SpeakerDao.updateTalkSpeakers(context, talkId, ids.subList(0, 1), List.of());
        assertTrue(SpeakerDao.updateTalkSpeakers(context, talkId, ids.subList(1, 26), ids.subList(0, 1)));
    }

    @Test
    public void unlinkingATagInASecondBatchReportsSuccess() {
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.MIC, null, null);
        List<String> ids = new ArrayList<>();
        // The same two batches as the speaker test: link tag 0, then link tags 1 to 25 while
        // unlinking tag 0.
        for (int i = 0; i < 26; ++i)
            ids.add(TagDao.addTag(context, "Tag " + i));
        TagDao.updateTalkTags(context, talkId, ids.subList(0, 1), List.of());
        assertTrue(TagDao.updateTalkTags(context, talkId, ids.subList(1, 26), ids.subList(0, 1)));
    }

    @Test
    public void fileMissingRouteMarksTheFileMissing() {
        String talkId = TalkUpdater.insertTalk(context, 1000L, TalkSource.MIC, null, null);
        // The file is marked present first, so the missing route below has a state to change.
        TalkUpdater.setTalkFileExists(context, talkId);
        // The values are empty because the route alone says what to set.
        context.getContentResolver().update(ContentUri.TALK_ID_FILEMISSING.getUriWithValues(talkId), new ContentValues(),
                null, null);
        Cursor cursor = context.getContentResolver().query(ContentUri.TALK_ID_META.getUriWithValues(talkId),
                null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("MISSING", Column.TALK_FILE_EXISTS.readString(cursor));
        cursor.close();
    }

    /** A geocoder whose every lookup gives the answer a test sets, as a device's may. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so the shadow instance Robolectric creates reads whatever the running test
         * stored. Each test sets it before geocoding.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void pointWithNoGeocoderMatchHasNoAddress() {
        // With a null lookup result, reverseGeocode gives null rather than an empty string.
        FixedGeocoder.answer = null;
        assertNull(new GeoPoint(1.5, 2.5).reverseGeocode(context));
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void oneLineAddressHasNoNullParts() {
        Address match = new Address(Locale.US);
        match.setAddressLine(0, "1 Main St, Springfield");
        FixedGeocoder.answer = List.of(match);
        assertEquals("1 Main St, Springfield", new GeoPoint(1.5, 2.5).reverseGeocode(context));
    }

    @Test
    public void recreatingTheTagsTableKeepsItsRows() {
        // The helper opens or creates the database. The test adds no rows, so any tag rows come
        // from the helper itself.
        SQLiteDatabase db = new ZalvoVanDbHelper(context, null).getWritableDatabase();
        // The recreate statements are run in the order given. All four tag rows must still be
        // there afterwards.
        for (String statement : Table.TAGS.getRecreateStatements(context))
            db.execSQL(statement);
        assertEquals(4, DatabaseUtils.queryNumEntries(db, Table.TAGS.getTableName()));
        db.close();
    }

    @Test
    public void failedUpgradeKeepsTheOldVersion() {
        // A database with the name the helper opens is made by hand at version 25, so opening the
        // helper starts an upgrade from 25.
        File path = context.getDatabasePath("zalvovan");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.setVersion(25);
        old.close();
        // The exception is expected and swallowed, because only the version stored on disk is
        // checked afterwards.
        try {
            new ZalvoVanDbHelper(context, null).getWritableDatabase();
        } catch (RuntimeException e) {
            // the upgrade failed: there is no sync table to drop
        }
        // Read-only reopen: a version still at 25 shows that the failed upgrade did not record a
        // newer version.
        old = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(25, old.getVersion());
        old.close();
    }

    @Test
    public void talkOnTheLastDayOfAMonthNotifiesItsMonth() {
        // A start time at 10:00 on the last day of a month, with a finish one minute (60000 ms)
        // later.
        long start = new GregorianCalendar(2026, Calendar.JANUARY, 31, 10, 0).getTimeInMillis();
        ContentValues values = new ContentValues();
        values.put(Column.TALK_START_TIME.getName(), start);
        values.put(Column.TALK_FINISH_TIME.getName(), start + 60000L);
        values.put(Column.TALK_SOURCE.getName(), TalkSource.MIC.name());
        // Inserted straight through the resolver, so the notification comes from the provider's
        // insert path.
        context.getContentResolver().insert(ContentUri.TALK.getUri(), values);
        // Midnight on the first of the same month. The month interval URI uses this instant as its
        // id.
        long january = new GregorianCalendar(2026, Calendar.JANUARY, 1).getTimeInMillis();
        // The shadow resolver records every notified URI, and the test passes if any of them is
        // that month's URI.
        assertTrue(shadowOf(context.getContentResolver()).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.equals(ContentUri.INTERVAL_MONTH_TIME.getUriForId(january))));
    }
}
